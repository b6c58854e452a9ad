/*
 * Drives an EPG screen made of a channel/program list and an hour selector carousel, with
 * subclasses supplying the selector size, program loading and the reaction to an hour change. The
 * owner wires the adapters, views, filter and empty view through the setters, then calls init,
 * which attaches the adapters and either clears them and queues a ChannelLoadingModule or restores
 * the saved scroll positions. The loader fetches channels on a background task, caches them on the
 * filter and hands them to onChannelsLoaded. Meanwhile refreshRunnable fires on interval
 * boundaries, redraws both adapters and calls onHourChanged when the truncated server hour moves.
 */
package de.meldalio.entertaintv.smartphone.components.epg;

import app.ui.holder.DeviceHolder;

import app.core.ServiceLocator;

import android.content.res.Resources;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.model.ChannelType;
import de.meldalio.entertaintv.services.model.epg.EpgSourceFilter;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.smartphone.components.FloatingActionButton;
import de.meldalio.entertaintv.smartphone.model.ChannelFilterData;
import de.meldalio.entertaintv.smartphone.model.EpgFilter;
import de.meldalio.entertaintv.smartphone.modules.modules.loaders.ModuleLoader;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ChannelHelper;

import app.core3.Callback;
import app.core3.SessionApplication;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.threading.BackgroundTask;
import hu.sydator.commons.widgets.modular.ModuleView;
import hu.sydator.commons.widgets.modular.Module;

import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import module.adapter.ModuleAdapter;

import app.modules.FilterTagModule;

import app.epg.ProgramItem;

import app.lanes.CarouselModule;

/**
 * Contains a list of channels with programs.
 */
public abstract class EpgListController {
   protected ModuleAdapter moduleAdapterList;
   protected ModuleAdapter moduleAdapterSelector;
   protected ModuleView moduleViewList;
   protected ModuleView moduleViewSelector;
   protected ChannelFilterData channelFilter;

   protected View searchEmptyView;

   /**
    * Hour index used by init to restore the selector. At -1, calculateSelectorScroll gives
    * -itemWidth - width/2 + itemWidth/2, which is negative and clamps to 0.
    */
   protected int selectedPage = -1;

   // True if no channel filter is set or the filter's source is OTT
   protected boolean isOtt;

   /**
    * The first init always clears the adapters and loads channels; later calls with reset false
    * only restore scroll.
    */
   protected boolean isInitialized;

   protected List<HuaweiChannel> channels;

   /**
    * Non-null while a loader is pending in the list adapter; onChannelsLoaded clears it once the
    * load finishes.
    */
   protected ChannelLoadingModule channelLoadingModule;

   /**
    * The CarouselModule for the selector.
    */
   protected CarouselModule selectorCarouselModule;

   /**
    * The no-argument Handler binds to the constructing thread's Looper, so the controller must be
    * created on a thread that has one; refreshRunnable then runs on that thread.
    */
   protected Handler refreshHandler = new Handler();

   /**
    * List scroll captured by saveState and reapplied in init when the adapters are not reset.
    */
   protected int scroll;
   protected int dayOffset;
   /**
    * Set by startRefresh and cleared by stopRefresh; refreshRunnable only re-posts itself while
    * this is true.
    */
   protected boolean refresh;
   /**
    * Query in effect at the last completed load; the loader compares it with the filter's current
    * query to decide whether to reload.
    */
   protected String lastSearchQuery;

   /**
    * Starts at 0, so the first onRefresh always sees a new hour and calls onHourChanged.
    */
   protected long lastCheckedHourTimestamp;

   protected FloatingActionButton buttonOnNow;
   protected FilterTagModule.SelectionListener<Integer> daySelectedListener;

   protected Runnable refreshRunnable = new Runnable() {
      @Override
      public void run() {
         if (refresh && moduleAdapterList != null) {
            onRefresh(false);
            // The re-post sits inside the check, so the chain ends once refresh is false or no
            // list adapter is set.
            refreshHandler.postDelayed(this, getNextUpdateDelay());
         }
      }
   };

   protected long refreshInterval;

   /**
    * The selected timestamp
    */
   protected long selectedTimestamp;

   public EpgListController() {
      // The interval comes from control metadata in seconds. It must be non-zero, because
      // getNextUpdateDelay uses it as a modulus.
      refreshInterval = TimeUnit.SECONDS.toMillis(ServiceLocator.serviceRegistry.getControlMetadata().getEpgUpdateFetchInterval());
   }

   /**
    * Server time truncated to the hour; onRefresh compares its millis to detect an hour change.
    */
   protected static Calendar getHourCalendar() {
      return AppUtils.truncateToHour(AppUtils.getServerCalendar());
   }

   protected void addInitialModules() {
      // Removing the pending loader first keeps at most one loader in the list when channels are
      // reloaded.
      if (channelLoadingModule != null) {
         moduleAdapterList.removeModule(channelLoadingModule);
      }

      channelLoadingModule = new ChannelLoadingModule(channelFilter, this::onChannelsLoaded, lastSearchQuery);
      moduleAdapterList.addModule(channelLoadingModule);
   }

   /**
    * Centres the given hour's item on screen, clamped to [0, count * itemWidth]. With itemWidth
    * 100, screen width 1080 and hour 10, it gives 1000 - 540 + 50 = 510.
    */
   protected int calculateSelectorScroll(int hour) {
      Resources resources = SessionApplication.getAppContext().getResources();
      final float itemWidth = getSelectorItemWidth();
      final float visibleRange = resources.getDisplayMetrics().widthPixels;
      final float maxScroll = getSelectorCount() * itemWidth;
      final float newScroll = hour * itemWidth;

      float scroll = newScroll - visibleRange / 2.0F + itemWidth / 2.0F;
      scroll = Math.max(0.0F, scroll);
      scroll = Math.min(maxScroll, scroll);

      return (int) scroll;
   }

   /**
    * Does nothing until both views are set, since onRefresh touches both adapters.
    */
   public void forceRefresh() {
      if (moduleViewList != null && moduleViewSelector != null) {
         onRefresh(true);
      }
   }

   public ChannelFilterData getChannelFilter() {
      return channelFilter;
   }

   public int getDayOffset() {
      return dayOffset;
   }

   protected abstract int getSelectorCount();

   protected abstract int getSelectorItemWidth();

   /**
    * Aligns ticks to multiples of the interval since the epoch. With an interval of 60000 and now
    * % 60000 = 15000, the delay is 45000; exactly on a boundary, it is a full interval.
    */
   protected long getNextUpdateDelay() {
      final long now = System.currentTimeMillis();
      return refreshInterval - now % refreshInterval;
   }

   /**
    * Returns the program of the first ProgramItem in the list that is selected, or null if there
    * is none or no adapter.
    */
   public HuaweiPlayBill getSelectedProgram() {
      if (moduleAdapterList != null) {
         for (Module<?> module : moduleAdapterList) {
            if (module instanceof ProgramItem) {
               ProgramItem programItem = (ProgramItem) module;
               if (programItem.isSelected()) {
                  return programItem.getProgram();
               }
            }
         }
      }

      return null;
   }

   protected void hideOnNowButton() {
      if (buttonOnNow == null) {
         return;
      }

      buttonOnNow.close();
   }

   /**
    * The list and selector views and adapters must already be set. On the restore path,
    * selectorCarouselModule must also be non-null.
    */
   public void init(boolean reset) {
      moduleViewList.setAdapter(moduleAdapterList);
      moduleViewSelector.setAdapter(moduleAdapterSelector);

      if (reset || !isInitialized) {
         moduleAdapterList.clearModules();
         moduleAdapterSelector.clearModules();

         addInitialModules();
      } else {
         moduleViewList.setScroll(scroll);
         // The selector position is not saved; it is recomputed from selectedPage.
         selectorCarouselModule.setScroll(calculateSelectorScroll(selectedPage));
      }

      moduleViewSelector.setItemAnimator(null);
      moduleViewList.setItemAnimator(null);

      isInitialized = true;
      // Restarting here replaces any earlier refresh chain, so the first tick comes at the next
      // interval boundary.
      startRefresh();
   }

   protected abstract void loadPrograms();

   protected abstract void onHourChanged(boolean force);

   public void moduleViewListScrolled(RecyclerView recyclerView, int dx, int dy) {
   }

   /**
    * Callback from ChannelLoadingModule.onSuccess. searchEmptyView must be set by then; it is
    * shown only when the loaded collection is empty.
    */
   protected void onChannelsLoaded(List<HuaweiChannel> channels) {
      this.channels = channels;

      lastSearchQuery = channelFilter != null ? channelFilter.getChannelNameQuery() : null;

      // Clearing the reference stops the next addInitialModules from removing a loader that has
      // already removed itself.
      channelLoadingModule = null;

      if (AppUtils.isEmptyCollection(channels)) {
         searchEmptyView.setVisibility(View.VISIBLE);
      } else {
         searchEmptyView.setVisibility(View.GONE);
      }
   }

   protected void onNowButtonClick() {
      // Only acts when another day is shown; it asks the listener to switch to day offset 0.
      if (daySelectedListener != null && dayOffset != 0) {
         daySelectedListener.onSelectionChanged(0, true);
      }
   }

   protected void onRefresh(boolean force) {
      moduleAdapterList.notifyDataSetChanged();
      moduleAdapterSelector.notifyDataSetChanged();

      // Check if the hour changed
      long currentHourTimestamp = getHourCalendar().getTimeInMillis();

      // A forced refresh calls onHourChanged even within the same hour; the stored hour is updated
      // either way.
      if (force || currentHourTimestamp != lastCheckedHourTimestamp) {
         onHourChanged(force);
      }

      lastCheckedHourTimestamp = currentHourTimestamp;
   }

   public void resetSelectedProgram() {
      if (moduleAdapterList != null) {
         for (Module<?> module : moduleAdapterList) {
            if (module instanceof ProgramItem) {
               ((ProgramItem) module).setSelected(false);
            }
         }
      }
   }

   /**
    * Only the list scroll is saved; init rebuilds the selector scroll from selectedPage.
    */
   public void saveState() {
      if (moduleViewList != null && moduleAdapterList != null && selectorCarouselModule != null) {
         scroll = moduleViewList.getScroll();
      }
   }

   /**
    * Sets the channel filter data. It is used to load the data of the channels.
    *
    * @param channelFilter the data object
    */
   public void setChannelFilter(ChannelFilterData channelFilter) {
      this.channelFilter = channelFilter;
      // A null filter counts as OTT.
      isOtt = channelFilter == null || channelFilter.getSourceFilter().getChannelType() == ChannelType.OTT;
   }

   public void setChannelNameQuery(String query) {
      if (channelFilter != null) {
         channelFilter.setChannelNameQuery(query);
      }
   }

   public void setDayOffset(int dayOffset) {
      this.dayOffset = dayOffset;
   }

   public void setModuleAdapterList(ModuleAdapter moduleAdapter) {
      moduleAdapterList = moduleAdapter;
   }

   public void setModuleAdapterSelector(ModuleAdapter moduleAdapter) {
      moduleAdapterSelector = moduleAdapter;
   }

   public void setModuleViewList(ModuleView moduleView) {
      moduleViewList = moduleView;
   }

   public void setModuleViewSelector(ModuleView moduleView) {
      moduleViewSelector = moduleView;
   }

   public void setOnNowButton(FloatingActionButton button, FilterTagModule.SelectionListener<Integer> daySelectedListener) {
      this.buttonOnNow = button;
      this.daySelectedListener = daySelectedListener;

      button.setOnClickListener(v -> onNowButtonClick());
   }

   public void setSearchEmptyView(View searchEmptyView) {
      this.searchEmptyView = searchEmptyView;
   }

   abstract public void updateOnNowButtonVisibility();

   protected void showOnNowButton() {
      if (buttonOnNow == null) {
         return;
      }

      buttonOnNow.open();
   }

   /**
    * Removing pending callbacks first means repeated calls never run two refresh chains.
    */
   public void startRefresh() {
      refresh = true;
      refreshHandler.removeCallbacks(refreshRunnable);
      refreshHandler.postDelayed(refreshRunnable, getNextUpdateDelay());
   }

   public void stopRefresh() {
      refresh = false;
      refreshHandler.removeCallbacks(refreshRunnable);
   }

   protected abstract void addSelectorModules();

   /**
    * List module that loads the channels for a filter off the UI thread, then delivers them
    * through the callback on success.
    */
   protected static class ChannelLoadingModule extends ModuleLoader {

      ChannelFilterData channelFilter;
      Callback<List<HuaweiChannel>> callback;
      String lastQuery;

      public ChannelLoadingModule(ChannelFilterData channelFilter, Callback<List<HuaweiChannel>> callback, String lastQuery) {
         this.channelFilter = channelFilter;
         this.callback = callback;
         this.lastQuery = lastQuery;
      }

      /**
       * Builds the background task and starts it, returning it as the Cancellable.
       */
      @Override
      public Cancellable fetch(DeviceHolder deviceHolder) {
         return new BackgroundTask<Void, Void, Void>() {
            @Override
            public Void call(Void... params) {
               // These two service calls run on the background thread before any filtering.
               EntertainTvServices service = ServiceLocator.huaweiService;
               service.channel().ott().getAllChannelDynamic(false);
               service.channel().all().getFavorites(false);

               // With no filter, nothing more is fetched here; onSuccess falls back to the cached
               // OTT list.
               if (channelFilter != null) {
                  // Reload only if nothing is loaded yet or the search query changed
                  if (channelFilter.getChannels() == null || !Objects.equals(lastQuery, channelFilter.getChannelNameQuery())) {
                     EpgSourceFilter epgSourceFilter = channelFilter.getSourceFilter();
                     List<HuaweiChannel> filteredChannels = service.channel().all().getFilteredChannels(
                             epgSourceFilter.getChannelType(),
                             epgSourceFilter.getDeviceId(),
                             true,
                             channelFilter.getSortType(),
                             channelFilter.getFilterBy(),
                             channelFilter.getChannelNameQuery());

                     // The result is stored on the filter, so a later load with the same query
                     // reuses it without fetching again.
                     List<HuaweiChannel> channels = ChannelHelper.removeNonIptvChannels(filteredChannels, channelFilter.getSourceFilter());
                     channelFilter.setChannels(channels);
                  }
               }

               return null;
            }

            @Override
            public void onSuccess(Void data) {
               // The loader removes itself from the adapter before the callback runs.
               removeThisLoader();

               if (channelFilter != null && channelFilter.getChannels() != null) {
                  if (channelFilter.getChannels().size() == 0 && EpgFilter.Type.FAVORITES.equals(channelFilter.getFilterType())) {
                     callback.accept(channelFilter.getChannels());
                  } else {
                     callback.accept(channelFilter.getChannels());
                  }
               } else {
                  // No filter, or the filter still has no channels: the cached OTT channel list is
                  // used, with null passed as the source filter.
                  callback.accept(ChannelHelper.removeNonIptvChannels(ServiceLocator.huaweiService.channel().ott().getCachedChannelList(), null));
               }
            }
         }.executeAndReturn();
      }
   }
}
