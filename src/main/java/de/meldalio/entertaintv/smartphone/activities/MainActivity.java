package de.meldalio.entertaintv.smartphone.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.ServiceLocator;
import app.details.LandingFragment;
import app.resources.ViewIds;

import de.meldalio.entertaintv.downloadmanager.Download;
import de.meldalio.entertaintv.services.model.AdjustNavigationAction;
import de.meldalio.entertaintv.services.model.DynamicNavigationAction;
import de.meldalio.entertaintv.services.model.NavigationAction;
import de.meldalio.entertaintv.services.model.vodas.menu.VodasMenu;
import de.meldalio.entertaintv.services.model.vodas.menu.VodasMenuItem;
import de.meldalio.entertaintv.smartphone.R;
import de.meldalio.entertaintv.smartphone.components.BackPressInterceptor;
import de.meldalio.entertaintv.smartphone.components.BottomSheet;
import de.meldalio.entertaintv.smartphone.components.FullScreenOverlay;
import de.meldalio.entertaintv.smartphone.components.MainSidePanel;
import de.meldalio.entertaintv.smartphone.components.MainSidePanelLayout;
import de.meldalio.entertaintv.smartphone.components.rating.RatingOverlay;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.NavigationHelper;
import de.meldalio.entertaintv.smartphone.utils.NavigationHost;
import de.meldalio.entertaintv.smartphone.utils.NavigationManager;
import de.meldalio.entertaintv.smartphone.utils.RemoteDeviceChooser;
import de.meldalio.entertaintv.smartphone.utils.Navigator;
import de.meldalio.entertaintv.smartphone.utils.Settings;
import de.meldalio.entertaintv.smartphone.utils.tutorial.FlagStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The main screen: one tab a top menu entry of the VODAS menu, each tab with its own fragment stack
 * in {@link NavigationManager}, and the side panel for details opened beside the list.
 */
public class MainActivity extends BaseActivity implements NavigationHost {

    private final List<VodasMenuItem> tabs = new ArrayList<>();
    private final FlagStore flagStore = new FlagStore();
    private NavigationManager navigationManager;
    private MainSidePanel sidePanel;
    private LinearLayout tabBar;
    private int selectedTab = -1;
    private int previousTab;
    private RemoteDeviceChooser remoteDeviceChooser;
    /** The device list that the remote's chooser waits for has come (DcpServiceImpl.getDevices). */
    private final BroadcastReceiver devicesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (remoteDeviceChooser != null && remoteDeviceChooser.isDeviceQueryPending()) {
                remoteDeviceChooser.setDeviceQueryPending(false);
                remoteDeviceChooser.showDeviceChooser();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        navigationManager = new NavigationManager(getSupportFragmentManager(), ViewIds.mainContentHolder);
        sidePanel = new MainSidePanel(findViewById(ViewIds.viewBackground),
                (MainSidePanelLayout) findViewById(ViewIds.layoutSidePanel),
                getSupportFragmentManager(), animated -> { });
        tabBar = findViewById(ViewIds.tabBottomNavigation);

        VodasMenu menu = ServiceLocator.vodasService.getMenu();
        if (menu != null && menu.getTopMenu() != null && menu.getTopMenu().getSubItems() != null) {
            tabs.addAll(menu.getTopMenu().getSubItems());
        }
        for (int i = 0; i < tabs.size(); i++) {
            tabBar.addView(createTabView(i, tabs.get(i)));
        }
        selectTab(0);
        LocalBroadcastManager.getInstance(this).registerReceiver(devicesReceiver, new IntentFilter("action.dcp.devices.updated"));
        handleExtras(getIntent().getExtras());
        setupCastMessageListener();
        showRatingPrompt();
    }

    /**
     * Asks for a rating once the app has been started often enough, long enough after its install,
     * and no earlier than the day an earlier answer put the question off to.
     */
    private void showRatingPrompt() {
        long installed;
        try {
            installed = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        long now = AppUtils.getServerCalendar().getTimeInMillis();
        if (Settings.getAppStartCount() >= ServiceLocator.serviceRegistry.getControlMetadata().getAppReviewMinNumberOfAppStarts()
                && now - installed >= TimeUnit.DAYS.toMillis(ServiceLocator.serviceRegistry.getControlMetadata().getAppReviewMinNumberOfDaysFromInstall())
                && now >= Settings.getAppRatingDate()) {
            RatingOverlay.show(this, null);
        }
    }

    private View createTabView(final int index, VodasMenuItem item) {
        TextView tab = new TextView(this);
        tab.setText(item.getTitle());
        tab.setGravity(Gravity.CENTER);
        List<Drawable> icons = AppUtils.getIconDrawables(item.getScreenHref(), false);
        if (icons != null) {
            tab.setCompoundDrawablesWithIntrinsicBounds(null, icons.get(0), null, null);
        }
        tab.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        tab.setOnClickListener(v -> selectTab(index));
        return tab;
    }

    /**
     * Shows the stack of the tab. Selecting the shown tab again returns it to its root.
     */
    public void selectTab(int index) {
        if (index < 0 || index >= tabs.size()) {
            return;
        }
        if (index == selectedTab) {
            navigationManager.popToRoot(NavigationManager.TransitionType.SLIDE_AUTO);
            return;
        }
        previousTab = selectedTab < 0 ? index : selectedTab;
        selectedTab = index;
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setSelected(i == index);
        }
        // A tab opened for the first time gets its root screen built from its menu entry: a
        // navigation action's screen (EPG, search, the more menu, recordings ...) or a landing page.
        if (navigationManager.isStackEmpty(index)) {
            String href = tabs.get(index).getScreenHref();
            Fragment root = NavigationAction.fromName(href) != null ? NavigationHelper.createFragment(this, href, tabs.get(index).getTitle(), false)
                    : ServiceLocator.moduleLoader.createFragment(tabs.get(index));
            if (root == null) {
                return;
            }
            navigationManager.ensureStackWith(index, root);
        }
        navigationManager.switchTo(index, previousTab != index);
    }

    /** The splash brings the running main screen back (single top) with a deep link's, a shortcut's or a return's extras. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleExtras(intent.getExtras());
    }

    private void handleExtras(Bundle extras) {
        if (extras == null) {
            return;
        }
        if (extras.containsKey("NAVIGATION_ACTION")) {
            NavigationAction action = (NavigationAction) extras.getSerializable("NAVIGATION_ACTION");
            if (action != null) {
                NavigationHelper.open(this, action.getActionName(), "");
            }
        } else if (extras.containsKey("INTENT_EXTRA_SHORTCUT_ACTION")) {
            String shortcut = String.valueOf(extras.getSerializable("INTENT_EXTRA_SHORTCUT_ACTION"));
            // the start page's shortcut shows the start of the first tab
            if (NavigationAction.MAGENTATVPLUS.equalsName(shortcut) || NavigationAction.MEGATHEK.equalsName(shortcut)) {
                openAdjustAction(AdjustNavigationAction.START, AdjustNavigationAction.START.getActionName());
            } else {
                NavigationHelper.open(this, shortcut, "");
            }
        } else if (extras.containsKey("PLAY_DOWNLOAD_ID")) {
            Download download = ServiceLocator.downloadManager.getDownload(extras.getInt("PLAY_DOWNLOAD_ID"));
            if (download != null) {
                PlayerActivity.openDownload(this, download);
            }
        } else if (!TextUtils.isEmpty(extras.getString("EXTRA_DEEP_LINK"))) {
            Navigator.openVodasPage(this, extras.getString("EXTRA_DEEP_LINK"), "");
        } else if (!TextUtils.isEmpty(extras.getString("EXTRA_TV_SHOW"))) {
            Navigator.openContentDetail(this, extras.getString("EXTRA_TV_SHOW"), false);
        } else if (!TextUtils.isEmpty(extras.getString("EXTRA_PERSON"))) {
            Navigator.openCastDetail(this, extras.getString("EXTRA_PERSON"));
        } else if (extras.getSerializable("DYNAMIC_NAVIGATION_ACTION") != null) {
            DynamicNavigationAction action = (DynamicNavigationAction) extras.getSerializable("DYNAMIC_NAVIGATION_ACTION");
            if (action.getStructuredGridFlexId() != null) {
                Navigator.openVodasPage(this, ServiceLocator.serviceRegistry.getControlMetadata().getStructuredGridUrl(action.getStructuredGridFlexId()), "");
            } else if (action.getAdjustAction() != null) {
                openAdjustAction(action.getAdjustAction(), action.getAdjustActionName());
            }
        }
    }

    /**
     * A link's action: a page of the start screen's top strip (start, tv, film ...) is selected there; a menu
     * page (the guide, search, More) or a page of the more menu opens by its navigation action, in the bottom
     * tab that holds it where there is one, the remote through the device chooser (devicesReceiver hands it the
     * device list it asked for); any other (custom) name goes to NavigationHelper as it is.
     */
    private void openAdjustAction(AdjustNavigationAction action, String name) {
        if (action.isVodasPage() && action != AdjustNavigationAction.CUSTOM) {
            selectTab(0);
            navigationManager.popToRoot(NavigationManager.TransitionType.NONE);
            if (navigationManager.getCurrentFragment() instanceof LandingFragment) {
                ((LandingFragment) navigationManager.getCurrentFragment()).selectTab(name);
            }
            return;
        }
        NavigationAction target = action.isMenuElementPage() ? NavigationAction.fromName("navigate." + action.getActionName()) : morePage(action);
        if (target == null) {
            NavigationHelper.open(this, name, "");
            return;
        } else if (target == NavigationAction.REMOTE) {
            remoteDeviceChooser = new RemoteDeviceChooser(this);
            remoteDeviceChooser.connectRemote(true);
            return;
        }
        for (int i = 0; i < tabs.size(); i++) {
            if (target.equalsName(tabs.get(i).getScreenHref())) {
                selectTab(i);
                navigationManager.popToRoot(NavigationManager.TransitionType.NONE);
                return;
            }
        }
        NavigationHelper.open(this, target.getActionName(), "");
    }

    /** The navigation action of a link to a page of the more menu; null for other links. */
    private static NavigationAction morePage(AdjustNavigationAction action) {
        switch (action) {
            case MEIN_KONTO: return NavigationAction.SETTINGS_MY_ACCOUNT;
            case MERKLISTE: return NavigationAction.WATCHLIST;
            case VIDEOS: return NavigationAction.MY_VIDEOS;
            case CLOUD_AUFNAHMEN: return NavigationAction.MOBILE_RECORDINGS;
            case RECEIVER_AUFNAHMEN: return NavigationAction.STB_RECORDINGS;
            case EINSTELLUNGEN: return NavigationAction.SETTINGS_HUB;
            case CHANNEL_MANAGEMENT: return NavigationAction.SETTINGS_CHANNEL_MANAGEMENT;
            case THEME_CHANNELS: return NavigationAction.SETTINGS_THEME_CHANNELS;
            default: return null;
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(devicesReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // An overlay or a bottom sheet on screen takes the back press first, as on the splash.
        if (FullScreenOverlay.handleBackPress(this) || BottomSheet.handleBackPress(this)) {
            return;
        } else if (sidePanel.isShown()) {
            if (sidePanel.getStackSize() > 1) {
                sidePanel.pop();
            } else {
                sidePanel.hide();
            }
        } else if (navigationManager.getCurrentFragment() instanceof BackPressInterceptor
                && ((BackPressInterceptor) navigationManager.getCurrentFragment()).onBackPressed()) {
            return;
        } else if (navigationManager.getStackSize(navigationManager.getCurrentIndex()) > 1) {
            navigationManager.popFragment(true, NavigationManager.TransitionType.SLIDE_AUTO);
        } else if (selectedTab > 0) {
            selectTab(0);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Goes back to the tab shown before the current one, e.g. after a tab that only opens an
     * overlay (the remote control).
     */
    public void selectPreviousTab() {
        selectTab(previousTab);
    }

    public boolean isSearchTabSelected() {
        return selectedTab >= 0 && selectedTab < tabs.size()
                && NavigationAction.SEARCH.equalsName(tabs.get(selectedTab).getScreenHref());
    }

    /**
     * The tab bar takes no taps while an overlay (remote control, device chooser) owns the screen.
     */
    public void setBottomBarEnabled(boolean enabled) {
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setEnabled(enabled);
        }
        tabBar.setAlpha(enabled ? 1f : 0.5f);
    }

    /**
     * On leanback a full screen fragment shows its own overlays: the side panel closes so it
     * does not cover them.
     */
    public void showFragmentOverlays(Fragment fragment) {
        if (sidePanel.isShown()) {
            sidePanel.hide();
        }
    }

    public FlagStore getFlagStore() {
        return flagStore;
    }

    @Override
    public NavigationManager getNavigationManager() {
        return navigationManager;
    }

    @Override
    public MainSidePanel getSidePanel() {
        return sidePanel;
    }

    @Override
    public void onShowProgress() {
        showProgress();
    }

    @Override
    public void onHideProgress() {
        hideProgress();
    }
}
