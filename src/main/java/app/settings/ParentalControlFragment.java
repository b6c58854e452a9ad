/*
 * Builds the parental-control settings list: an age-rating selector, a switch for blocking unrated
 * content, a comfort-feature section and, when the session can purchase VOD, a purchase-PIN
 * switch. Each control writes straight to its own store (the age-rating data source,
 * ParentalControl or Settings), and most changes then notify the cast session through
 * reloadSettings. The comfort rows carry string tags so that updateComfortFeature can find them
 * later and swap the end-time text and the bottom spacer in place when the mode changes. Section
 * order is fixed by setupContent.
 */
package app.settings;

import app.core.ServiceLocator;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import cast.CastUtils;

import de.meldalio.entertaintv.services.util.Utils;
import de.meldalio.entertaintv.services.utils.AppSettings;
import de.meldalio.entertaintv.smartphone.components.settings.ComfortFeatureOverlay;
import de.meldalio.entertaintv.smartphone.model.settings.AgeRating;
import de.meldalio.entertaintv.smartphone.model.settings.AgeRatingDataSource;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.ParentalControl;
import de.meldalio.entertaintv.smartphone.utils.Settings;

import hu.sydator.commons.widgets.modular.Module;

import app.modules.ColoredTextModule;
import app.modules.SpacerModule;
import app.modules.SwitchModule;
import app.modules.TitleModule;

import parentalcontrol.AgeRatingModule;

import resources.R;

public class ParentalControlFragment extends SettingsBaseFragment {
    /**
     * Set in onCreate from ParentalControl; the age-rating module and the block-unrated switch
     * both read from it.
     */
    private AgeRatingDataSource dataSource;

    @Override
    protected void setupContent() {
        adapter.clearModules();
        adapter.addModule(new SpacerModule(R.dimen.settings_title_divider));
        addAgeRatingSection();
        addBlockContentsSection();
        addComfortFeatureSection();
        // The purchase-lock section exists only for sessions that can buy VOD, so its switch is
        // absent otherwise.
        if (ServiceLocator.sessionManager.canPurchaseVod()) {
            addPurchaseLockSection();
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.settings_parental_control_title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSource = ParentalControl.getInstance().getAgeRatingSource();
    }

    // Switching on by the user asks for confirmation first; the overlay calls back with userAction == false
    private void updateComfortFeature(boolean active, boolean userAction) {
        // When confirmation is needed, nothing is stored or changed here; the overlay's answer
        // re-enters this method with the final state.
        if (active && userAction && AppSettings.isParentalControlShowComfortInfo()) {
            ComfortFeatureOverlay.showConfirmation(getActivity(), this::onComfortOverlayConfirmed, this::onComfortOverlayCancelled);
            return;
        }

        // The mode is stored before the rows are adjusted, so a failure in the list update does
        // not leave the stored state behind.
        ParentalControl.getInstance().setComfortMode(active);
        Module comfortTimeModule = adapter.findModuleByTag("comfortTime");
        Module comfortSwitch = adapter.findModuleByTag("comfortSwitch");
        // The instanceof check also covers a switch that is not found in the list.
        if (comfortSwitch instanceof SwitchModule) {
            ((SwitchModule) comfortSwitch).setChecked(active);
            adapter.notifyDataSetChanged();
        }
        // Rows change only on a real transition: switching on with no end-time row adds that row
        // and a large spacer next to the switch, and switching off with an end-time row removes it
        // and uses a small spacer. Otherwise the layout is left as it is.
        if (active && comfortTimeModule == null) {
            Module timeText = createComfortTimeItem();
            adapter.removeModulesByTag("comfortBottomMargin");
            adapter.replaceModule(comfortSwitch, createComfortBottomMargin(largeMargin));
            adapter.replaceModule(comfortSwitch, timeText);
        } else if (!active && comfortTimeModule != null) {
            adapter.removeModule(comfortTimeModule);
            adapter.removeModulesByTag("comfortBottomMargin");
            adapter.replaceModule(comfortSwitch, createComfortBottomMargin(smallMargin));
        }
        // Reached only after the stored state has changed, never on the path that shows the
        // confirmation overlay.
        reloadSettings();
    }

    private void addAgeRatingSection() {
        adapter.addModule(createSectionHeader(R.string.parental_control_section_age_ratings));
        adapter.addModule(new SpacerModule(smallMargin));
        adapter.addModule(new AgeRatingModule(dataSource).setListener(this::onAgeRatingSelected));
    }

    private void addBlockContentsSection() {
        adapter.addModule(createSectionHeader(R.string.parental_control_section_block_contents));
        adapter.addModule(new SpacerModule(smallMargin));
        adapter.addModule(new TitleModule(LocalizedText.getResourceText(R.string.parental_control_section_block_contents_text))
                .setLayoutId(R.layout.description_text));
        adapter.addModule(new SwitchModule(LocalizedText.getResourceText(R.string.parental_control_section_block_contents_option), dataSource.shouldBlockUnrated(), true, this::onBlockUnratedChanged));
        adapter.addModule(new SpacerModule(smallMargin));
    }

    private void addComfortFeatureSection() {
        adapter.addModule(createSectionHeader(R.string.parental_control_section_comfort_feature));
        adapter.addModule(new SpacerModule(smallMargin));
        adapter.addModule(new TitleModule(LocalizedText.getResourceText(R.string.parental_control_section_comfort_feature_text))
                .setLayoutId(R.layout.description_text));
        adapter.addModule(new SpacerModule(AppUtils.dpToPx(4.0F)));
        adapter.addModule(new ColoredTextModule(LocalizedText.getResourceText(R.string.parental_control_section_comfort_feature_link), ContextCompat.getColor(getContext(), R.color.accentBlue))
                .setLayoutId(R.layout.description_text)
                .setClickListener(this::onComfortInfoClicked));
        adapter.addModule(new SwitchModule(LocalizedText.getResourceText(R.string.parental_control_section_comfort_feature_option),
                ParentalControl.getInstance().isComfortModeActive(), true, this::onComfortSwitchChanged)
                .setTag("comfortSwitch"));
        // Must mirror the transitions in updateComfortFeature and use the same tags, or a later
        // toggle will find the wrong rows.
        if (ParentalControl.getInstance().isComfortModeActive()) {
            adapter.addModule(createComfortTimeItem());
            adapter.addModule(createComfortBottomMargin(largeMargin));
        } else {
            adapter.addModule(createComfortBottomMargin(smallMargin));
        }
    }

    private void addPurchaseLockSection() {
        adapter.addModule(createSectionHeader(R.string.parental_control_section_purchase_lock));
        adapter.addModule(new TitleModule(LocalizedText.getResourceText(R.string.settings_purchase_description))
                .setLayoutId(R.layout.description_text));
        adapter.addModule(new SwitchModule(LocalizedText.getResourceText(R.string.settings_purchase_pin_toggle_text),
                Settings.isPurchasePinRequired(), true, ParentalControlFragment::onPurchaseLockChanged));
        adapter.addModule(new SpacerModule(smallMargin));
    }

    private Module createComfortBottomMargin(float margin) {
        return new SpacerModule(margin).setTag("comfortBottomMargin");
    }

    private Module createComfortTimeItem() {
        // The comfort end timestamp is formatted as a time string and substituted for the "time"
        // key of the resource text.
        return new TitleModule(LocalizedText.getFormattedResource(R.string.parental_control_section_comfort_feature_active_until,
                KeyValue.ofSingle("time", Utils.getTimestampInTimeString(AppSettings.getParentalControlComfortEndTimestamp()))))
                .setLayoutId(R.layout.description_text).setTag("comfortTime");
    }

    private void onComfortSwitchChanged(CompoundButton compoundButton, boolean active) {
        updateComfortFeature(active, true);
    }

    private void onComfortOverlayConfirmed(View v) {
        updateComfortFeature(true, false);
    }

    private void onComfortOverlayCancelled(View v) {
        // Cancelling the overlay turns the feature off and also unchecks the switch through
        // updateComfortFeature.
        updateComfortFeature(false, false);
    }

    private void onComfortInfoClicked(View v) {
        ComfortFeatureOverlay.showInfo(getActivity());
    }

    private void reloadSettings() {
        CastUtils.notifyParentalSettingsChanged(getActivity());
    }

    /**
     * Only notifies the cast session; the chosen rating itself is not handled in this method.
     */
    private void onAgeRatingSelected(AgeRating ageRating) {
        reloadSettings();
    }

    private void onBlockUnratedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The new value is saved before the cast session is notified, so it is already stored when
        // the session is told about the change.
        dataSource.saveBlockUnrated(isChecked);
        reloadSettings();
    }

    private static void onPurchaseLockChanged(CompoundButton compoundButton, boolean isChecked) {
        Settings.togglePurchasePinRequired();
    }
}
