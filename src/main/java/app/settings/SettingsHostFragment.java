/*
 * Settings hub that lists the available settings as option rows, each tagged with an integer id,
 * and opens the chosen detail screen. openSetting maps the id to a fragment, resets the toolbar
 * and its more and search items, and hands the fragment to showFragment, which embeds it beside
 * the list on tablets or pushes it through the activity's NavigationManager. The parental control
 * entry opens only after a PIN check. On tablets currentFragment receives forwarded back presses,
 * more-menu clicks, navigation results and onResume calls, and is shown again when the view is
 * recreated. A setting id in the arguments opens that setting once, right after the view is
 * created.
 */
package app.settings;

import app.core.ServiceLocator;

import app.services.CapabilityChecker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import de.meldalio.entertaintv.smartphone.activities.BaseCastActivity;
import de.meldalio.entertaintv.smartphone.components.BackPressInterceptor;
import de.meldalio.entertaintv.smartphone.components.ButtonSheet;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.NavigationHost;
import de.meldalio.entertaintv.smartphone.utils.NavigationManager;

import app.player.PinOverlay;

import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.resources.MenuIds;

import app.details.BaseModuleFragment;
import app.details.ChannelManagementFragment;
import app.details.PlaceholderFragment;

import app.modules.OptionModule;
import app.modules.OptionTitleModule;

import cast.CastUtils;

import module.adapter.ModuleAdapter;

import app.callback.PlayerCallback;

/**
 * A Settings screen fragment
 */
public class SettingsHostFragment extends BaseModuleFragment implements OptionModule.OnOptionClickListener<Integer>, BackPressInterceptor {

    /**
     * Id read from EXTRA_SETTING_TO_PUSH, or -1 for none; onViewCreated consumes it and resets it
     * to -1 so the setting opens only once per instance.
     */
    private int pendingSettingId = -1;

    /**
     * Assigned only in the AppUtils.isTablet() branch of showFragment. In the other branch it
     * stays null, so back presses, menu clicks and onResume forwarding have nothing to delegate
     * to.
     */
    private Fragment currentFragment;
    /**
     * Option row of the last opened setting; a failed parental control PIN check re-selects this
     * row.
     */
    private OptionModule<Integer> selectedItem;

    private RelativeLayout searchContainer;

    private MenuItem moreMenuItem;
    private MenuItem searchMenuItem;

    private Toolbar toolbar;
    private FrameLayout sideContainer;

    /**
     * Tags identify the settings: 1 recordings, 2 channel management, 4 usage data, 5 clear
     * bookmarks, 11 theme channels, 10 parental control, 7 streaming, 6 downloads, 8 languages, 9
     * app info. Rows 1, 2 and 4 appear only when the session or account allows them; the rest are
     * always listed, under two section titles.
     */
    private void buildSettingsList() {
        adapter = new ModuleAdapter();
        adapter.addModule(new OptionTitleModule<>(LocalizedText.getResourceText(StringResources.settings_general)));
        CapabilityChecker capabilityChecker = ServiceLocator.sessionManager;
        if (capabilityChecker.canManageRecordings()) {
            adapter.addModule(new OptionModule<>(LocalizedText.getResourceText(StringResources.settings_recordings_title), Integer.valueOf(1), this));
        }

        if (!capabilityChecker.isProductMissing()) {
            adapter.addModule(new OptionModule<>(LocalizedText.getResourceText(StringResources.settings_channel_management_title), Integer.valueOf(2), this));
        }

        if (!ServiceLocator.authManager.isVodOnly()) {
            adapter.addModule(new OptionModule<>(LocalizedText.getResourceText(StringResources.settings_usage_data_title), Integer.valueOf(4), this));
        }
        adapter.addModule(new OptionModule<>(LocalizedText.getResourceText(StringResources.settings_clear_bookmarks_cache_title), Integer.valueOf(5), this));
        adapter.addModule(new OptionModule<>(LocalizedText.getResourceText(StringResources.settings_theme_channels_title), Integer.valueOf(11), this, true));
        adapter.addModule(new OptionTitleModule<>(LocalizedText.getResourceText(StringResources.settings_this_device)));
        adapter.addModule(new OptionModule<>(LocalizedText.getResourceText(StringResources.settings_parental_control_title), Integer.valueOf(10), this));
        adapter.addModule(new OptionModule<>(LocalizedText.getResourceText(StringResources.settings_streaming_title), Integer.valueOf(7), this));
        adapter.addModule(new OptionModule<>(LocalizedText.getResourceText(StringResources.settings_downloads_title), Integer.valueOf(6), this));
        adapter.addModule(new OptionModule<>(LocalizedText.getResourceText(StringResources.settings_languages_and_subtitles_title), Integer.valueOf(8), this));
        adapter.addModule(new OptionModule<>(LocalizedText.getResourceText(StringResources.settings_appinfo_appinfo_title), Integer.valueOf(9), this, true));
    }

    /**
     * Only acts when AppUtils.isTablet() holds and the adapter exists. It deselects every option
     * and redraws the whole list.
     */
    private void uncheckSettingsItems() {
        if (AppUtils.isTablet() && adapter != null) {
            for (hu.sydator.commons.widgets.modular.Module module : adapter.getModules()) {
                if (module instanceof OptionModule) {
                    ((OptionModule) module).setSelected(false);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void onNavigationClicked(View view) {
        AppUtils.pressBackIfAlive(getActivity());
    }

    /**
     * Only a ChannelManagementFragment handles toolbar menu clicks; for any other current
     * fragment, or none, the click is reported unhandled.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        if (currentFragment instanceof ChannelManagementFragment) {
            return ((ChannelManagementFragment) currentFragment).onMenuItemClick(item);
        }
        return false;
    }

    /**
     * With AppUtils.isTablet() the fragment goes into sideContainer through the child fragment
     * manager and is remembered as current. Otherwise it is pushed on the activity's navigation
     * stack, which requires the activity to be a NavigationHost.
     */
    private void showFragment(Fragment fragment) {
        if (AppUtils.isTablet()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // replace removes whatever fragment sideContainer held, so only one detail screen is
            // embedded at a time.
            transaction.replace(sideContainer.getId(), fragment);
            transaction.commit();
            currentFragment = fragment;
        } else {
            ((NavigationHost) getActivity()).getNavigationManager().pushFragment(fragment, NavigationManager.TransitionType.SLIDE_AUTO);
        }
    }

    /**
     * Looks up the row by its tag; if none matches or it is not an OptionModule, selectedItem
     * keeps its previous value.
     */
    private void updateSelectedItem(int id) {
        hu.sydator.commons.widgets.modular.Module settingItem = adapter.findModuleByTag(id);
        if (settingItem instanceof OptionModule) {
            selectedItem = (OptionModule<Integer>) settingItem;
        }
    }

    /**
     * Each call first resets the title and hides both extra menu items with their listeners
     * cleared, so no state from the previous setting carries over; only id 2 turns the more item
     * back on.
     */
    private void openSetting(int id) {
        toolbar.setTitle(LocalizedText.getResourceText(StringResources.settings_title));

        moreMenuItem.setVisible(false);
        searchMenuItem.setVisible(false);
        moreMenuItem.setOnMenuItemClickListener(null);
        searchMenuItem.setOnMenuItemClickListener(null);

        // Ids 4 and 41 both open a DataPrivacyFragment, 41 through its factory method; any id not
        // listed shows a placeholder. Id 10 updates the selection only after the PIN check passes.
        switch (id) {
            case 41:
                showFragment(DataPrivacyFragment.newInstance());
                updateSelectedItem(id);
                break;
            case 1:
                showFragment(new RecordingSettingsFragment());
                updateSelectedItem(id);
                break;
            case 2:
                showFragment(new ChannelManagementFragment());
                moreMenuItem.setVisible(true);
                moreMenuItem.setOnMenuItemClickListener(item -> onMenuItemSelected(item));
                updateSelectedItem(id);
                break;
            case 5:
                showFragment(new ClearBookmarksFragment());
                updateSelectedItem(id);
                break;
            case 6:
                showFragment(new DownloadSettingsScreen());
                updateSelectedItem(id);
                break;
            case 7:
                showFragment(new StreamingQualitySettingsFragment());
                updateSelectedItem(id);
                break;
            case 8:
                showFragment(new LanguageSubtitleSettingsFragment());
                updateSelectedItem(id);
                break;
            case 9:
                showFragment(new AppInformationFragment());
                updateSelectedItem(id);
                break;
            case 10:
                openParentalControl(id);
                break;
            case 11:
                showFragment(new ThemeChannelsFragment());
                updateSelectedItem(id);
                break;
            case 4:
                showFragment(new DataPrivacyFragment());
                updateSelectedItem(id);
                break;
            default:
                showFragment(PlaceholderFragment.newInstance("To be implemented"));
                updateSelectedItem(id);
        }
        // Any open ButtonSheet is closed immediately once the new screen has been requested.
        ButtonSheet.tryToCloseImmediately(getActivity());
    }

    /**
     * The overlay is created non-closable, and the parental control screen is shown only from
     * pass.
     */
    private void openParentalControl(int id) {
        new PinOverlay(getActivity())
                .setMessage(LocalizedText.getResourceText(StringResources.parental_control_overlay_menu_blocked))
                .setClosable(false)
                .checkPin(getContext(), new PlayerCallback() {
                    @Override
                    public void fail(Object o) {
                        // On a failed PIN the previous row is selected again; if no setting was
                        // opened yet, every row is deselected, which on phones does nothing.
                        if (selectedItem != null) {
                            selectedItem.selectOption();
                        } else {
                            uncheckSettingsItems();
                        }
                    }

                    @Override
                    public void pass() {
                        // selectedItem moves to the parental control row only after a successful
                        // check.
                        updateSelectedItem(id);
                        showFragment(new ParentalControlFragment());
                    }
                });
    }

    public RelativeLayout getSearchContainer() {
        return searchContainer;
    }

    public MenuItem getMoreMenuItem() {
        return moreMenuItem;
    }

    public MenuItem getSearchMenuItem() {
        return searchMenuItem;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onOptionClicked(Integer tag, String title) {
        openSetting(tag);
    }

    @Override
    public boolean onBackPressed() {
        // Back presses go to the embedded screen when it intercepts them; otherwise false leaves
        // the press unhandled here.
        if (currentFragment instanceof BackPressInterceptor) {
            return ((BackPressInterceptor) currentFragment).onBackPressed();
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default of -1 means a missing key keeps the no-pending-setting state.
        if (getArguments() != null) {
            pendingSettingId = getArguments().getInt("EXTRA_SETTING_TO_PUSH", -1);
        }
        // The list is built once per instance in onCreate, so capability checks are not repeated
        // when the view is recreated.
        buildSettingsList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragment_settings, container, false);
        moduleView = rootView.findViewById(ViewIds.moduleView);
        sideContainer = rootView.findViewById(ViewIds.sideFrameLayout);
        toolbar = rootView.findViewById(ViewIds.toolbar);
        AppUtils.applyStatusBarPadding(toolbar);
        toolbar.setTitle(LocalizedText.getResourceText(StringResources.settings_title));
        toolbar.setNavigationOnClickListener(v -> onNavigationClicked(v));
        toolbar.setBackgroundResource(ColorIds.black);
        toolbar.inflateMenu(MenuIds.settings);
        // The host activity is cast to BaseCastActivity, so this screen needs one as its host.
        CastUtils.addCastMenuItemForActivity(getActivity(), toolbar.getMenu(), ViewIds.menuCast, (BaseCastActivity) getActivity());
        // Both items are looked up once and kept for openSetting to toggle, so openSetting can run
        // only after this view setup.
        moreMenuItem = toolbar.getMenu().findItem(ViewIds.menuMore);
        searchMenuItem = toolbar.getMenu().findItem(ViewIds.menuSearch);

        searchContainer = rootView.findViewById(ViewIds.layoutSearchContainer);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only an embedded tablet screen is handled: a NavigationManager result stored in this
        // fragment's arguments is copied into the child's arguments, creating a Bundle when it has
        // none, and then the child's onResume is invoked directly.
        if (currentFragment != null) {

            Bundle arguments = getArguments();
            if (arguments != null && arguments.containsKey("NavigationManager.EXTRA_RESULT")) {
                Bundle results = arguments.getBundle("NavigationManager.EXTRA_RESULT");
                Bundle currentFragmentArguments = currentFragment.getArguments();
                if (currentFragmentArguments == null) {
                    currentFragmentArguments = new Bundle();
                }
                currentFragmentArguments.putBundle("NavigationManager.EXTRA_RESULT", results);
                currentFragment.setArguments(currentFragmentArguments);
            }
            currentFragment.onResume();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A pending id wins over restoring; clearing it means a later view recreation restores
        // currentFragment instead of reopening the setting.
        if (pendingSettingId != -1) {
            openSetting(pendingSettingId);
            pendingSettingId = -1;
        } else if (currentFragment != null) {
            // On a recreated view the remembered child is placed into the new sideContainer, and
            // the more item is re-enabled only for channel management, as openSetting does.
            showFragment(currentFragment);
            if (currentFragment instanceof ChannelManagementFragment) {
                moreMenuItem.setVisible(true);
                moreMenuItem.setOnMenuItemClickListener(item -> onMenuItemSelected(item));
            } else {
                moreMenuItem.setVisible(false);
                moreMenuItem.setOnMenuItemClickListener(null);
            }
        }
    }
}
