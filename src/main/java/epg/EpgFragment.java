/*
 * Shows the programme guide either as a scrolling time grid (epgView fed by channelAdapter) or as
 * a module list driven by a by-time or by-channel EpgListController, with Settings.getEpgMode()
 * deciding which one is visible. The filter from filterController, a channel-name search query and
 * a day offset counted from server today are pushed into both the grid adapter and the list
 * controller whenever they change, so either mode shows the same selection. The fragment is
 * retained, so adapters, controller, query and offset outlive its views, and onCreateView rebinds
 * the views and reapplies that state. Grid scroll is saved in onStop or on a cache broadcast and
 * handed back to the grid when the next load finishes.
 */
package epg;

import app.core.ServiceLocator;
import app.core.ViewBuilderRegistry;
import app.core3.SessionApplication;
import app.details.LayoutAwareView;
import app.details.LayoutNotifier;
import app.details.ToggleListener;
import app.modules.FilterTagModule;
import app.resources.ColorIds;
import app.resources.DimenResources;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.resources.MenuIds;

import app.tabs.TabSelectedAdapter;
import text.TextWatcherAdapter;

import time.Clock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cast.CastUtils;

import module.adapter.ModuleAdapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import de.meldalio.entertaintv.services.model.NavigationAction;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.model.vodas.menu.VodasMenuItem;
import de.meldalio.entertaintv.smartphone.activities.BaseCastActivity;
import de.meldalio.entertaintv.smartphone.components.BackPressInterceptor;
import de.meldalio.entertaintv.smartphone.components.BottomSheet;
import de.meldalio.entertaintv.smartphone.components.FloatingActionButton;
import de.meldalio.entertaintv.smartphone.components.InLayoutSnackBar;
import de.meldalio.entertaintv.smartphone.components.LayoutStatus;
import de.meldalio.entertaintv.smartphone.components.TimeShortcutEpgView;
import de.meldalio.entertaintv.smartphone.components.epg.EpgListByChannelController;
import de.meldalio.entertaintv.smartphone.components.epg.EpgListByTimeController;
import de.meldalio.entertaintv.smartphone.components.epg.EpgListController;
import de.meldalio.entertaintv.smartphone.model.ChannelFilterData;
import de.meldalio.entertaintv.smartphone.model.EpgFilter;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.Navigator;
import de.meldalio.entertaintv.smartphone.utils.NavigationHost;
import de.meldalio.entertaintv.smartphone.utils.Settings;
import de.meldalio.entertaintv.smartphone.utils.EpgFilterController;

import hu.sydator.commons.widgets.epg.DayChangeListener;
import hu.sydator.commons.widgets.modular.ModuleView;
import hu.sydator.commons.widgets.modular.Module;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the load and state listener of channelAdapter, as the filter listener of
 * filterController and as a back-press and layout-aware view for its host, so most public methods
 * here are callbacks invoked by those collaborators.
 */
public class EpgFragment extends Fragment
        implements EpgChannelAdapter.LoadListener, EpgChannelAdapter.ChannelStateListener,
        LayoutAwareView, EpgFilterController.OnFilterChangedListener, BackPressInterceptor, ToggleListener {

    private TimeShortcutEpgView epgView;
    private TextView textViewEmpty;
    private Button buttonEmpty;
    private Toolbar toolbar;
    private TextView textViewDay;
    private View viewClickInterceptor;

    private View layoutList;
    private ModuleView moduleViewList;
    private ModuleView moduleViewSelector;

    private TabLayout tabLayoutList;
    private TabLayout.Tab tabByTime;
    private TabLayout.Tab tabByChannel;

    private FloatingActionButton buttonOnNow;

    private LinearLayout linearLayoutDay;
    private RelativeLayout layoutSearch;
    private EditText editTextSearch;
    private ImageView imageViewActionIcon;
    private View searchEmptyView;
    private TextView textViewEmptyTitle;
    private View viewLeftShadow;

    private MenuItem menuCast;
    private MenuItem menuSearch;
    private MenuItem menuFilter;
    private MenuItem menuSwitchMode;

    /**
     * Cast item visibility captured before search mode hides it, so exitSearchMode can restore it
     * rather than forcing it visible.
     */
    private boolean castVisible;

    /**
     * Current channel-name filter text; kept in the retained instance so a recreated view restores
     * it into editTextSearch and reopens search mode.
     */
    private String searchQuery = "";

    private ModuleAdapter moduleAdapterList;
    private ModuleAdapter moduleAdapterSelector;

    private EpgListController listController;
    private EpgChannelAdapter channelAdapter;

    /**
     * Selected day relative to server today, 0 being today; shared by the grid day listener, the
     * day selector sheet and the list controller.
     */
    private int dayOffset;
    /**
     * Built lazily on the first day-selector opening and rebuilt when the server date no longer
     * matches the first label.
     */
    private List<Module<?>> dayModules;
    private FilterTagModule.SelectionListener<Integer> daySelectionListener;
    /**
     * Grid scroll position waiting to be applied after the next load; set in onStop or by the
     * cache receiver and cleared in onLoadFinished.
     */
    private Point restoredScroll;
    /**
     * Becomes true after the first finished load and gates shouldNotifyOnLayout.
     */
    private boolean loaded;
    /**
     * Set in onLoadStarted when a saved position exists but the user has already dragged since
     * resume, so the stale position is dropped instead of jumping back.
     */
    private boolean discardRestoredScroll;
    // true after onResume until the user drags the grid
    private boolean untouchedSinceResume;

    private EpgFilterController filterController;
    private InLayoutSnackBar snackBar;

    /**
     * On cache invalidation the current grid scroll is saved before the adapter is invalidated, so
     * the reloaded grid can return to the same place; the list is rebuilt only while it is the
     * visible mode.
     */
    private BroadcastReceiver cacheInvalidatedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            restoredScroll = epgView.getScroll();
            if(channelAdapter != null)
                channelAdapter.notifyDataInvalidated();

            if(listController != null && !isGridMode())
                listController.init(true);
        }
    };

    /**
     * Refreshes the grid after the recording query finishes, keeping the scroll position; in list
     * mode or before views exist it does nothing.
     */
    private BroadcastReceiver pvrQueryFinishedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(epgView == null || !isGridMode())
                return;

            restoredScroll = epgView.getScroll();
            epgView.reload();
        }
    };

    private LayoutNotifier layoutNotifier;

    /**
     * When the day sheet starts animating in, its scroll view is moved so the row just above the
     * selected day is at the top. Example: dayOffset 3 and a 48 px row height give scrollTo = 48 *
     * 2 = 96.
     */
    private BottomSheet.OnLayoutStatusChangeListener daySheetStatusListener = (bottomSheet, status) -> {
        if(status == LayoutStatus.ANIMATING_IN)
        {
            float height = bottomSheet.getResources().getDimension(DimenResources.selectable_text_module_height);
            int scrollTo = (int) (height * (dayOffset - 1));

            bottomSheet.getScrollView().scrollTo(0, scrollTo);
        }
    };

    /**
     * Reacts only when the text really differs from searchQuery, so setting the same text again,
     * as onCreateView does, does not rerun the filtering.
     */
    private TextWatcher searchTextWatcher = new TextWatcherAdapter()
    {
        @Override
        public void afterTextChanged(Editable s)
        {
            if(!TextUtils.equals(searchQuery, s.toString())){
                searchQuery = s.toString();
                onSearchChanged();
            }
        }
    };

    /**
     * The first drag of the grid closes the soft keyboard and marks the grid as touched, which
     * later decides whether a saved scroll is discarded.
     */
    private RecyclerView.OnScrollListener epgScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                AppUtils.hideKeyboard(editTextSearch);
                untouchedSinceResume = false;
            }
        }
    };

    /**
     * Opens the given programme after a 300 ms delay on the main thread; a null programme is
     * ignored.
     */
    private void openBillDelayed(HuaweiPlayBill bill)
    {
        if(bill != null) new Handler(Looper.getMainLooper()).postDelayed(() -> openBill(bill), 300);
    }

    /**
     * Switches the visible view to match the stored EPG mode. The list state is saved first so
     * leaving the list keeps its position. In grid mode list refreshing is stopped and, on forced
     * reload, the adapter is reattached and the grid scrolled to now after layout. In list mode
     * the controller is rebuilt for the selected tab only when forced or when needsListReload
     * reports a day or source change.
     */
    private void refreshContent(boolean forceReload)
    {
        if(listController != null) listController.saveState();

        if(isGridMode())
        {
            epgView.setVisibility(View.VISIBLE);
            layoutList.setVisibility(View.GONE);

            if(buttonOnNow != null)
                buttonOnNow.close();

            if(listController != null)
                listController.stopRefresh();

            if(forceReload)
            {
                epgView.setDataSource(channelAdapter);
                epgView.post(() -> scrollToNow());
            }
        }
        else
        {
            epgView.setVisibility(View.GONE);
            layoutList.setVisibility(View.VISIBLE);

            if(forceReload || needsListReload())
            {
                TabLayout.Tab selectedTab = tabLayoutList.getTabAt(tabLayoutList.getSelectedTabPosition());
                // Tabs carry the integer tags set in setupTabs (0 by time, 1 by channel); with no
                // selected tab the by-time controller is used.
                int position = selectedTab != null ? (Integer) selectedTab.getTag() : 0;

                setupController(position, forceReload);
            }
        }
    }

    /**
     * Keeps the cached day modules current before the sheet is shown, then marks only the module
     * whose index equals dayOffset as selected.
     */
    private void updateDayModules()
    {
        // day change
        if(!AppUtils.formatEpgDate(AppUtils.getServerCalendar().getTime()).equalsIgnoreCase(((FilterTagModule) dayModules.get(0)).getLabel()))
        {
            dayModules = createDayModules();
        }

        // pick correct day
        for(int i = 0; i < dayModules.size(); i++)
        {
            if(dayModules.get(i) instanceof FilterTagModule) ((FilterTagModule) dayModules.get(i)).setSelected(i == dayOffset);
        }
    }

    /**
     * Shows the date of server today plus dayOffset, e.g. offset 2 shows the date two days ahead.
     */
    private void updateDayText()
    {
        Calendar today = AppUtils.getServerCalendar();
        today.add(Calendar.DAY_OF_YEAR, dayOffset);
        textViewDay.setText(AppUtils.formatEpgDate(today.getTime()));
    }

    /**
     * An empty field shows the search icon and any text shows the clear icon;
     * onSearchActionClicked relies on the same emptiness test to treat a tap as clear.
     */
    private void updateSearchIcon()
    {
        boolean isEmpty = TextUtils.isEmpty(editTextSearch.getText());
        int iconId = isEmpty ? DrawableIds.ic_search : DrawableIds.ic_search_close;
        imageViewActionIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), iconId));
        imageViewActionIcon.setContentDescription(isEmpty ? "searchImg" : "clearImg");
    }

    /**
     * The item shows the mode it switches to: the list icon and title while the grid (mode 0) is
     * active, the grid ones otherwise. It is skipped until setupToolbar has found the item.
     */
    private void updateSwitchModeItem()
    {
        if(menuSwitchMode == null) return;

        final int mode = Settings.getEpgMode();

        menuSwitchMode.setIcon(mode == 0 ? DrawableIds.ic_epg_list: DrawableIds.ic_epg_grid);
        menuSwitchMode.setTitle(LocalizedText.getResourceText(mode == 0 ? StringResources.epg_list_mode_title: StringResources.epg_grid_mode_title));
    }

    /**
     * Applies searchQuery to the empty-result title, the grid adapter and the list controller; the
     * grid data source is reset and the list re-initialised only for the mode that is visible,
     * while the hidden one just stores the query.
     */
    private void updateSearchResults()
    {
        textViewEmptyTitle.setText(LocalizedText.getFormattedResource(StringResources.no_content_title_search_channels, KeyValue.ofSingle("query", searchQuery)));

        channelAdapter.setChannelNameFilter(searchQuery);

        if(isGridMode())
        {
            epgView.setDataSource(channelAdapter);
        }

        if(listController != null)
        {
            listController.setChannelNameQuery(searchQuery);
            if(!isGridMode())
            {
                listController.init(true);
            }
        }
    }

    private void onSearchChanged()
    {
        updateSearchResults();
        updateSearchIcon();
    }

    /**
     * Tab tags 0 and 1 are the controller positions used by setupController. In list mode the
     * stored mode selects the matching tab before the listener is added, so that initial selection
     * does not build a controller here; refreshContent does that later.
     */
    private void setupTabs()
    {
        tabByTime = tabLayoutList.newTab()
                .setText(LocalizedText.getResourceText(StringResources.epg_list_by_time))
                .setTag(0);

        tabByChannel = tabLayoutList.newTab()
                .setText(LocalizedText.getResourceText(StringResources.epg_list_by_channel))
                .setTag(1);

        tabLayoutList.addTab(tabByTime);
        tabLayoutList.addTab(tabByChannel);

        if(!isGridMode())
        {
            if(Settings.getEpgMode() == 1)
            {
                tabByTime.select();
            }
            else
            {
                tabByChannel.select();
            }
        }

        tabLayoutList.addOnTabSelectedListener(new TabSelectedAdapter()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                setupController((Integer) tab.getTag(), false);
            }
        });
    }

    /**
     * The cast item is added after the menu is inflated and all items are looked up, and its
     * resulting visibility is recorded as the baseline for search mode.
     */
    private void setupToolbar()
    {
        toolbar.setNavigationIcon(null);

        AppUtils.applyStatusBarPadding(toolbar);

        if(!ServiceLocator.authManager.isVodOnly())
        {
            toolbar.inflateMenu(MenuIds.epg);
        }
        else
        {
            toolbar.inflateMenu(MenuIds.epg_vod_only);
        }

        Menu menu = toolbar.getMenu();

        menuSwitchMode = menu.findItem(ViewIds.menuSwitchMode);
        menuCast = menu.findItem(ViewIds.menuCast);
        menuFilter = menu.findItem(ViewIds.menuFilter);
        menuSearch = menu.findItem(ViewIds.menuSearch);

        updateSwitchModeItem();

        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);

        CastUtils.addCastMenuItemForActivity(getContext().getApplicationContext(), menu, ViewIds.menuCast, (BaseCastActivity) getActivity());
        castVisible = menuCast.isVisible();
    }

    /**
     * Reports that the list must be reloaded when no controller exists yet, its day differs from
     * dayOffset, it has no filter data, or its source differs from the source selected in the
     * current filter.
     */
    private boolean needsListReload()
    {
        if(listController == null) return true;

        ChannelFilterData channelFilterData = listController.getChannelFilter();
        boolean dayChanged = listController.getDayOffset() != dayOffset;

        // if either day is changed or source changed
        return dayChanged || channelFilterData == null
                || !channelFilterData.getSourceFilter().equals(filterController.getFilter().getSelectedSource());
    }

    /**
     * Opens the day picker as a bottom sheet; daySheetStatusListener scrolls it to the current day
     * once it begins animating in.
     */
    private void showDaySelector()
    {
        if(dayModules == null)
        {
            dayModules = createDayModules();
        }
        else
        {
            updateDayModules();
        }

        new BottomSheet.Builder(getActivity())
                .layoutStatusChangeListener(daySheetStatusListener)
                .modules(dayModules)
                .title(LocalizedText.getResourceText(StringResources.epg_day_selector_title))
                .showClose(true)
                .show();
    }

    private void openFilter()
    {
        filterController.showMainMenu();
    }

    /**
     * Shows the message in the in-layout snackbar with the error colour for the default
     * floating-message time from the control metadata.
     */
    private void showErrorMessage(String message)
    {
        snackBar.setMessage(message);
        snackBar.setBackgroundColor(SessionApplication.getAppContext().getColor(ColorIds.error));
        snackBar.show(ServiceLocator.serviceRegistry.getControlMetadata().getDefaultFloatingMessageTime());
    }

    /**
     * Hides the toolbar actions and the day label, shows the search field with a back navigation
     * icon and focuses it with the keyboard open; cast visibility is saved first because it is
     * hidden here.
     */
    private void enterSearchMode()
    {
        castVisible = menuCast.isVisible();

        menuSwitchMode.setVisible(false);
        menuSearch.setVisible(false);
        menuCast.setVisible(false);

        if(menuFilter != null)
            menuFilter.setVisible(false);

        linearLayoutDay.setVisibility(View.GONE);
        layoutSearch.setVisibility(View.VISIBLE);

        toolbar.setNavigationIcon(DrawableIds.ic_back);
        toolbar.setNavigationOnClickListener(view -> onSearchCloseClicked(view));

        editTextSearch.requestFocus();
        AppUtils.showKeyboard(editTextSearch);
    }

    /**
     * Restores the toolbar items and the day label. Clearing the text fires searchTextWatcher when
     * a query was set, which removes the channel-name filter from grid and list.
     */
    private void exitSearchMode()
    {
        menuSwitchMode.setVisible(true);
        menuSearch.setVisible(true);
        menuCast.setVisible(castVisible);

        if(menuFilter != null)
            menuFilter.setVisible(true);

        linearLayoutDay.setVisibility(View.VISIBLE);
        layoutSearch.setVisibility(View.GONE);

        toolbar.setNavigationIcon(null);

        editTextSearch.setText("");
        AppUtils.hideKeyboard(editTextSearch);
    }

    /**
     * Builds one selectable tag per day the grid covers, starting at server today. Each tag's
     * value is its day index, which onDaySelected uses directly as the new offset. The tag at
     * dayOffset starts selected, and every tag but the last shows an indicator.
     */
    private List<Module<?>> createDayModules()
    {
        List modules = new ArrayList();

        Calendar today = AppUtils.getServerCalendar();

        for(int i = 0; i < epgView.getAttributes().getDayCount(); i++)
        {
            boolean isActive = i == dayOffset;
            String text = AppUtils.formatEpgDate(today.getTime());

            modules.add(new FilterTagModule(text, i, isActive, 1, daySelectionListener)
                    .setShowIndicator(i != epgView.getAttributes().getDayCount() - 1));

            today.add(Calendar.DAY_OF_YEAR, 1);
        }


        return modules;
    }

    /**
     * Must run before any other view setup in onCreateView, since every later step dereferences
     * these fields; textViewEmptyTitle is looked up inside searchEmptyView, so that view must be
     * bound first.
     */
    private void bindViews(View mainV)
    {
        epgView = mainV.findViewById(ViewIds.epgView);
        viewClickInterceptor = mainV.findViewById(ViewIds.viewClickInterceptor);
        layoutList = mainV.findViewById(ViewIds.layoutList);
        moduleViewList = mainV.findViewById(ViewIds.moduleViewList);
        moduleViewSelector = mainV.findViewById(ViewIds.moduleViewSelector);
        tabLayoutList = mainV.findViewById(ViewIds.tabLayoutList);
        buttonOnNow = mainV.findViewById(ViewIds.buttonOnNow);
        textViewEmpty = mainV.findViewById(ViewIds.textViewEmpty);
        buttonEmpty = mainV.findViewById(ViewIds.buttonEmpty);
        textViewDay = mainV.findViewById(ViewIds.textViewDay);
        linearLayoutDay = mainV.findViewById(ViewIds.linearLayoutDay);
        layoutSearch = mainV.findViewById(ViewIds.layoutSearch);
        searchEmptyView = mainV.findViewById(ViewIds.linearLayoutSearchEmptyView);
        editTextSearch = mainV.findViewById(ViewIds.editTextSearch);
        imageViewActionIcon = mainV.findViewById(ViewIds.imageViewActionIcon);
        textViewEmptyTitle = searchEmptyView.findViewById(ViewIds.textViewEmptyTitle);
        snackBar = mainV.findViewById(ViewIds.inLayoutSnackBar);
        toolbar = mainV.findViewById(ViewIds.toolbar);
        viewLeftShadow = mainV.findViewById(ViewIds.viewLeftShadow);
    }

    // EPG mode 0 is the grid, 1 the list by time and 2 the list by channel
    private boolean isGridMode()
    {
        return Settings.getEpgMode() == 0;
    }

    private void onSearchCloseClicked(View view)
    {
        exitSearchMode();
    }

    /**
     * Without a query the grid simply gets the adapter; with a retained query the full search path
     * runs so grid, list and icon all reflect it.
     */
    private void refreshEpgData()
    {
        if(TextUtils.isEmpty(searchQuery))
        {
            epgView.setDataSource(channelAdapter);
        }
        else
        {
            onSearchChanged();
        }
    }

    private void onRetryClicked(View view)
    {
        epgView.reload();
    }

    private void onDayLayoutClicked(View view)
    {
        showDaySelector();
    }

    /**
     * The sheet is closed on every pick, even an unchanged one. On a change the grid keeps the
     * same time of day: it takes the time at its centre and shifts it by the day difference.
     * Example: centre at 20:00 on offset 0, pick offset 2, scroll to 20:00 two days later. The
     * list gets the new offset and is rebuilt when visible.
     */
    private void onDaySelected(Integer value, boolean checked)
    {
        BottomSheet.tryToClose(getActivity());

        // The picked module value is the new offset. Nothing changes if
        // that equals the current one.
        int currentOffset = value;
        int prevOffset = dayOffset;

        if(prevOffset != currentOffset)
        {
            dayOffset = currentOffset;
            updateDayText();

            if(listController != null) listController.setDayOffset(dayOffset);

            long currentMillis = epgView.getCenterCurrentMillis();
            long newMillis = currentMillis + (dayOffset - prevOffset) * DateUtils.DAY_IN_MILLIS;
            epgView.scrollToTimeCentered(newMillis);

            if(!isGridMode()) listController.init(true);
        }
    }

    /**
     * A non-empty field means the icon shows clear, so a tap leaves search mode; with an empty
     * field the tap does nothing.
     */
    private void onSearchActionClicked(View view)
    {
        if(!TextUtils.isEmpty(editTextSearch.getText()))
        {
            // close icon
            exitSearchMode();
        }
    }

    private void openBill(HuaweiPlayBill bill)
    {
        Navigator.openPlayBillWithMode(getContext(), bill, true);
    }

    /**
     * Centres the grid on the current clock time moved forward by dayOffset whole days, e.g.
     * offset 1 centres on this time tomorrow.
     */
    private void scrollToNow()
    {
        epgView.scrollToTimeCentered(Clock.getInstance().currentTimeMillis() + TimeUnit.DAYS.toMillis(dayOffset));
    }

    public static EpgFragment newInstance() {
        return new EpgFragment();
    }

    /**
     * Maps tab position 0 to stored mode 1 (by time) and 1 to mode 2 (by channel), reusing the
     * controller when it already has the matching type. The reload decision is computed before the
     * new filter and day are set, because needsListReload compares against the controller's old
     * values and would report no change afterwards. The shared views, adapters, filter with the
     * current search text and day are then handed over before init.
     */
    private void setupController(int mode, boolean forceReload)
    {
        if(listController != null)
        {
            listController.stopRefresh();
        }

        if(mode == 0) // time
        {
            Settings.setEpgMode(1);
            if(!(listController instanceof EpgListByTimeController))
            {
                listController = new EpgListByTimeController();
            }
        }
        else if(mode == 1) // channel
        {
            Settings.setEpgMode(2);
            if(!(listController instanceof EpgListByChannelController))
            {
                listController = new EpgListByChannelController();
            }
        }

        EpgFilter filter = filterController.getFilter();
        boolean reload = forceReload || needsListReload();

        listController.setModuleViewList(moduleViewList);
        listController.setModuleAdapterList(moduleAdapterList);
        listController.setModuleViewSelector(moduleViewSelector);
        listController.setModuleAdapterSelector(moduleAdapterSelector);
        listController.setSearchEmptyView(searchEmptyView);
        listController.setChannelFilter(filter.toChannelFilterData().setChannelNameQuery(editTextSearch.getText().toString()));
        listController.setDayOffset(dayOffset);
        listController.setOnNowButton(buttonOnNow, daySelectionListener);
        listController.init(reload);
    }

    /**
     * Persists the filter, then combines it with the current search text so the channel-name query
     * is not lost, and passes the result to both grid adapter and list controller; only the
     * visible one reloads.
     */
    @Override
    public void onFilterChanged(EpgFilter filter) {
        Settings.setEpgFilter(filter);

        ChannelFilterData channelFilterData = filter.toChannelFilterData().setChannelNameQuery(editTextSearch.getText().toString());

        channelAdapter.setFilterData(channelFilterData);

        if(isGridMode())
        {
            epgView.setDataSource(channelAdapter);
        }

        if(listController != null)
        {
            listController.setChannelFilter(channelFilterData);
            if(!isGridMode()) listController.init(true);
        }
    }

    /**
     * Layout listeners are notified only after a load has finished and while the fragment still
     * has a view.
     */
    @Override
    public boolean shouldNotifyOnLayout() {
        return loaded && getView() != null;
    }

    /**
     * An empty favourites list is reported through the snackbar rather than the empty-state text,
     * so the retry button and error text are hidden.
     */
    @Override
    public void showFavoritesEmpty()
    {
        buttonEmpty.setVisibility(View.GONE);
        textViewEmpty.setVisibility(View.GONE);
        viewLeftShadow.setVisibility(View.GONE);
        showErrorMessage(LocalizedText.getResourceText(StringResources.epg_no_favorites_message));
    }

    /**
     * Clears the selected programme in both the grid adapter and the list controller; only the
     * visible mode is redrawn.
     */
    public void resetSelection()
    {
        if(channelAdapter != null)
        {
            channelAdapter.clearSelection();

            if(isGridMode()) channelAdapter.notifyDataChanged();
        }

        if(listController != null)
        {
            listController.resetSelectedProgram();

            if(!isGridMode()) listController.forceRefresh();
        }
    }

    /**
     * Applies any saved scroll unless onLoadStarted marked it stale, then waits for the next
     * layout pass. Whether a scroll was present is captured before discarding, so the small
     * horizontal nudge after layout follows any saved position, applied or dropped. The global
     * layout listener removes itself so it runs once per load, then notifies layout listeners.
     */
    @Override
    public void onLoadFinished()
    {
        boolean didSetRestore = restoredScroll != null;

        if(discardRestoredScroll)
        {
            restoredScroll = null;
            discardRestoredScroll = false;
        }

        if(restoredScroll != null)
        {
            epgView.setRestoredScroll(restoredScroll);
            restoredScroll = null;
        }

        loaded = true;

        epgView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                epgView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                if(didSetRestore)
                {
                    epgView.post(() -> {
                        // Rounds the converted one-dp distance up to whole pixels, so a fractional
                        // value such as 2.6 becomes 3 and the scroll is never zero.
                        int dx = (int) Math.ceil(AppUtils.dpToPx(1));
                        epgView.getRecyclerView().smoothScrollBy(dx, 0);
                    });
                }

                layoutNotifier.notifyIfLaidOut(getView(), EpgFragment.this);
            }
        });

    }

    /**
     * A saved scroll is discarded when the user has dragged the grid since the last resume, as the
     * current position then takes precedence.
     */
    @Override
    public void onLoadStarted()
    {
        discardRestoredScroll = restoredScroll != null && !untouchedSinceResume;
    }

    @Override
    public void addLayoutListener(LayoutAwareView.LayoutListener layoutListener) {
        layoutNotifier.addListener(layoutListener);
    }

    /**
     * Hides both empty states and shows the left shadow, which the empty states hide.
     */
    @Override
    public void showContent() {
        buttonEmpty.setVisibility(View.GONE);
        textViewEmpty.setVisibility(View.GONE);
        searchEmptyView.setVisibility(View.GONE);

        viewLeftShadow.setVisibility(View.VISIBLE);
    }

    /**
     * When disabled, the click interceptor view is shown over the content and the mode switch is
     * disabled; either may be absent before the view exists.
     */
    @Override
    public void onStateChanged(boolean enabled)
    {
        if(viewClickInterceptor != null)
        {
            viewClickInterceptor.setVisibility(enabled ? View.GONE : View.VISIBLE);
        }

        if(menuSwitchMode != null) menuSwitchMode.setEnabled(enabled);
    }

    @Override
    public String getFooter() {
        return "epg";
    }

    /**
     * Back is consumed only through the filter controller's result, which closes its sheet when
     * open.
     */
    @Override
    public boolean onBackPressed() {
        return filterController.closeSheetIfOpen();
    }

    /**
     * The null checks keep the controller, adapters and filter of a retained instance instead of
     * replacing them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if(filterController == null)
        {
            filterController = new EpgFilterController(this);
            filterController.setActivity(getActivity());
        }

        EpgFilter filter = filterController.getFilter();

        if(channelAdapter == null)
        {
            channelAdapter = new EpgChannelAdapter(epgView, filter.toChannelFilterData(), this, this);
        }

        layoutNotifier = new LayoutNotifier();

        if(moduleAdapterList == null) moduleAdapterList = new ModuleAdapter();
        if(moduleAdapterSelector == null) moduleAdapterSelector = new ModuleAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Retaining the instance keeps all fields across configuration changes, which the null
        // checks in onCreate and the restored searchQuery and dayOffset depend on.
        setRetainInstance(true);

        View mainV = inflater.inflate(LayoutIds.fragment_epg, container, false);

        bindViews(mainV);

        moduleViewList.setAdapter(moduleAdapterList);
        moduleViewSelector.setAdapter(moduleAdapterSelector);

        // A retained controller still points at the previous view's list views, so it is rebound
        // to the newly inflated ones.
        if(listController != null)
        {
            listController.setModuleViewList(moduleViewList);
            listController.setModuleViewSelector(moduleViewSelector);
            listController.setSearchEmptyView(searchEmptyView);
        }

        setupTabs();

        // The data source is attached 200 ms later, after the rest of the setup in this method has
        // configured the grid attributes.
        epgView.postDelayed(() -> refreshEpgData(), 200);

        boolean isTablet = AppUtils.isTablet();

        // Grid data starts 30 minutes before now; tablets use 30-minute slots with 10 preloaded
        // pages, phones 15-minute slots with 20.
        long fetchStart = Clock.getInstance().currentTimeMillis() - DateUtils.MINUTE_IN_MILLIS * 30;

        epgView.getAttributes().setStartTime(fetchStart);
        epgView.getAttributes().setTimeSlotMinutes(isTablet ? 30 : 15);
        epgView.getAttributes().setPreloadCount(isTablet ? 10 : 20);
        epgView.getAttributes().setUpdateFetchInterval(ServiceLocator.serviceRegistry.getControlMetadata().getEpgUpdateFetchInterval());
        epgView.getAttributes().setFetchChannelCount(ServiceLocator.serviceRegistry.getControlMetadata().getEpgFetchChannelCount());
        epgView.getAttributes().setCurrentTime(Clock.getInstance().currentTimeMillis());
        epgView.getAttributes().setEntryHeight(epgView.getContext().getResources().getDimensionPixelOffset(DimenResources.epg_entry_height));
        epgView.getRecyclerView().addOnScrollListener(epgScrollListener);

        // Page size is read only after the grid attributes have been set, so the adapter pages
        // match the grid.
        channelAdapter.setPageSize(epgView.getAttributes().getPageSize());

        textViewEmpty.setText(LocalizedText.getResourceText(StringResources.generic_error_screen_text));

        buttonEmpty.setText(LocalizedText.getResourceText(StringResources.common_try_again));
        buttonEmpty.setOnClickListener(view -> onRetryClicked(view));

        linearLayoutDay.setOnClickListener(view -> onDayLayoutClicked(view));

        updateDayText();

        // Scrolling the grid across a day boundary updates dayOffset and the day label, keeping
        // the day selector in step with the grid.
        epgView.addOnDayChangeListener(new DayChangeListener(epgView) {
            @Override
            public void onDayChange(int offset) {
                dayOffset = offset;
                updateDayText();
            }
        });

        // Created here and not in onCreate so a recreated view gets a listener bound to the
        // current fragment; it is also handed to a retained controller for its on-now button.
        daySelectionListener = (value, checked) -> onDaySelected(value, checked);

        if(listController != null) listController.setOnNowButton(buttonOnNow, daySelectionListener);

        setupToolbar();

        editTextSearch.setHint(LocalizedText.getResourceText(StringResources.search_channels_field_placeholder));
        editTextSearch.setText(searchQuery);
        editTextSearch.addTextChangedListener(searchTextWatcher);

        imageViewActionIcon.setOnClickListener(view -> onSearchActionClicked(view));

        ((TextView) searchEmptyView.findViewById(ViewIds.textViewEmptyBody)).setText(LocalizedText.getResourceText(StringResources.no_content_description_search_channels));
        textViewEmptyTitle.setText(LocalizedText.getFormattedResource(StringResources.no_content_title_search_channels, KeyValue.ofSingle("query", searchQuery)));

        updateSearchIcon();

        // A retained non-empty query reopens search mode; otherwise the normal toolbar is
        // restored, using the cast visibility recorded in setupToolbar.
        if(TextUtils.isEmpty(searchQuery))
        {
            exitSearchMode();
        }
        else
        {
            enterSearchMode();
        }

        // A forced reload is requested only when the filter controller reports valid channel
        // numbers; otherwise the grid is not given its data source here.
        refreshContent(filterController.channelNumbersValid());

        moduleViewList.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy)
            {
                super.onScrolled(rv, dx, dy);

                if(listController != null)
                {
                    listController.moduleViewListScrolled(rv, dx, dy);
                }
            }
        });

        return mainV;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // The scroll listener added in onCreateView would otherwise stay on the view; the
        // recreated view adds a new one.
        moduleViewList.clearOnScrollListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == ViewIds.menuFilter)
        {
            openFilter();
            return true;
        }
        else if(item.getItemId() == ViewIds.menuSwitchMode)
        {
            // From grid mode (0) this switches to the list kind of the selected tab, 1 for by time
            // and 2 for by channel; from either list mode it returns to the grid.
            Settings.setEpgMode(Settings.getEpgMode() == 0 ? tabByTime.isSelected() ? 1 : 2 : 0);
            updateSwitchModeItem();
            refreshContent(true);
            return true;
        }
        else if(item.getItemId() == ViewIds.menuSearch)
        {
            enterSearchMode();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Marks the grid untouched; the next drag in epgScrollListener clears the flag.
        untouchedSinceResume = true;
    }

    /**
     * Receivers are registered here and unregistered in onStop, so they only act while the
     * fragment is started. A list that is visible also resumes its periodic refresh and refreshes
     * at once.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        LocalBroadcastManager.getInstance(SessionApplication.getAppContext())
                .registerReceiver(cacheInvalidatedReceiver, new IntentFilter("broadcast.epg.cache.invalidated"));

        LocalBroadcastManager.getInstance(SessionApplication.getAppContext())
                .registerReceiver(pvrQueryFinishedReceiver, new IntentFilter("broadcast.query.pvr.finished"));

        if(listController != null && !isGridMode())
        {
            listController.startRefresh();
            listController.forceRefresh();
        }
    }

    /**
     * Saves the state of whichever mode is visible before the receivers are removed: the grid
     * scroll position, or the list state, its stopped refresh and the by-time controller's pause.
     */
    @Override
    public void onStop()
    {
        if(isGridMode())
        {
            restoredScroll = epgView.getScroll();
        }
        else
        {
            if(listController != null)
            {
                listController.saveState();

                listController.stopRefresh();

                if(listController instanceof EpgListByTimeController)
                {
                    ((EpgListByTimeController) listController).onPause();
                }
            }
        }

        LocalBroadcastManager.getInstance(SessionApplication.getAppContext())
                .unregisterReceiver(cacheInvalidatedReceiver);

        LocalBroadcastManager.getInstance(SessionApplication.getAppContext())
                .unregisterReceiver(pvrQueryFinishedReceiver);

        super.onStop();
    }

    /**
     * When the host has pending navigation arguments, the program selected in the visible mode is
     * opened after a short delay; null selections are ignored by openBillDelayed.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        if(((NavigationHost) getActivity()).getNavigationManager().getPendingArguments() != null)
        {
            openBillDelayed(isGridMode() ? channelAdapter.getSelectedProgram() : listController.getSelectedProgram());
        }
    }

    @Override
    public void removeLayoutListener(LayoutAwareView.LayoutListener layoutListener) {
        layoutNotifier.removeListener(layoutListener);
    }

    /**
     * Without a query the generic error with its retry button is shown; with a query the
     * search-specific empty view is shown instead. The left shadow is hidden in both cases.
     */
    @Override
    public void showEmpty() {
        if(TextUtils.isEmpty(searchQuery))
        {
            buttonEmpty.setVisibility(View.VISIBLE);
            textViewEmpty.setVisibility(View.VISIBLE);
            searchEmptyView.setVisibility(View.GONE);

            viewLeftShadow.setVisibility(View.GONE);
        }
        else
        {
            buttonEmpty.setVisibility(View.GONE);
            textViewEmpty.setVisibility(View.GONE);
            searchEmptyView.setVisibility(View.VISIBLE);

            viewLeftShadow.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the EPG screen for menu items whose screen reference matches the EPG navigation
     * action name.
     */
    public static class EpgFragmentFactory implements ViewBuilderRegistry.FragmentBuilder<VodasMenuItem> {

        @Override
        public Fragment buildFragment(VodasMenuItem menuItem) {
            return EpgFragment.newInstance();
        }

        @Override
        public boolean canBuild(VodasMenuItem menuItem) {
            return NavigationAction.EPG.equalsName(menuItem.getScreenHref());
        }
    }

}
