/*
 * Search result item for a cast member. The base subtitle binding runs first, then its text is
 * replaced by the role text that the control metadata builds from the result's roles.
 */
package app.search.items;

import app.core.ServiceLocator;

import android.content.Context;
import android.widget.TextView;

import de.meldalio.entertaintv.services.model.huawei.search.HuaweiSearchResult;

public class CastSearchItem extends ModuleItemFactory {

    public CastSearchItem(Context context, HuaweiSearchResult result, int index, ItemClickListener clickListener) {
        super(context, result, index, clickListener);
    }

    @Override
    protected void bindSubtitle(TextView textView) {
        super.bindSubtitle(textView);
        textView.setText(
                ServiceLocator.serviceRegistry.getControlMetadata().getVodasCastRoles(result.getRoles())
        );
    }

}
