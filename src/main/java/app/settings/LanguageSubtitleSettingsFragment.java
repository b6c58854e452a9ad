/*
 * Settings screen for the preferred audio and subtitle languages, each shown as a spinner row that
 * opens a bottom sheet of choices. onCreate reads both values from Settings and builds the
 * adapter; onCreateView binds the toolbar and creates the two selection listeners. Each sheet's
 * option list is built on its first open from the control metadata and then cached. A choice
 * closes the sheet and, when it differs from the held value, is written to Settings and shown on
 * the spinner row.
 */
package app.settings;

import app.core.ServiceLocator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import de.meldalio.entertaintv.smartphone.components.BottomSheet;
import de.meldalio.entertaintv.smartphone.service.model.ControlMetadata;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.Settings;

import app.resources.DimenResources;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.resources.MenuIds;

import app.details.BaseModuleFragment;

import app.modules.SpinnerModule;
import app.modules.FilterTagModule;
import app.modules.SpacerModule;
import app.modules.TitleModule;

import cast.CastUtils;

import hu.sydator.commons.widgets.modular.Module;

import module.adapter.ModuleAdapter;

import java.util.ArrayList;
import java.util.List;

import de.meldalio.entertaintv.smartphone.activities.BaseCastActivity;

/**
 * Fragment which allows managing the preferred audio language and subtitle language.
 */
public class LanguageSubtitleSettingsFragment extends BaseModuleFragment {
    /**
     * Option rows for each sheet; null until that sheet is first shown, then reused on later
     * opens, including their checked state.
     */
    private List<Module<?>> audioSheetModules;
    private List<Module<?>> subtitleSheetModules;

    /**
     * Last value written from this screen, compared against each new choice so that picking the
     * current language skips the write.
     */
    private String selectedAudioLanguage;
    private String selectedSubtitleLanguage;

    private SpinnerModule audioItem;
    private SpinnerModule subtitleItem;

    /**
     * Created in onCreateView rather than onCreate; buildAudioOptions and buildSubtitleOptions
     * hand them to every option row they create.
     */
    private FilterTagModule.SelectionListener<String> audioChangeListener;
    private FilterTagModule.SelectionListener<String> subtitleChangeListener;

    /**
     * Rows go in a fixed order, spacer, section title, small spacer, spinner, once for audio and
     * once for subtitles, eight modules in all; each spinner shows the display name of the stored
     * language code.
     */
    private void setupPreferences() {
        this.selectedAudioLanguage = Settings.getAudioLanguage();
        this.selectedSubtitleLanguage = Settings.getSubtitleLanguage();

        audioItem = new SpinnerModule(AppUtils.getLanguageName(selectedAudioLanguage), v -> onAudioClicked(v));
        subtitleItem = new SpinnerModule(AppUtils.getLanguageName(selectedSubtitleLanguage), v -> onSubtitleClicked(v));

        adapter = new ModuleAdapter();
        adapter.addModule(new SpacerModule(DimenResources.settings_title_divider));
        adapter.addModule(new TitleModule(StringResources.settings_audio_language).setLayoutId(LayoutIds.module_section_header));
        adapter.addModule(new SpacerModule(DimenResources.settings_small_margin));
        adapter.addModule(audioItem);

        adapter.addModule(new SpacerModule(DimenResources.settings_caption_divider));
        adapter.addModule(new TitleModule(StringResources.settings_subtitle).setLayoutId(LayoutIds.module_section_header));
        adapter.addModule(new SpacerModule(DimenResources.settings_small_margin));
        adapter.addModule(subtitleItem);
    }

    private List<Module<?>> buildAudioOptions() {
        List<Module<?>> options = new ArrayList<>();

        // When the metadata or its audio list is missing, a fresh list holding only "de" is used,
        // so the sheet always has at least one row.
        ControlMetadata controlMetadata = ServiceLocator.serviceRegistry.getControlMetadata();
        List<String> audioOptions = controlMetadata != null && controlMetadata.getPlayerSettingsAudioOptions() != null
                ? controlMetadata.getPlayerSettingsAudioOptions() : new ArrayList<>();

        if (controlMetadata == null || controlMetadata.getPlayerSettingsAudioOptions() == null) {
            audioOptions.add("de");
        }

        String selected = Settings.getAudioLanguage();
        // One row per option, checked when it matches the stored language ignoring case, with the
        // raw code as the value sent to the listener; with three options the indicator shows on
        // indices 0 and 1 and not on the last row.
        for (int i = 0; i < audioOptions.size(); i++) {
            FilterTagModule filterTagModule = new FilterTagModule<>(
                    AppUtils.getLanguageName(audioOptions.get(i)),
                    audioOptions.get(i),
                    selected.equalsIgnoreCase(audioOptions.get(i)),
                    1,
                    audioChangeListener);
            options.add(filterTagModule.setShowIndicator(i != audioOptions.size() - 1));
        }
        return options;
    }

    private List<Module<?>> buildSubtitleOptions() {
        List<Module<?>> options = new ArrayList<>();

        ControlMetadata controlMetadata = ServiceLocator.serviceRegistry.getControlMetadata();
        List<String> subtitleOptions = controlMetadata != null && controlMetadata.getPlayerSettingsSubtitleOptions() != null
                ? controlMetadata.getPlayerSettingsSubtitleOptions() : new ArrayList<>();

        // Same fallback as for audio, with "subtitles_off" as the only entry.
        if (controlMetadata == null || controlMetadata.getPlayerSettingsSubtitleOptions() == null) {
            subtitleOptions.add("subtitles_off");
        }
        String selected = Settings.getSubtitleLanguage();
        for (int i = 0; i < subtitleOptions.size(); i++) {
            FilterTagModule filterTagModule = new FilterTagModule<>(
                    AppUtils.getLanguageName(subtitleOptions.get(i)),
                    subtitleOptions.get(i),
                    selected.equalsIgnoreCase(subtitleOptions.get(i)),
                    1,
                    subtitleChangeListener);
            options.add(filterTagModule.setShowIndicator(i != subtitleOptions.size() - 1));
        }
        return options;
    }

    private void onAudioClicked(View view) {
        showAudioSheet();
    }

    private void onSubtitleClicked(View view) {
        showSubtitleSheet();
    }

    private void onBackNavigationClicked(View view) {
        AppUtils.pressBackIfAlive(getActivity());
    }

    /**
     * Closes the sheet for every choice; Settings and the row text change only when the value
     * differs from selectedAudioLanguage.
     */
    private void onAudioSelected(String value, boolean selected) {
        BottomSheet.tryToClose(getActivity());
        if (!value.equals(selectedAudioLanguage)) {
            selectedAudioLanguage = value;
            Settings.setAudioLanguage(value);
            audioItem.setText(AppUtils.getLanguageName(value));
        }
    }

    /**
     * Mirrors onAudioSelected for the subtitle setting and its own held value.
     */
    private void onSubtitleSelected(String value, boolean selected) {
        BottomSheet.tryToClose(getActivity());
        if (!value.equals(selectedSubtitleLanguage)) {
            selectedSubtitleLanguage = value;
            Settings.setSubtitleLanguage(value);
            subtitleItem.setText(AppUtils.getLanguageName(value));
        }
    }

    /**
     * Builds the options only on the first call; every call shows the cached rows under the
     * languages title with a close control.
     */
    private void showAudioSheet() {
        if (audioSheetModules == null) {
            audioSheetModules = buildAudioOptions();
        }

        new BottomSheet.Builder(getActivity())
                .modules(audioSheetModules)
                .title(LocalizedText.getResourceText(StringResources.details_section_languages))
                .showClose(true)
                .show();
    }


    /**
     * Same caching as showAudioSheet, under the subtitles title.
     */
    private void showSubtitleSheet() {
        if (subtitleSheetModules == null) {
            subtitleSheetModules = buildSubtitleOptions();
        }

        new BottomSheet.Builder(getActivity())
                .modules(subtitleSheetModules)
                .title(LocalizedText.getResourceText(StringResources.details_section_subtitles))
                .showClose(true)
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built once per fragment instance, before any view exists.
        setupPreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragment_settings_base_list, container, false);
        moduleView = rootView.findViewById(ViewIds.moduleView);
        Toolbar toolbar = rootView.findViewById(ViewIds.toolbar);
        // With AppUtils.isTablet() the toolbar is hidden, so title and back navigation apply
        // only otherwise. The cast menu is still added.
        if (!AppUtils.isTablet()) {
            toolbar.setTitle(LocalizedText.getResourceText(StringResources.settings_languages_and_subtitles_title));
            toolbar.setNavigationOnClickListener(v -> onBackNavigationClicked(v));
        } else {
            toolbar.setVisibility(View.GONE);
        }
        toolbar.inflateMenu(MenuIds.cast);

        // The host activity is cast to BaseCastActivity, so this screen needs one as its host.
        CastUtils.addCastMenuItemForActivity(getContext().getApplicationContext(), toolbar.getMenu(), ViewIds.menuCast, (BaseCastActivity) getActivity());
        // Set here, once the view exists, so the option rows built on a sheet's first open receive
        // these listeners.
        audioChangeListener = (value, selected) -> onAudioSelected(value, selected);
        subtitleChangeListener = (value, selected) -> onSubtitleSelected(value, selected);

        return rootView;
    }
}
