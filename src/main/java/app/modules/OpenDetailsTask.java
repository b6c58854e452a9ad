/*
 * Loads what a tapped search result should open and then navigates to it. call fetches either a
 * page for the result's detail URL or, for TV broadcasts, its EPG playbills, which it keeps in the
 * playBills field for onSuccess. onSuccess opens the first playbill if there is one, else the
 * asset details, and does nothing when neither exists. onFailure shows a localized snackbar for
 * service errors.
 */
package app.modules;

import app.core.ServiceLocator;

import android.view.View;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.model.huawei.search.HuaweiSearchItemType;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetails;
import de.meldalio.entertaintv.services.model.vodas.page.VodasPage;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.utils.DeepLinkHelper;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.Navigator;

import hu.sydator.commons.threading.CancellableAsyncTask;

import java.util.List;

class OpenDetailsTask extends CancellableAsyncTask<Void, Void, VodasAssetDetails> {

    final View view;
    final SearchResultModule module;
    List<HuaweiPlayBill> playBills;

    OpenDetailsTask(SearchResultModule module, View view) {
        this.module = module;
        this.view = view;
    }

    @Override
    public VodasAssetDetails call(Void... unused) throws ServiceException {
        VodasPage result = new VodasPage();

        if (module.result.getType() != HuaweiSearchItemType.TV_BROADCAST) {
            result = ServiceLocator.vodasService.getPage(DeepLinkHelper.buildDetailUrl(module.result.getId()));
        } else {
            playBills = ServiceLocator.huaweiService.epg().getContentDetailWithVodas(module.result.getId());
        }

        // Null unless the fetched page is asset details, and broadcasts keep the placeholder page,
        // so their outcome rests on playBills.
        return result instanceof VodasAssetDetails ? (VodasAssetDetails) result : null;
    }

    @Override
    public void onSuccess(VodasAssetDetails vodasAssetDetails) {
        if (playBills != null && !playBills.isEmpty()) {
            Navigator.openPlayBill(view.getContext(), playBills.get(0));
        } else if (vodasAssetDetails != null) {
            Navigator.openAssetDetails(view.getContext(), vodasAssetDetails);
        }
    }

    @Override
    public void onFailure(Exception e) {
        super.onFailure(e);

        if (e instanceof ServiceException) {
            // A NOT_FOUND status picks one text key and every other service status picks the
            // other; other exceptions show no message.
            String errorKey = ((ServiceException) e).statusCode == ServiceException.StatusCode.NOT_FOUND ?
                    "1002003" :
                    "1002002";
            Snackbar.message(view.getContext(), LocalizedText.getUserText(errorKey));
        }
    }
}
