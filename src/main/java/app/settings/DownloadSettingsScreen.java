/*
 * Builds the download settings screen as a list of adapter modules: a mobile-network switch, a
 * smart-download switch with an info row, and a quality spinner. The switches write their new
 * state straight through static handlers. The spinner and the info row open bottom sheets via
 * showBottomSheet. Picking a quality stores the option key and closes the settings screen.
 */
package app.settings;

import android.view.View;
import android.widget.CompoundButton;

import app.downloads.DownloadExpiry2;
import app.modules.SpinnerModule;
import app.modules.FilterTagModule;
import app.modules.SpacerModule;
import app.modules.SwitchModule;
import app.modules.TitleModule;
import app.resources.DimenResources;
import app.resources.LayoutIds;
import app.resources.StringResources;

import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.Settings;

import parentalcontrol.ValueSetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadSettingsScreen extends SettingsBaseFragment {

    private void addNetworkSection() {
        // Each section adds its header and spacers in a fixed order, so the order of calls in
        // setupContent decides the screen layout.
        adapter.addModule(createSectionHeader(StringResources.settings_mobile_network));
        adapter.addModule(new SpacerModule(smallMargin));
        adapter.addModule(
                new SwitchModule(
                        LocalizedText.getResourceText(StringResources.settings_mobile_download_network_option),
                        Settings.isDownloadsMobileNetwork(),
                        true,
                        DownloadSettingsScreen::onMobileDownloadChanged
                )
        );
    }

    private void addQualitySection() {
        adapter.addModule(new SpacerModule(largeMargin));
        adapter.addModule(createSectionHeader(StringResources.settings_download_quality));

        adapter.addModule(
                new SpinnerModule(
                        AppUtils.getDownloadOptionLabel(Settings.getDownloadsQuality()),
                        this::onQualityClicked,
                        true
                ).setVerticalPadding((int) smallMargin)
        );
    }

    private void addSmartDownloadSection() {
        adapter.addModule(new SpacerModule(largeMargin));
        adapter.addModule(createSectionHeader(StringResources.settings_mobile_smart_downloads));
        adapter.addModule(new SpacerModule(smallMargin));

        adapter.addModule(
                new SwitchModule(
                        LocalizedText.getResourceText(StringResources.settings_mobile_smart_downloads),
                        Settings.isIntelligentDownloads(),
                        true,
                        DownloadSettingsScreen::onSmartDownloadChanged
                )
        );
        adapter.addModule(
                new TitleModule(
                        LocalizedText.getResourceText(StringResources.settings_mobile_smart_info)
                )
                        .setLayoutId(LayoutIds.module_smart_download_info)
                        .setClickListener(this::onSmartInfoClicked)
        );
    }

    private static void onMobileDownloadChanged(CompoundButton button, boolean checked) {
        // The mobile-network switch writes to the bitrate-saving option. Its initial state is read
        // from Settings.isDownloadsMobileNetwork().
        DownloadExpiry2.setBitrateSaving(checked);
    }

    private void onQualityClicked(View button) {
        showQualityOptions();
    }

    private static void onSmartDownloadChanged(CompoundButton button, boolean checked) {
        Settings.setIntelligentDownloads(checked);
    }

    private void onSmartInfoClicked(View button) {
        showSmartInfo();
    }

    /**
     * The enabled flag is ignored; any selection saves the option and closes the whole settings
     * screen.
     */
    private void onQualityOptionSelected(String option, boolean enabled) {
        Settings.setDownloadsQuality(option);
        closeSettings();
    }

    private void showQualityOptions() {
        // These are stored option keys; each one is turned into a visible label by
        // AppUtils.getDownloadOptionLabel.
        final List<String> options = new ArrayList<>();
        options.add("settings_download_option_save_space");
        options.add("settings_download_option_max_quality");
        options.add("settings_download_option_ask_always");
        final FilterTagModule.SelectionListener<String> selectionListener = this::onQualityOptionSelected;

        // The raw List lets the ValueSetting entries be passed to showBottomSheet.
        List tags = new ArrayList<>();

        for (int i = 0; i < options.size(); i++) {
            String title = AppUtils.getDownloadOptionLabel(options.get(i));

            // Each entry receives its own key and the currently stored quality, so it can compare
            // the two. With three options, indices 0 and 1 show the indicator and the last entry
            // does not.
            tags.add(
                    new ValueSetting<>(title, options.get(i), Settings.getDownloadsQuality(), selectionListener)
                            .setShowIndicator(i != options.size() - 1)
                            .setDescription(AppUtils.toIdentifier(title))
            );
        }

        showBottomSheet(tags, LocalizedText.getResourceText(StringResources.settings_download_quality));
    }

    private void showSmartInfo() {
        showBottomSheet(Collections.singletonList(
                new TitleModule(LocalizedText.getResourceText(StringResources.settings_mobile_smart_info_description))
                        .setLayoutId(LayoutIds.module_settings_general_info)
        ), LocalizedText.getResourceText(StringResources.settings_mobile_smart_info_title));
    }

    @Override
    protected void setupContent() {
        // The adapter is cleared first so that a repeated setup does not add the sections twice.
        adapter.clearModules();
        adapter.addModule(new SpacerModule(DimenResources.settings_title_divider));

        addNetworkSection();
        addSmartDownloadSection();
        addQualitySection();
    }

    @Override
    protected int getTitleResId() {
        return StringResources.settings_downloads_title;
    }

}
