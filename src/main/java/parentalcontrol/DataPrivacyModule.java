/*
 * Renders one data privacy consent row: a title, a body with clickable links, a toggle, and a
 * "more info" link that opens a full-screen overlay. The toggle state is kept in the module's
 * checked field, so it survives rebinding, and each user change is reported to the ToggleListener
 * together with the module itself. In read-only mode the toggle and the info link are hidden and
 * the body uses a smaller text size. Configuration goes through chained setters, which take effect
 * at the next bind.
 */
package parentalcontrol;

import android.app.Activity;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.StringRes;

import app.ui.holder.DataPrivacyViewHolder;

import de.meldalio.entertaintv.smartphone.components.FullScreenOverlay;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.LinkSpanUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import app.resources.StringResources;

import hu.sydator.commons.widgets.modular.ModuleView;
import hu.sydator.commons.widgets.modular.Module;

public class DataPrivacyModule extends Module<DataPrivacyViewHolder> {

    /**
     * Current toggle state; it is updated by user toggles and by setChecked, and reapplied on
     * every bind.
     */
    private boolean checked;
    private CharSequence body;
    private ToggleListener listener;
    private int titleResId;
    /**
     * String resource for the overlay body; it stays 0 unless setContentResId is called.
     */
    private int contentResId;
    private boolean readOnly;

    public DataPrivacyModule(@StringRes int titleResId, CharSequence body) {
        this.titleResId = titleResId;
        this.body = body;
    }

    /*
        Helpers
     */

    private CharSequence formatText(@StringRes int resId) {
        // Loads the localized string, parses it as HTML, and then passes the result through
        // LinkSpanUtils.replaceUrlSpans.
        return LinkSpanUtils.replaceUrlSpans(AppUtils.fromHtml(LocalizedText.getResourceText(resId)));
    }

    /*
     Listeners
     */

    private void onToggleChanged(CompoundButton compoundButton, boolean isChecked) {
        checked = isChecked;
        // The listener is used without a null check, so setListener must be called for any row
        // whose toggle is shown.
        listener.onToggled(this, isChecked);
    }

    private void onMoreInfoClick(View v) {
        showInfoOverlay(v.getContext());
    }

    private void showInfoOverlay(Context context) {
        // The context is cast to Activity, so the info link needs a view hosted by an Activity;
        // the overlay shows a close button but no back button.
        new FullScreenOverlay.Builder((Activity) context)
                .content(formatText(contentResId))
                .title(LocalizedText.getResourceText(titleResId))
                .showClose(true)
                .showBack(false)
                .show();
    }

    /*
        Module
     */

    @Override
    public void onBindViewHolder(DataPrivacyViewHolder vh) {
        vh.titleView.setText(LocalizedText.getResourceText(titleResId));
        vh.moreInfoView.setText(LocalizedText.getResourceText(StringResources.settings_data_privacy_more_info));
        vh.bodyView.setText(body);
        vh.bodyView.setMovementMethod(LinkMovementMethod.getInstance());

        // The old listener is removed before setChecked, so restoring the saved state on a
        // recycled view does not fire onToggleChanged and report a change the user never made.
        vh.toggleView.setOnCheckedChangeListener(null);
        vh.toggleView.setChecked(checked);

        if (readOnly) { // Read only
            vh.bodyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            vh.moreInfoView.setOnClickListener(null);
            vh.moreInfoView.setVisibility(View.GONE);
            vh.toggleView.setVisibility(View.GONE);
            vh.toggleView.setOnCheckedChangeListener(null);
        } else {
            vh.bodyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            // The listener is attached only after setChecked has restored the state, for the
            // reason given above.
            vh.toggleView.setOnCheckedChangeListener(this::onToggleChanged);
            vh.toggleView.setVisibility(View.VISIBLE);
            vh.moreInfoView.setVisibility(View.VISIBLE);
            vh.moreInfoView.setOnClickListener(this::onMoreInfoClick);
        }

    }

    @Override
    public DataPrivacyViewHolder onCreateViewHolder(ModuleView moduleView) {
        return new DataPrivacyViewHolder(moduleView);
    }

    /*
        Accessors
     */

    public DataPrivacyModule setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public DataPrivacyModule setContentResId(int contentResId) {
        this.contentResId = contentResId;
        return this;
    }

    public DataPrivacyModule setListener(ToggleListener listener) {
        this.listener = listener;
        return this;
    }

    public DataPrivacyModule setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        return this;
    }

    /*
     Interfaces
     */

    public interface ToggleListener {
        /**
         * Receives the module as well, so one listener can serve several rows and tell them apart.
         */
        void onToggled(DataPrivacyModule module, boolean isChecked);
    }
}
