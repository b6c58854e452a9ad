/*
 * Shows a landing page whose content is a structured grid fetched by href. For the start menu
 * entry it also shows a row of tabs: a start tab, then one per top-menu sub-item, each loading its
 * own grid into the same module view. Each load goes through a GridLoader, which fetches the page,
 * turns its lanes into modules, tags them with the selected tab's event hit, sets the top offset,
 * and then calls gridCallback. The shared AgeRatingOverride singleton carries the grid's focus
 * color into the background and is enabled only between onStart and onStop. startTabActive makes
 * back press and reselection return to the start content, and a selectTab call made before the
 * views exist waits in pendingTab until updateContent.
 */
package app.details;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import app.core.ServiceLocator;
import app.core.ViewBuilderRegistry;
import app.core3.SessionApplication;
import app.detail.modules.ModuleConsumer;
import app.lanes.HeroPagerModule;
import logging.Logger;
import app.modules.EventHitModule;
import app.modules.HeroModule;
import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.resources.MenuIds;
import app.tabs.TabSelectedAdapter;
import app.ui.holder.DeviceHolder;

import cast.CastUtils;

import com.google.android.material.tabs.TabLayout;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.AdjustNavigationAction;
import de.meldalio.entertaintv.services.model.NavigationAction;
import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.vodas.VodasLane;
import de.meldalio.entertaintv.services.model.vodas.VodasTheme;
import de.meldalio.entertaintv.services.model.vodas.menu.VodasMenuItem;
import de.meldalio.entertaintv.services.model.vodas.page.VodasPage;
import de.meldalio.entertaintv.services.model.vodas.page.VodasStructuredGrid;
import de.meldalio.entertaintv.smartphone.VikiApplication;
import de.meldalio.entertaintv.smartphone.activities.BaseCastActivity;
import de.meldalio.entertaintv.smartphone.components.BackPressInterceptor;
import de.meldalio.entertaintv.smartphone.components.SelectivelySwipeableModuleView;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.components.ToolbarOverlayController;
import de.meldalio.entertaintv.smartphone.modules.modules.loaders.SyncLoader;
import de.meldalio.entertaintv.smartphone.utils.AgeRatingOverride;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.NavigationHelper;
import de.meldalio.entertaintv.smartphone.utils.Navigator;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.RetryCounter;
import de.meldalio.entertaintv.smartphone.utils.WindowInsetsHolder;
import de.meldalio.entertaintv.smartphone.utils.WindowInsetsManager;

import hu.sydator.commons.widgets.modular.ModuleLayoutManager;
import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

import java.util.List;

/**
 * Fragment used by multiple section of the app Menu. ( TV, Movies, Series, kids, etc )
 */
public class LandingFragment extends BaseModuleFragment implements BackPressInterceptor, LayoutAwareView {
    /**
     * Page address from the arguments, loaded by the header module; tab pages load their own hrefs
     * through loadPage instead.
     */
    private String href;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private Toolbar toolbarTab;
    private View viewBackground;
    private String title;
    private boolean showBackButton;
    private ToolbarOverlayController overlayController;
    private VodasMenuItem menuItem;
    private TabLayout.Tab startTab;
    /**
     * True while the start content is shown; set false once a sub-item tab loads its page, which
     * makes back press and reselection return to start.
     */
    private boolean startTabActive = true;
    /**
     * Lets showStart send START_PAGE_FIRST_LOAD on its first call and START on every later one.
     */
    private boolean startShown;
    /**
     * Position in tabLayout: 0 is the start tab, and sub-item i sits at i + 1.
     */
    private int selectedTabIndex;
    /**
     * Limits the hero accessibility announcement to once per visible period; onStop resets it.
     */
    private boolean heroAnnounced;

    /**
     * Order matters: grid must be stored before updateFocusColor reads its theme, and the override
     * must be set before updateBackground reads it.
     */
    private GridCallback gridCallback = new GridCallback() {
        @Override
        public void onLoaded(VodasStructuredGrid structuredGrid) {
            exposureTracker.clear();
            grid = structuredGrid;
            updateFocusColor();
            updateBackground();
            openUnstructuredDetail();
            reportVisibleRange();
        }

        @Override
        public void onError(Exception e) {
            // Offline failures show nothing and keep the fragment open; online ones show an error
            // and leave the screen.
            if (VikiApplication.isConnectivityOnline()) {
                Snackbar.error(getContext(), LocalizedText.getUserText("1002002"));
                AppUtils.pressBackDelayed(getActivity());
            }
        }
    };

    private TabLayout.OnTabSelectedListener tabSelectedCallback = new TabSelectedAdapter() {
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            selectedTabIndex = tab.getPosition();
            trackTab(tab.getText());
            // Reselecting a loaded sub-item tab only tracks it, unless a detail href still waits
            // to be opened.
            if (startTabActive || !TextUtils.isEmpty(detailHref)) {
                handleTab(tab);
            }
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            selectedTabIndex = tab.getPosition();
            handleTab(tab);
            trackTab(tab.getText());
        }

        void handleTab(TabLayout.Tab tab) {
            // The start tab is tagged with the string "START"; every other tab carries its
            // VodasMenuItem.
            if ("START".equals(tab.getTag())) {
                showStart();
            } else if (NavigationAction.fromName(((VodasMenuItem) tab.getTag()).getScreenHref()) != null) {
                // A navigation action (the guide, search, More ...) opens its screen, as the bottom bar does.
                NavigationHelper.open(getActivity(), ((VodasMenuItem) tab.getTag()).getScreenHref(), ((VodasMenuItem) tab.getTag()).getTitle());
            } else {
                // A plain sub-item replaces the page content in place and marks start inactive, so
                // back press brings the start content back.
                VodasMenuItem vodasMenuItem = (VodasMenuItem) tab.getTag();
                loadPage(vodasMenuItem.getScreenHref());
                setStartTabActive(false);
            }
        }
    };

    /**
     * Also stores the menu item, which setupMenuTabs needs to build tabs and showStart needs to
     * reload the start page.
     */
    public static LandingFragment newInstance(VodasMenuItem vodasMenuItem) {
        Bundle bundle = new Bundle();
        bundle.putString("href", vodasMenuItem.getScreenHref());
        bundle.putSerializable("menu_item", vodasMenuItem);

        LandingFragment myFragment = new LandingFragment();
        myFragment.setArguments(bundle);

        return myFragment;
    }

    /**
     * Without a menu item no tabs are built, so setupToolbar takes its no-tabs branch.
     */
    public static LandingFragment newInstanceForHref(String href) {
        Bundle bundle = new Bundle();
        bundle.putString("href", href);

        LandingFragment myFragment = new LandingFragment();
        myFragment.setArguments(bundle);

        return myFragment;
    }

    /**
     * The show_back_button flag makes setupToolbar show the title with a back arrow.
     */
    public static LandingFragment newInstanceWithTitle(String href, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("href", href);
        bundle.putString("title", title);
        bundle.putBoolean("show_back_button", true);

        LandingFragment myFragment = new LandingFragment();
        myFragment.setArguments(bundle);

        return myFragment;
    }

    /**
     * Receives a GridLoader's result: the loaded grid on success, or the exception on failure.
     */
    interface GridCallback {
        void onLoaded(VodasStructuredGrid structuredGrid);

        void onError(Exception e);
    }

    /**
     * Runs on resume and whenever a hero module reports it has loaded.
     */
    private void updateContent() {
        reportVisibleRange();

        // A hero pager in first place gets a zero top offset so the content starts at the very
        // top; any other first module is pushed down by the total top inset.
        if (!adapter.isEmpty() && adapter.getModule(0) instanceof HeroPagerModule) {
            adapter.notifyModulesChanged();
            moduleView.getAttributes().setTopOffset(0);
            if (!heroAnnounced) {
                moduleView.announceForAccessibility(LocalizedText.getContentDescription(StringResources.cd_hero_moving_item));
            }
            heroAnnounced = true;
        } else {
            moduleView.getAttributes().setTopOffset(WindowInsetsHolder.getInstance().getTotalTopInset());
        }

        // Applies a tab that selectTab could not select earlier because tabLayout was still null.
        if (adapter != null && !TextUtils.isEmpty(pendingTab)) {
            selectTab(pendingTab);
            pendingTab = null;
        }
    }

    /**
     * Opens the detail requested through setDetailHref once the grid is known; with no match
     * nothing opens, but the href is still consumed.
     */
    private void openUnstructuredDetail() {
        if (detailHref == null) {
            return;
        }
        Pair<String, String> pair = grid.getUnstructuredGridDetail(detailHref);
        if (pair != null) {
            Navigator.openVodasPage(getContext(), pair.first, pair.second);
        }
        //openUnstructuredDetail will only be called once
        detailHref = null;
    }

    /**
     * With an override color, the module view turns transparent and the view behind it shows a
     * gradient from the color at 80% alpha to the background color; otherwise the plain background
     * color is used.
     */
    private void updateBackground() {
        Integer override = AgeRatingOverride.getInstance().getOverride();
        if (override != null) {
            moduleView.setBackgroundColor(Color.TRANSPARENT);
            viewBackground.setBackground(AppUtils.createGradient(
                    AppUtils.withAlpha(override, 0.8F),
                    getContext().getColor(ColorIds.background)));
        } else {
            moduleView.setBackgroundResource(ColorIds.background);
            viewBackground.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Copies the theme's whitelabel focus color into the shared override, or clears it so a
     * previous page's color does not carry over.
     */
    private void updateFocusColor() {
        if (grid.getTheme() != null && grid.getTheme().hasWhitelabelFocusColor()) {
            AgeRatingOverride.getInstance().setOverride(grid.getTheme().getWhitelabelFocusColor());
        } else {
            AgeRatingOverride.getInstance().setOverride(null);
        }
    }

    public String getHref() {
        return href;
    }

    /**
     * getArguments must not be null, so the fragment has to be created through one of the factory
     * methods; absent string keys read as null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        href = getArguments().getString("href");
        title = getArguments().getString("title");
        tabTitle = getArguments().getString("tab_title");
        showBackButton = getArguments().getBoolean("show_back_button");
        menuItem = (VodasMenuItem) getArguments().getSerializable("menu_item");
        overlayController = new ToolbarOverlayController();
        // If the adapter still holds modules, the stored grid's color is re-applied; otherwise any
        // override left by another page is cleared.
        if (adapter != null && !adapter.isEmpty()) {
            if (grid != null) updateFocusColor();
        } else {
            AgeRatingOverride.getInstance().setOverride(null);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_page, container, false);
        viewBackground = view.findViewById(ViewIds.viewBackground);
        tabLayout = view.findViewById(ViewIds.tabLayout);

        moduleView = view.findViewById(ViewIds.moduleViewPage);
        // Without an item animator, modules swapped by loadPage appear without change animations.
        moduleView.setItemAnimator(null);
        toolbar = view.findViewById(ViewIds.toolbar);
        toolbarTab = view.findViewById(ViewIds.toolbarTab);
        toolbarTab.setNavigationIcon(null);
        if (AppUtils.isTablet()) {
            toolbarTab.setLogo(DrawableIds.ic_magentatv_logo);
            toolbarTab.setLogoDescription(StringResources.content_description_home_logo);
        }
        AppUtils.applyStatusBarPadding(toolbarTab);

        toolbarTab.inflateMenu(MenuIds.cast);
        CastUtils.addCastMenuItemForActivity(SessionApplication.getAppContext(), toolbarTab.getMenu(), ViewIds.menuCast, (BaseCastActivity) getActivity());
        // Must run before setupToolbar, which checks the tab count, and before
        // overlayController.init, which picks the tab toolbar only when setupMenuTabs made it
        // visible.
        setupMenuTabs();
        setupToolbar();

        ViewCompat
            .setOnApplyWindowInsetsListener(
                toolbar,
                WindowInsetsManager.createInsetsListener(getActivity().getWindow(), true, getClass().getSimpleName())
            );

        // The overlay is tied to whichever toolbar ended up visible.
        overlayController.init(
            toolbarTab.getVisibility() == View.VISIBLE ? toolbarTab : toolbar,
            view.findViewById(ViewIds.viewOverlay),
            (SelectivelySwipeableModuleView) moduleView,
            WindowInsetsHolder.getInstance().getTotalTopInset(), false);
        AgeRatingOverride.getInstance().setOverrideEnabled(true);
        updateBackground();

        return view;
    }

    @Override
    public void onResume() {
        // When RetryCounter is dirty, the adapter is cleared and dropped before super.onResume, so
        // the base class resumes with no adapter.
        if (RetryCounter.getInstance().isDirty()) {
            RetryCounter.getInstance().clearDirty();
            if (adapter != null) adapter.clearModules();
            adapter = null;
        }
        super.onResume();

        updateContent();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The override applies only while the fragment is started; onStop turns it off again.
        AgeRatingOverride.getInstance().setOverrideEnabled(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        AgeRatingOverride.getInstance().setOverrideEnabled(false);
        //reset after going away
        heroAnnounced = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateBackground();
    }

    /**
     * Three cases: a back button shows the titled toolbar; no tabs shows a plain toolbar with the
     * cast menu; with tabs, the tab toolbar set up earlier is the only one shown.
     */
    private void setupToolbar() {
        if (showBackButton) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setTitle(title);
            toolbar.inflateMenu(MenuIds.cast);
            CastUtils.addCastMenuItemForActivity(getActivity(), toolbar.getMenu(), ViewIds.menuCast, (BaseCastActivity) getActivity());
            //noinspection ConstantConditions
            toolbar.setNavigationIcon(DrawableIds.ic_back);
            toolbar.setNavigationOnClickListener(this::onBackClicked);
        } else if (tabLayout.getTabCount() == 0) {
            toolbarTab.setNavigationIcon(null);

            toolbar.setVisibility(View.VISIBLE);
            toolbar.setNavigationIcon(null);
            toolbar.inflateMenu(MenuIds.cast);
            CastUtils.addCastMenuItemForActivity(getActivity(), toolbar.getMenu(), ViewIds.menuCast, (BaseCastActivity) getActivity());
        }
    }

    private void onBackClicked(View view) {
        AppUtils.pressBackIfAlive(getActivity());
    }

    private void setupMenuTabs() {
        // Tabs are built only for the menu item whose title matches the bootstrap start menu
        // entry, ignoring case.
        if (menuItem == null || !ServiceLocator.vodasService.getBootstrap().getStartMenuEntry().equalsIgnoreCase(menuItem.getTitle())) {
            return;
        }

        VodasMenuItem topMenu = ServiceLocator.vodasService.getMenu().getTopMenu();
        if (topMenu != null && !AppUtils.isEmptyCollection(topMenu.getSubItems())) {
            toolbarTab.setVisibility(View.VISIBLE);
            // The start tab is added first, so it always takes index 0.
            startTab = tabLayout.newTab().setText(LocalizedText.getResourceText(StringResources.start_menu_start_button)).setTag("START").setContentDescription("START");
            tabLayout.addTab(startTab);
            // tabTitle picks the initial tab: START gives 0, and a sub-item title gives its index
            // + 1; with sub-items [TV, Film], "film" gives 2, and a later matching title overrides
            // an earlier one.
            if (AdjustNavigationAction.START.name().equalsIgnoreCase(tabTitle)) {
                selectedTabIndex = 0;
            }
            List<VodasMenuItem> subItems = topMenu.getSubItems();
            for (int i = 0; i < subItems.size(); i++) {
                VodasMenuItem item = subItems.get(i);
                Logger.log("TopMenuItem", item.getTitle());
                if (item.getTitle().equalsIgnoreCase(tabTitle)) {
                    selectedTabIndex = i + 1;
                }
                TabLayout.Tab tab = tabLayout.newTab().setText(item.getTitle()).setTag(item).setContentDescription(item.getTitle());
                tabLayout.addTab(tab);
            }
        }

        // Skips selection when the index is out of range, for example when no tabs were added.
        if (tabLayout.getTabCount() > selectedTabIndex) {
            tabLayout.getTabAt(selectedTabIndex).select();
        }

        // Added after the initial select, so that select does not run handleTab or tracking.
        tabLayout.addOnTabSelectedListener(tabSelectedCallback);
        // While startTabActive is still true, this resets selectedTabIndex to 0 and selects the
        // start tab 100 ms later, unless another tab (a link's) has been selected by then.
        setStartTabActive(startTabActive);
    }

    /**
     * Activating start resets the index to 0 and schedules the start tab's selection; deactivating
     * only clears the flag.
     */
    private void setStartTabActive(boolean startTabActive) {
        this.startTabActive = startTabActive;
        if (startTabActive) {
            selectedTabIndex = 0;
            // new Handler() posts to the current thread's looper, here the main thread, so the
            // selection runs 100 ms later.
            new Handler().postDelayed(this::selectStartTab, 100);
        }
    }

    /**
     * Skipped if a sub-item tab became active during the delay.
     */
    private void selectStartTab() {
        if (startTabActive) {
            tabLayout.selectTab(startTab);
        }
    }

    /**
     * Replaces every module with a single GridLoader for the new href; does nothing while there is
     * no adapter.
     */
    private void loadPage(String href) {
        if (adapter != null) {
            adapter.clearModules();
            adapter.addModule(new GridLoader(href, moduleView, gridCallback, getCurrentTabHit(), LandingFragment.this::onTabModuleLoaded));
        }
    }

    private void onModuleLoaded(HeroModule module) {
        updateContent();
    }

    private void onTabModuleLoaded(HeroModule module) {
        updateContent();
    }

    /**
     * Sends an analytics event only for tab titles that getEventHit knows.
     */
    private void trackTab(CharSequence charSequence) {
        if (TextUtils.isEmpty(charSequence)) return;

        EventHit eventHit = getEventHit(charSequence);
        if (eventHit != null) {
            ServiceLocator.analyticsService.trackEvent(eventHit);
        }
    }

    /**
     * Matches the lower-cased title against fixed names, e.g. "Film" becomes "film" and returns
     * MENU_MOVIES; unknown or empty titles give null.
     */
    private EventHit getEventHit(CharSequence charSequence) {
        if (TextUtils.isEmpty(charSequence)) return null;

        switch (charSequence.toString().toLowerCase()) {
            case "magenta tv+":
                return EventHit.MENU_MAGENTATV_PLUS;
            case "tv":
                return EventHit.MENU_TV;
            case "film":
                return EventHit.MENU_MOVIES;
            case "serie":
                return EventHit.MENU_SERIES;
            case "megathek":
                return EventHit.MENU_MEGATHEK;
            case "kids":
                return EventHit.MENU_KIDS;
            case "sport":
                return EventHit.MENU_SPORT;
            case "musik":
                return EventHit.MENU_MUSIC;
        }
        return null;
    }

    /**
     * With no tabs or an index past the last tab the title is "", so the result is null.
     */
    private EventHit getCurrentTabHit() {
        CharSequence charSequence = tabLayout.getTabCount() > 0 && selectedTabIndex < tabLayout.getTabCount() ? tabLayout.getTabAt(selectedTabIndex).getText() : "";
        return getEventHit(charSequence);
    }

    /**
     * Tracks on every call, but reloads the menu item's page only when a sub-item tab is active;
     * menuItem must be non-null then.
     */
    public void showStart() {
        ServiceLocator.analyticsService.trackEvent(startShown ? EventHit.START : EventHit.START_PAGE_FIRST_LOAD);
        startShown = true;
        if (!startTabActive) {
            loadPage(menuItem.getScreenHref());
            setStartTabActive(true);
        }
    }

    /**
     * Stores the key while the views do not exist yet, or when it is empty; updateContent applies
     * it later.
     */
    public void selectTab(String key) {
        if (tabLayout == null || TextUtils.isEmpty(key)) {
            pendingTab = key;
            return;
        }
        if (AdjustNavigationAction.START.equalsName(key)) {
            showStart();
        } else {
            // navigate to the tab which the deep link belongs to
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tabAt = tabLayout.getTabAt(i);
                CharSequence title = tabAt.getText();
                // Tab titles are compared through AppUtils.toSafeKey, ignoring case, and the first
                // match wins.
                if (title != null && key.equalsIgnoreCase(AppUtils.toSafeKey(title.toString()))) {
                    tabAt.select();
                    selectedTabIndex = tabAt.getPosition();
                    break;
                }
            }
        }
    }

    @Override
    public boolean shouldNotifyOnLayout() {
        // Layout events are reported only while the fragment has a view.
        return getView() != null;
    }

    @Override
    public String getFooter() {
        return "landing";
    }

    /**
     * Consumes back press to return from a sub-item tab to the start content; on the start content
     * back press goes through.
     */
    @Override
    public boolean onBackPressed() {
        if (!startTabActive) {
            showStart();
            return true;
        }
        return false;
    }

    private String tabTitle;
    /**
     * Last grid handed to gridCallback; updateFocusColor and openUnstructuredDetail read it.
     */
    private VodasStructuredGrid grid;
    /**
     * Tab key waiting for updateContent because selectTab ran before tabLayout existed.
     */
    private String pendingTab;
    /**
     * Detail to open once a grid has loaded; openUnstructuredDetail sets it back to null.
     */
    private String detailHref;

    /**
     * set Href which will be used to open related detail after opening this page
     */
    public void setDetailHref(String detailHref) {
        this.detailHref = detailHref;
    }

    @Override
    protected hu.sydator.commons.widgets.modular.Module createHeaderModule() {
        // The initial page loads from the fragment's own href and reports through onModuleLoaded;
        // tab pages report through onTabModuleLoaded.
        return new GridLoader(href, moduleView, gridCallback, getCurrentTabHit(), LandingFragment.this::onModuleLoaded);
    }

    /**
     * Setup the StructuredGrid into the {@link ModuleView}
     * here we can define which callback should be called after nor error or eventtually the fragment
     * should finish
     */
    private static class GridLoader extends SyncLoader implements ModuleLayoutManager.ModuleItem {
        /**
         * Fetches one page and lays out its lanes as modules, then reports the outcome to the
         * fragment through callback.
         */
        String href;
        ModuleConsumer<HeroModule> listener;
        ModuleView moduleView;
        GridCallback callback;
        /**
         * Set in getModules and passed to callback.onLoaded in onSuccess.
         */
        VodasStructuredGrid grid;
        /**
         * A {@link EventHit} object used for analytics purposes.
         */
        EventHit eventHit;

        /**
         * Clears the shared override right away so the previous page's color does not linger while
         * this page loads.
         */
        GridLoader(String href, ModuleView moduleView, GridCallback callback, EventHit eventHit, ModuleConsumer<HeroModule> listener) {
            this.href = href;
            this.layoutResId = LayoutIds.module_loading_page;
            this.moduleView = moduleView;
            this.callback = callback;
            this.listener = listener;
            this.eventHit = eventHit;
            reportVodasError = true;
            // Removal on failure is enabled only when the device was online at construction time.
            setRemoveOnFail(VikiApplication.isConnectivityOnline());
            AgeRatingOverride.getInstance().setOverride(null);
        }

        @Override
        public List<hu.sydator.commons.widgets.modular.Module> getModules(DeviceHolder deviceHolder) throws ServiceException {
            // Any page that is not a structured grid is turned into an INVALID_RESPONSE
            // ServiceException.
            final VodasPage page = ServiceLocator.vodasService.getPage(href);
            if (!(page instanceof VodasStructuredGrid)) {
                throw new ServiceException(ServiceException.StatusCode.INVALID_RESPONSE);
            }

            final VodasStructuredGrid structuredGrid = (VodasStructuredGrid) page;
            final List<VodasLane> lanes = structuredGrid.getLanes();
            this.grid = structuredGrid;
            final VodasTheme theme = structuredGrid.getTheme();

            // The grid's theme is copied onto each lane before the lanes become modules; with no
            // theme or no lanes nothing is copied.
            if (lanes != null && theme != null) {
                for (VodasLane lane : lanes) {
                    lane.setTheme(theme);
                }
            }
            return ServiceLocator.moduleLoader.createWidgets(lanes);
        }

        @Override
        public void onFailure(Exception e) {
            callback.onError(e);
        }

        /**
         * Inspects the modules now in the view's adapter to pick the top offset and tag analytics;
         * an empty or absent adapter gets offset 0.
         */
        @Override
        public void onSuccess() {
            final ModuleAdapter adapter = moduleView.getAdapter();
            boolean hero = false;

            if (adapter == null || adapter.isEmpty()) {
                moduleView.getAttributes().setTopOffset(0);
            } else {
                final hu.sydator.commons.widgets.modular.Module first = adapter.getModule(0);
                // A hero pager always counts as a hero; a HeroModule counts only if isHero() says
                // so, and it also gets the listener that triggers updateContent.
                if (first instanceof HeroPagerModule) {
                    hero = true;
                } else if (first instanceof HeroModule) {
                    final HeroModule heroModule = (HeroModule) first;
                    hero = heroModule.isHero();
                    heroModule.setConsumer(listener);
                }

                // Every HeroModule and EventHitModule gets this tab's event hit; the continue
                // stops a module from being tagged a second time.
                for (hu.sydator.commons.widgets.modular.Module module : adapter) {
                    if (module instanceof HeroModule) {
                        ((HeroModule) module).setEventHit(eventHit);
                        continue;
                    }
                    if (module instanceof EventHitModule) {
                        ((EventHitModule) module).setEventHit(eventHit);
                    }
                }

                if (hero) {
                    moduleView.getAttributes().setTopOffset(0);
                } else {
                    moduleView.getAttributes().setTopOffset(WindowInsetsHolder.getInstance().getTotalTopInset());
                }
            }
            // Called even when the adapter was empty.
            callback.onLoaded(grid);
        }
    }

    public boolean isStartTabActive() {
        return startTabActive;
    }

    /**
     * False before onCreateView and for pages without the start menu tabs.
     */
    public boolean hasTabs() {
        return tabLayout != null && tabLayout.getTabCount() > 0;
    }

    /**
     * Builds a landing page for any menu item, since canBuild accepts every item.
     */
    public static class MenuFragmentFactory implements ViewBuilderRegistry.FragmentBuilder<VodasMenuItem> {
        @Override
        public Fragment buildFragment(VodasMenuItem vodasMenuItem) {
            return LandingFragment.newInstance(vodasMenuItem);
        }

        @Override
        public boolean canBuild(VodasMenuItem vodasMenuItem) {
            return true;
        }
    }

    /**
     * Layout listeners are handed on to viewHelper.
     */
    @Override
    public void addLayoutListener(LayoutListener layoutListener) {
        viewHelper.addListener(layoutListener);
    }

    @Override
    public void removeLayoutListener(LayoutListener layoutListener) {
        viewHelper.removeListener(layoutListener);
    }
}
