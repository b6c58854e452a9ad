/*
 * Queries the EPG service for future reruns of one broadcast and renders them as a title row
 * followed by a carousel of broadcast items, both in the app background colour. With no reruns the
 * returned list stays empty, which SyncLoader treats as a failure, and because removeOnFail is set
 * the placeholder is then removed.
 */
package de.meldalio.entertaintv.smartphone.modules.modules.loaders;

import app.core.ServiceLocator;
import app.ui.holder.DeviceHolder;
import app.lanes.CarouselModule;
import app.modules.TitleWithActionModule;
import app.resources.StringResources;
import app.tvdetail.BroadcastItemAdapter;

import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import hu.sydator.commons.widgets.modular.Module;

import java.util.ArrayList;
import java.util.List;

public class FutureRerunsLoader extends SyncLoader {
    private final HuaweiPlayBill playBill;

    public FutureRerunsLoader(HuaweiPlayBill playBill) {
        this.playBill = playBill;
        // Assigned directly rather than through setRemoveOnFail, with the same effect.
        removeOnFail = true;
    }

    @Override
    public List<Module> getModules(DeviceHolder deviceHolder) {
        List<Module> modules = new ArrayList<>();

        // One colour value is shared by the title and the carousel so that both match.
        final int bgColor = AppUtils.getBackgroundColor();

        final CarouselModule module = new CarouselModule().setBackgroundColor(bgColor);

        try {
            List<HuaweiPlayBill> reRuns = ServiceLocator.huaweiService.epg().getFutureReRuns(playBill);

            for (HuaweiPlayBill reRun : reRuns) {
                module.addModule(new BroadcastItemAdapter(reRun));
            }

            // The title is added only together with a non-empty carousel, so the two appear as a
            // pair or not at all.
            if (!module.isEmpty()) {
                modules.add(new TitleWithActionModule(LocalizedText.getResourceText(StringResources.details_future_reruns), "", null).setBackgroundColor(bgColor));
                modules.add(module);
            }

        } catch (Exception e) {
            removeThisLoader();
            return null;
        }

        return modules;
    }

}
