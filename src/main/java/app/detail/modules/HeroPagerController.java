/*
 * Advances a snapping RecyclerView carousel to its next page on a timer that runs on the main
 * thread. attach stores the view and its adapter, hooks up the snap helper and posts the first
 * advance. Each run of autoScrollTask moves to the next page and wraps to 0 at the end.
 * Page-change and idle callbacks from the snap helper cancel and re-post the timer, so the
 * interval restarts after any move. Dragging cancels the timer, and detach stops it and unhooks
 * the snap helper.
 */
package app.detail.modules;

import app.services.ChannelConfig;

import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import logging.Logger;

import hu.sydator.commons.widgets.LoopedCirclePageIndicator;
import de.meldalio.entertaintv.smartphone.components.ObservablePagerSnapHelper;
import de.meldalio.entertaintv.smartphone.utils.DeviceFlags;

import java.util.concurrent.TimeUnit;

/**
 * Automatically scrolls the hero carousel to the next page at a fixed interval.
 */

public class HeroPagerController implements ObservablePagerSnapHelper.OnStateChangedListener {

  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable autoScrollTask = new Runnable() {
    @Override
    public void run() {
      // When the controller is detached or has fewer than two items, pending posts are cleared
      // instead of scrolling.
      if (!autoScrolling || carouselView == null || adapter
          == null || adapter.getItemCount() < 2) {
        handler.removeCallbacksAndMessages(null);
        return;
      }

      // With 3 items, page 2 wraps to 0.
      if (currentPage + 1 < adapter.getItemCount()) {
        currentPage += 1;
      } else {
        currentPage = 0;
      }

      carouselView.smoothScrollToPosition(currentPage);
    }
  };
  private final ObservablePagerSnapHelper snapHelper = new ObservablePagerSnapHelper(this);
  private long intervalMillis;
  private RecyclerView carouselView;
  private LoopedCirclePageIndicator pageIndicator;
  private int currentPage;
  private RecyclerView.Adapter adapter;
  private boolean autoScrolling;

  public HeroPagerController(ChannelConfig channelConfig) {
    // Seconds from the control metadata become milliseconds, and tablets wait twice as long, so 5
    // s becomes 10000 ms.
    intervalMillis = TimeUnit.SECONDS.toMillis(channelConfig.getControlMetadata().getHeroCarouselAutoSwitchTimeInterval());
    if (DeviceFlags.isTablet()) {
      intervalMillis *= 2;
    }
  }

  // Timer-related

  private void scheduleNext() {
    if (!autoScrolling || carouselView == null || adapter == null
        || adapter.getItemCount() <= 1) {
      return;
    }

    handler.postDelayed(autoScrollTask, intervalMillis);
  }

  private void cancelScheduled() {
    // Clears everything on this handler, which only ever receives autoScrollTask.
    handler.removeCallbacksAndMessages(null);
  }

  public void attach(RecyclerView carouselView) {
    Logger.debug("HeroPager", "Attached. Current position " + currentPage);
    this.carouselView = carouselView;
    // Detaching first drops any earlier view before the new one is attached.
    snapHelper.attachToRecyclerView(null);
    snapHelper.attachToRecyclerView(carouselView);
    // The adapter is read only here, so scheduling starts only if the view already has one.
    adapter = carouselView.getAdapter();
    autoScrolling = true;

    scheduleNext();
  }

  public void detach() {
    Logger.debug("HeroPager", "Detached");
    autoScrolling = false;
    snapHelper.attachToRecyclerView(null);
    cancelScheduled();
  }

  public int getCurrentPage() {
    return currentPage;
  }

  public void setCurrentPage(int currentPage) {
    this.currentPage = currentPage;

    // Updates only the position; the timer is not reset.
    snapHelper.setSnapPosition(currentPage);
  }

  // Position-related

  public void setPageIndicator(LoopedCirclePageIndicator indicator) {
    this.pageIndicator = indicator;
  }

  @Override
  public void onPageChanged(int page) {
    // setPageIndicator has to be called before the first page change arrives.
    pageIndicator.setCurrentItem(page);
    this.currentPage = page;

    cancelScheduled();
    scheduleNext();
  }

  @Override
  public void onScrollStateChanged(int newState) {
    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
      cancelScheduled();
    } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
      cancelScheduled();
      scheduleNext();
    }
  }

}
