/*
 * Shows the details of one live playbill entry. onCreate reads the playbill, the optional PVR
 * settings and the side-panel flag from the arguments, chooses one- or two-column mode, and
 * creates the adapters, loaders and controllers. onCreateView inflates the matching layout, sets
 * up the toolbar and builds the modules through refreshModules. On two-column tablets, detail
 * modules go into the main list and info, cast, reruns and related modules go into a second list;
 * otherwise everything goes into one list. The list is rebuilt on recording or channel broadcasts,
 * when the programme ends and after a stop/start cycle, while the top container module is
 * refreshed every five seconds.
 */
package app.details;

import app.core.ServiceLocator;

import time.Clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.resources.MenuIds;

import app.core3.SessionApplication;

import cast.CastUtils;

import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrSettings;
import de.meldalio.entertaintv.smartphone.activities.BaseCastActivity;
import de.meldalio.entertaintv.smartphone.components.DetailBlurController;
import de.meldalio.entertaintv.smartphone.components.DetailToolbarOverlayController;
import de.meldalio.entertaintv.smartphone.components.OnRecordingsChangedListener;
import de.meldalio.entertaintv.smartphone.components.SelectivelySwipeableModuleView;
import de.meldalio.entertaintv.smartphone.modules.modules.loaders.FutureRerunsLoader;
import de.meldalio.entertaintv.smartphone.modules.modules.loaders.RelatedLoader;
import de.meldalio.entertaintv.smartphone.service.model.ati.LiveDetailHitParameters;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.WindowInsetsHolder;
import de.meldalio.entertaintv.smartphone.utils.Navigator;

import app.detail.modules.DetailModules;

import module.adapter.ModuleAdapter;

import app.modules.ModuleGridLayoutManager;
import app.modules.TitleWithActionModule;

import app.tvdetail.CastListModule;
import app.tvdetail.RefreshableModule;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Details fragment for a live event on a channel.
 */
public class LiveDetailFragment extends BaseModuleFragment implements OnRecordingsChangedListener {

    /**
     * Period of the top-container refresh loop, 5,000 ms.
     */
    private static final long REFRESH_INTERVAL_MS = TimeUnit.SECONDS.toMillis(5);

    private Toolbar toolbar;
    /**
     * Second list, used only in two-column tablet mode. extendedAdapter stays null otherwise, so
     * every use of it sits behind the same tablet-and-not-oneColumn check.
     */
    private ModuleView extendedModuleView;
    private ModuleAdapter extendedAdapter;
    /**
     * Set in onStop and cleared in onStart, where it triggers one rebuild. This catches changes
     * that arrived while the receivers were unregistered.
     */
    private boolean resumePending;
    /**
     * True in the side panel or in multi-window mode. It selects the one-column layout and the
     * single-list build path.
     */
    private boolean oneColumn;
    private boolean sidePanel;
    private DetailBlurController blurController;
    private DetailToolbarOverlayController toolbarOverlayController;
    private HuaweiPlayBill bill;
    private LiveDetailHitParameters hitParameters;
    private HuaweiPvrSettings pvrSettings;
    /**
     * These are created once in onCreate, so every buildModules call adds the same loader
     * instances again.
     */
    FutureRerunsLoader futureRerunsLoader;
    CastListModule castListModule;
    RelatedLoader relatedLoader;

    /**
     * Skips the rebuild while the host activity reports that channels are refreshing; the
     * channels-refreshed broadcast then triggers the rebuild. This assumes getFragmentHost returns
     * a BaseActivity.
     */
    private final BroadcastReceiver recordingsFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!getFragmentHost().isChannelsRefreshing()) {
                onRecordingsChanged();
            }
        }
    };

    private final BroadcastReceiver channelsRefreshedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRecordingsChanged();
        }
    };

    /**
     * Main-looper handler, so both scheduled runnables run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Runs when the programme's end time is reached and rebuilds the whole list if the fragment is
     * still visible.
     */
    private final Runnable hideRunnable = this::refreshIfVisible;

    /**
     * Refreshes the module tagged tag_top_container and posts itself again 5 seconds later. The
     * loop stops once the fragment is not visible, or that module is missing or not a
     * RefreshableModule; scheduleRefresh starts it again.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (isVisible()) {
                Module m = adapter.findModuleByTag("tag_top_container");
                if (m instanceof RefreshableModule) {
                    ((RefreshableModule) m).refresh();
                    handler.postDelayed(this, REFRESH_INTERVAL_MS);
                }
            }
        }
    };

    /**
     * Adds a cast header and the cast list only when the playbill has cast entries. Future reruns,
     * related content and a bottom spacer follow, in that order.
     */
    private List<Module> buildModules() {
        List<Module> ms = new ArrayList<>();
        if (!AppUtils.isEmptyCollection(bill.getCasts())) {
            String s = LocalizedText.getResourceText(StringResources.details_cast_and_crew);

            ms.add(new TitleWithActionModule(s, "", null).setBackgroundColor(AppUtils.getBackgroundColor())
                .setContentDescription(LocalizedText.getFormattedContentDescription(StringResources.cd_detail_section_header, KeyValue.ofSingle("title", s))));

            ms.add(castListModule);
        }

        ms.add(futureRerunsLoader);

        ms.add(relatedLoader);

        // Spacer at the end
        ms.add(new ModuleGridLayoutManager(LayoutIds.module_background_spacer));

        return ms;
    }

    private void refreshIfVisible() {
        if (isVisible()) {
            refreshModules();
        }
    }

    /**
     * Constructor.
     */
    public LiveDetailFragment() {
    }

    /**
     * In the side panel, the navigation button hides the panel if there is one and opens the full
     * playbill screen; elsewhere it acts as back.
     */
    private void onNavigationClick(View view) {
        if (sidePanel) {
            if (getToolbarHost().getSidePanel() != null) {
                getToolbarHost().getSidePanel().hide();
            }
            Navigator.openPlayBill(getContext(), bill);

        } else {
            AppUtils.pressBackIfAlive(getActivity());
        }
    }

    /**
     * Returning true marks the close click as handled.
     */
    private boolean onCloseMenuClick(MenuItem item) {
        if (getToolbarHost().getSidePanel() != null) {
            getToolbarHost().getSidePanel().hide();
        }
        return true;
    }

    /**
     * Always rebuilds from scratch. A non-empty adapter is cleared, and then the method calls
     * itself so the empty-adapter branch fills it again. In two-column mode, the main list gets
     * the detail modules with both flags false, and the second list gets the info modules followed
     * by buildModules. In one-column mode, everything goes into the main list, with sidePanel and
     * true passed.
     */
    private void refreshModules() {
        if (AppUtils.isTablet() && !oneColumn) {
            if (adapter.isEmpty()) {
                adapter.addModules(DetailModules.buildDetailModules(getActivity(),
                    bill,
                    pvrSettings,
                    blurController,
                    this,
                    false,
                    false));
                moduleView.swapAdapter(adapter, false);

                extendedAdapter.addModules(DetailModules.buildInfoModules(bill));
                extendedAdapter.addModules(buildModules());
                extendedModuleView.swapAdapter(extendedAdapter, false);


            } else {
                // Item animators are switched off before clearing, so the rebuild is not animated.
                moduleView.setItemAnimator(null);
                extendedModuleView.setItemAnimator(null);
                adapter.clearModules();
                extendedAdapter.clearModules();
                refreshModules();
            }
        } else {
            if (adapter.isEmpty()) {
                adapter.addModules(DetailModules.buildDetailModules(getActivity(),
                    bill,
                    pvrSettings,
                    blurController,
                    this,
                    sidePanel,
                    true));
                adapter.addModules(buildModules());

                moduleView.swapAdapter(adapter, true);

                // The toolbar overlay controller is initialised only under this same one-column
                // condition in onCreateView, so it is only notified on this path.
                blurController.onModulesAdded();
                toolbarOverlayController.onModulesAdded();

            } else {
                moduleView.setItemAnimator(null);
                adapter.clearModules();
                refreshModules();
            }
        }
    }

    /**
     * Create new instance.
     *
     * @param bill         a playbill
     * @param pvrSettings  PVR settings
     * @param isInSidePane whether the fragment is shown in the side panel
     * @return a fragment
     */
    public static LiveDetailFragment newInstance(HuaweiPlayBill bill, HuaweiPvrSettings pvrSettings, boolean isInSidePane) {
        // The argument keys must match the ones read in onCreate. pvr_settings is left out when it
        // is null, so pvrSettings stays null.
        Bundle args = new Bundle();
        args.putSerializable("asset", bill);
        if (pvrSettings != null) {
            args.putSerializable("pvr_settings", pvrSettings);
        }
        args.putBoolean("inSidePanel", isInSidePane);
        LiveDetailFragment adapter = new LiveDetailFragment();
        adapter.setArguments(args);
        return adapter;
    }

    /**
     * Removes pending runnables first, so repeated onStart calls don't stack duplicates. Example:
     * if the programme ends 90,000 ms from now, the full rebuild is queued for 90 s and the
     * top-container refresh for 5 s. If the end time has already passed (r <= 0), nothing is
     * scheduled.
     */
    private void scheduleRefresh() {
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(refreshRunnable);
        long r = bill.getEndMillis() - Clock.getInstance().getCurrentTimeMillis();
        if (r > 0) {
            handler.postDelayed(hideRunnable, r);
            handler.postDelayed(refreshRunnable, REFRESH_INTERVAL_MS);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, sidePanel is false; oneColumn then depends only on multi-window mode.
        sidePanel = getArguments() != null && getArguments().getBoolean("inSidePanel");
        oneColumn = sidePanel || AppUtils.isMultiWindow();
        bill = (HuaweiPlayBill) getArguments().getSerializable("asset");

        // The playbill must be read before the hit parameters and loaders, because they are all
        // built from it.
        hitParameters = new LiveDetailHitParameters(bill);

        if (getArguments().containsKey("pvr_settings")) {
            pvrSettings = (HuaweiPvrSettings) getArguments().getSerializable("pvr_settings");
            // The settings are given the session's live OTT access and STB recording permission.
            pvrSettings.initType(
                ServiceLocator.sessionManager.hasLiveOttAccess(),
                ServiceLocator.sessionManager.canManageStbRecording(),
                null);
        }

        // Because the adapter is created here, the base onResume always finds one and takes its
        // stale-refresh branch instead of creating a new one.
        adapter = new ModuleAdapter();

        blurController = new DetailBlurController();
        toolbarOverlayController = new DetailToolbarOverlayController();

        // Only two-column tablets get a second adapter.
        if (AppUtils.isTablet() && !oneColumn) {
            extendedAdapter = new ModuleAdapter();
        }

        futureRerunsLoader = new FutureRerunsLoader(bill);
        castListModule = new CastListModule(bill.getCasts());
        relatedLoader = new RelatedLoader(bill);

        // The open-live-detail analytics event is sent once per fragment creation.
        ServiceLocator.analyticsService
            .ati()
            .handleEvent(EventHit.OPEN_LIVE_DETAIL, hitParameters);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // extendedModuleView is only used in two-column mode.
        View view = inflater.inflate(oneColumn ? LayoutIds.fragment_details_one_column : LayoutIds.fragment_details, container, false);
        toolbar = view.findViewById(ViewIds.toolbar);
        moduleView = view.findViewById(ViewIds.moduleView);
        extendedModuleView = view.findViewById(ViewIds.moduleViewExtended);

        blurController.init(view, bill.getBackgroundImageUrl(), oneColumn);

        // Two-column tablets get a black toolbar with no title; otherwise the toolbar is
        // transparent and shows the playbill title.
        if (AppUtils.isTablet() && !oneColumn) {
            toolbar.setBackgroundResource(ColorIds.black);
            toolbar.setTitle("");
        } else {
            toolbar.setBackgroundColor(Color.TRANSPARENT);
            toolbar.setTitle(bill.getTitle());
        }

        if (!AppUtils.isTablet() || oneColumn) {
            // This requires the layout's module view to be a SelectivelySwipeableModuleView. The
            // controller receives the total top window inset.
            toolbarOverlayController.init(toolbar, view.findViewById(ViewIds.viewOverlay), (SelectivelySwipeableModuleView) moduleView, WindowInsetsHolder.getInstance().getTotalTopInset(), oneColumn);
        }

        toolbar.inflateMenu(sidePanel ? MenuIds.side_panel_cast : MenuIds.cast);
        CastUtils.addCastMenuItemForActivity(SessionApplication.getAppContext(), toolbar.getMenu(), ViewIds.menuCast, (BaseCastActivity) getActivity());
        toolbar.setNavigationIcon(sidePanel ? DrawableIds.ic_fullscreen : DrawableIds.ic_back);
        toolbar.setNavigationContentDescription(LocalizedText.getResourceText(sidePanel ? StringResources.cd_epg_mini_preview_expand : StringResources.cd_back_arrow));
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        if (sidePanel) {
            // The close item's listener is set only for the side-panel menu, which is the menu
            // inflated in that case.
            toolbar.getMenu().findItem(ViewIds.menuClose).setOnMenuItemClickListener(this::onCloseMenuClick);
        }

        // Modules are built only when the module view has no adapter yet.
        if (moduleView.getAdapter() == null) {
            refreshModules();
        }

        return view;
    }

    /**
     * Both broadcast receivers call this too, so every notification does a full rebuild through
     * refreshModules.
     */
    @Override
    public void onRecordingsChanged() {
        refreshModules();
    }

    @Override
    public void onStart() {
        super.onStart();
        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(SessionApplication.getAppContext());
        // Receivers are registered here and unregistered in onStop, so broadcasts sent while
        // stopped are missed; resumePending covers that gap.
        localBroadcastManager.registerReceiver(recordingsFinishedReceiver, new IntentFilter("broadcast.query.pvr.finished"));
        localBroadcastManager.registerReceiver(channelsRefreshedReceiver, new IntentFilter("broadcast.channels.refreshed"));

        scheduleRefresh();
        if (resumePending) {
            resumePending = false;
            refreshModules();
        }
    }

    @Override
    public void onStop() {
        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(SessionApplication.getAppContext());
        localBroadcastManager.unregisterReceiver(recordingsFinishedReceiver);
        localBroadcastManager.unregisterReceiver(channelsRefreshedReceiver);
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(refreshRunnable);
        // Makes the next onStart rebuild the list.
        resumePending = true;
        super.onStop();
    }
}
