/*
 * Streaming quality screen with one spinner row for mobile data and one for Wi-Fi. setupContent
 * rebuilds the list from the stored values; a tap opens a bottom sheet of quality values, and a
 * selection is written to Settings and followed by closeSettings. The mobile sheet offers three
 * values, the Wi-Fi sheet two.
 */
package app.settings;

import android.view.View;

import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.Settings;

import app.resources.DimenResources;
import app.resources.StringResources;

import app.modules.SpinnerModule;
import app.modules.FilterTagModule;
import app.modules.SpacerModule;

import parentalcontrol.ValueSetting;

import java.util.ArrayList;
import java.util.List;

/*
 * Fragment which holds settings for the mobile and wifi streaming quality.
 */
public class StreamingQualitySettingsFragment extends SettingsBaseFragment {
    /**
     * smallMargin serves both as the spacer height and, cast to int, as the spinner's vertical
     * padding.
     */
    private void addMobileQualityItems() {
        adapter.addModule(createSectionHeader(StringResources.settings_streaming_mobile_preferred_quality_option));
        adapter.addModule(new SpacerModule(smallMargin));
        adapter.addModule(new SpinnerModule(AppUtils.getStreamingQualityLabel(Settings.getMobileStreamQuality()), v -> onMobileQualityClicked(v), true).setVerticalPadding((int) smallMargin));
    }

    private void addWifiQualityItems() {
        adapter.addModule(createSectionHeader(StringResources.settings_streaming_wifi_preferred_quality_option));
        adapter.addModule(new SpacerModule(smallMargin));
        adapter.addModule(new SpinnerModule(AppUtils.getStreamingQualityLabel(Settings.getWifiStreamQuality()), v -> onWifiQualityClicked(v), true).setVerticalPadding((int) smallMargin));
    }

    private void onMobileQualityClicked(View view) {
        showMobileQualityDialog();
    }

    private void onWifiQualityClicked(View view) {
        showWifiQualityDialog();
    }

    /**
     * Stores the chosen value and then calls closeSettings; the selected flag is not used.
     */
    private void onMobileQualitySelected(Integer value, boolean selected) {
        Settings.setMobileStreamQuality(value);
        closeSettings();
    }

    private void onWifiQualitySelected(Integer value, boolean selected) {
        Settings.setWifiStreamQuality(value);
        closeSettings();
    }

    private void showMobileQualityDialog() {
        FilterTagModule.SelectionListener<Integer> selectionListener = (value, selected) -> onMobileQualitySelected(value, selected);
        showQualityDialog(LocalizedText.getResourceText(StringResources.settings_streaming_mobile_preferred_quality_option), Settings.getMobileStreamQuality(), true, selectionListener);
    }

    /**
     * Values are 0 for maximum quality, 1 for save data and 2 for disallow, which is added only
     * when allowed is true. The indicator shows on every row but the last: with allowed false only
     * the first row has it, with allowed true the first two do.
     */
    private void showQualityDialog(String title, int currentQuality, boolean allowed, FilterTagModule.SelectionListener<Integer> selectionListener) {
        List dialogModules = new ArrayList<>();
        dialogModules.add(new ValueSetting(StringResources.settings_streaming_preferred_quality_option_maximum_quality, Integer.valueOf(0), currentQuality, selectionListener).setShowIndicator(true));
        dialogModules.add(new ValueSetting(StringResources.settings_streaming_preferred_quality_option_save_data, Integer.valueOf(1), currentQuality, selectionListener).setShowIndicator(allowed));
        if (allowed) {
            dialogModules.add(new ValueSetting(StringResources.settings_streaming_preferred_quality_option_disallow, Integer.valueOf(2), currentQuality, selectionListener).setShowIndicator(false));
        }

        showBottomSheet(dialogModules, title);
    }

    /**
     * Wi-Fi passes allowed as false, so its sheet never offers the disallow value.
     */
    private void showWifiQualityDialog() {
        FilterTagModule.SelectionListener<Integer> selectionListener = (value, selected) -> onWifiQualitySelected(value, selected);
        showQualityDialog(LocalizedText.getResourceText(StringResources.settings_streaming_wifi_preferred_quality_option), Settings.getWifiStreamQuality(), false, selectionListener);
    }

    @Override
    protected void setupContent() {
        // Clearing first lets setupContent run again without duplicating rows.
        adapter.clearModules();

        adapter.addModule(new SpacerModule(DimenResources.settings_title_divider));

        addMobileQualityItems();
        addWifiQualityItems();
    }

    @Override
    protected int getTitleResId() {
        return StringResources.settings_streaming_title;
    }
}
