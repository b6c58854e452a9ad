/*
 * Draws two floating time labels over a scrollable programme grid, one for the current time and
 * one at 20 h 15 min past the start of the selected day, and keeps them placed as the grid
 * scrolls. Each label's x is its grid position minus the horizontal scroll, clamped to the view. A
 * label pushed to either edge switches to an arrow background. Setup is lazy: setDataSource or the
 * first scroll event runs initValues, which finds the label views, builds the hide window and
 * starts a one-minute timer. The timer and the day-change callback keep both positions current,
 * and the timer keeps running until the view is detached.
 */
package de.meldalio.entertaintv.smartphone.components;

import androidx.core.math.MathUtils;
import time.Clock;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import app.resources.DrawableIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.epg.DayChangeListener;
import hu.sydator.commons.widgets.epg.EpgAdapter;
import hu.sydator.commons.widgets.epg.EpgView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import epg.BoundedItem;

public class TimeShortcutEpgView extends EpgView {

    /**
     * 20 h 15 min is 72,900,000 ms. It is added to getTimelineStart() plus dayOffset whole days to place the
     * prime time shortcut.
     */
    private static final long PRIME_TIME_OFFSET = TimeUnit.HOURS.toMillis(20) + TimeUnit.MINUTES.toMillis(15);
    private static final float ELEVATION_OFFSET = AppUtils.dpToPx(10f);

    /**
     * Set by updateNowShortcut, and true only while the now label sits inside the grid area,
     * neither pinned right nor tucked behind the channel column. The minute timer reads it to
     * choose between scrolling the grid and redrawing it.
     */
    private boolean isHairlineInViewport = true;
    private boolean updateOnIdle;
    /**
     * Grid x of the current-time hairline, taken from the first hairline item's left bound.
     * Integer.MIN_VALUE marks it as not yet computed, and onScrolled checks for that value.
     */
    private int currentTimeX = Integer.MIN_VALUE;
    /**
     * Grid x of the prime-time point. It stays Integer.MIN_VALUE until updatePrimeTimeX runs.
     */
    private int primeTimeX = Integer.MIN_VALUE;
    /**
     * Days after the timeline start that the grid shows, as reported by onDayChange. 0 is the only
     * day on which the prime-time label can be hidden.
     */
    private int dayOffset;
    /**
     * Scroll kept by setRestoredScroll while no layout manager exists. setDataSource applies it
     * once and then clears it.
     */
    private Point restoredScroll;
    /**
     * Makes onScrolled run initValues only once, though setDataSource calls initValues regardless.
     */
    private boolean isInitialized;

    private TextView primeTimeShortcutView;

    /**
     * Rightmost x a label may take: the view width minus the now label's width, computed in
     * updateCurrentTimeX. Both labels clamp to it, so the prime-time label also uses the now
     * label's width.
     */
    private int rightStickyPosition;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so every
     * tick runs on that thread.
     */
    private final Handler timeUpdateHandler = new Handler();

    /**
     * Window in which the prime-time label is hidden on day 0. initCalendars sets these, and it
     * must run before updatePrimeTimeShortcut reads them.
     */
    private Calendar invisiblePrimeTimeMinBound;
    private Calendar invisiblePrimeTimeMaxBound;

    /**
     * Receives each day change forwarded by the listener installed in init. A listener must not
     * add or remove listeners inside its callback, because the for-each loop would throw
     * ConcurrentModificationException.
     */
    private List<DayChangeListener> onDayChangeListeners = new ArrayList<>();

    /**
     * While the hairline is on screen, the list scrolls by getMinuteWidth() pixels, and currentTimeX is
     * recomputed once the scroll goes idle. Otherwise it is recomputed at once. The runnable
     * reposts itself every minute, so only stopTimeUpdate ends the loop.
     */
    private final Runnable timeUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            if (isHairlineInViewport) {
                updateOnIdle = true;
                recyclerView.smoothScrollBy(getAttributes().getMinuteWidth(), 0);
            } else {
                updateCurrentTimeX();
                epgAdapter.notifyDataSetChanged();
            }

            timeUpdateHandler.postDelayed(this, TimeUnit.MINUTES.toMillis(1));
        }
    };

    private TextView nowShortcutView;
    private View nowLineView;

    private View nowShortcutLayout;

    public TimeShortcutEpgView(Context context) {
        this(context, null, 0);
    }

    public TimeShortcutEpgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeShortcutEpgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Minutes after getTimelineStart() are truncated toward zero. Example: 90 minutes with getMinuteWidth() = 4 gives getChannelsWidth() -
     * getHairlineTextWidth()/2 + 360.
     */
    private int getTimeScrollPosition(long epochTime) {
        int minutes = (int) ((epochTime - epgAttributeHolder.getTimelineStart()) / 1000 / 60);
        return (epgAttributeHolder.getChannelsWidth() - (epgAttributeHolder.getHairlineTextWidth() / 2))
                + (minutes * epgAttributeHolder.getMinuteWidth());
    }

    private void init() {

        // Each scroll event both finishes lazy setup and repositions the labels, since their x
        // depends on getScrollX().
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                if (epgLayoutManager != null && epgAdapter != null) {

                    if (!isInitialized) {
                        initValues();
                    }

                    // Computed here only while unset. Later values come from the timer, or from
                    // the idle state that follows the timer's scroll.
                    if (currentTimeX == Integer.MIN_VALUE) {
                        updateCurrentTimeX();
                    }

                    if (primeTimeX == Integer.MIN_VALUE) {
                        updatePrimeTimeX();
                    }

                    updateNowShortcut();
                    updatePrimeTimeShortcut();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The first idle after the timer sets updateOnIdle recomputes the hairline x. The
                // flag is cleared first, so later idles from user scrolling do nothing.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && updateOnIdle) {
                    updateOnIdle = false;
                    updateCurrentTimeX();
                    epgAdapter.notifyDataSetChanged();
                }
            }

        });

        // Both callbacks are forwarded to the registered listeners, but only onDayChange also
        // records the new day and moves the prime-time label.
        DayChangeListener onDayChangeListener = new DayChangeListener(this) {

            @Override
            public void onDayChange(int newDay) {

                for (DayChangeListener l : onDayChangeListeners) {
                    l.onDayChange(newDay);
                }

                // Listeners are told before dayOffset changes. updatePrimeTimeX must come before
                // updatePrimeTimeShortcut, which reads primeTimeX.
                dayOffset = newDay;

                updatePrimeTimeX();
                updatePrimeTimeShortcut();
                updateNowShortcut();
            }

            @Override
            public void onCalendarDayChange(int newDay) {

                for (DayChangeListener l : onDayChangeListeners) {
                    l.onCalendarDayChange(newDay);
                }
            }
        };

        setOnDayChangeListener(onDayChangeListener);
    }

    /**
     * Only hour and minute are set, so the date, seconds and millis come from getTimelineStart(). The window
     * (20:30 to 23:59 local) is fixed until this runs again.
     */
    private void initCalendars() {
        invisiblePrimeTimeMinBound = Calendar.getInstance();
        invisiblePrimeTimeMinBound.setTimeInMillis(epgAttributeHolder.getTimelineStart());
        invisiblePrimeTimeMinBound.set(Calendar.HOUR_OF_DAY, 20);
        invisiblePrimeTimeMinBound.set(Calendar.MINUTE, 30);

        invisiblePrimeTimeMaxBound = Calendar.getInstance();
        invisiblePrimeTimeMaxBound.setTimeInMillis(epgAttributeHolder.getTimelineStart());
        invisiblePrimeTimeMaxBound.set(Calendar.HOUR_OF_DAY, 23);
        invisiblePrimeTimeMaxBound.set(Calendar.MINUTE, 59);
    }

    /**
     * Order matters. The calendars and views must exist before updateCurrentTimeX, which reads
     * nowShortcutLayout's width and calls updatePrimeTimeShortcut, and that reads both bounds.
     * primeTimeX is computed last, so labels placed during updateCurrentTimeX use its earlier
     * value until the next scroll.
     */
    private void initValues() {
        isInitialized = true;
        initCalendars();
        initViews();
        updateCurrentTimeX();
        startTimeUpdate();
        updatePrimeTimeX();
    }

    private void initViews() {
        nowShortcutView = findViewById(ViewIds.textViewNowShortcut);
        nowShortcutLayout = findViewById(ViewIds.layoutNowShortCut);
        nowLineView = findViewById(ViewIds.viewLineShortcut);

        primeTimeShortcutView = findViewById(ViewIds.textViewPrimeTimeShortcut);
        // Tapping the now label scrolls the grid back to the hairline.
        nowShortcutView.setOnClickListener(v -> scrollToHairline(true, true));

        nowShortcutLayout.setVisibility(VISIBLE);
        primeTimeShortcutView.setVisibility(VISIBLE);

        primeTimeShortcutView.setText(getResources().getString(StringResources.epg_prime_time));
        // Subtracting half the view width centres the prime-time point. primeTimeX is read at tap
        // time, so a tap follows later day changes.
        primeTimeShortcutView.setOnClickListener(v -> scrollToX(primeTimeX - (getWidth() / 2)));

        nowShortcutView.setText(LocalizedText.getResourceText(StringResources.epg_time_indicator_now));
    }

    /**
     * Does nothing until both the layout manager and the adapter exist.
     */
    private void scrollToX(int x) {
        if (epgLayoutManager != null && epgAdapter != null) {
            epgLayoutManager.setScrollDirection(1);
            // Only x comes from the argument. The second coordinate is passed through as getScrollY().
            epgLayoutManager.scrollTo(x, epgLayoutManager.getScrollY());
            refresh();
        }
    }

    private void startTimeUpdate() {
        // Removing any pending run first keeps at most one tick queued, even though both
        // initValues and onVisibilityChanged start the timer.
        stopTimeUpdate();
        timeUpdateHandler.postDelayed(timeUpdateRunnable, TimeUnit.MINUTES.toMillis(1));
    }

    private void stopTimeUpdate() {
        timeUpdateHandler.removeCallbacks(timeUpdateRunnable);
    }

    private void updateCurrentTimeX() {
        if (epgAdapter != null) {
            List<BoundedItem> row = epgAdapter.getHairlineItems();
            if (!AppUtils.isEmptyCollection(row)) {
                // An empty row leaves the previous value in place, which can still be the
                // MIN_VALUE sentinel.
                currentTimeX = row.get(0).getBounds().left;
            }

            // Example: view width 1080 and now-label width 180 give 900, the x at which a label
            // counts as pinned right.
            rightStickyPosition = getWidth() - nowShortcutLayout.getWidth();
            updateNowShortcut();
            updatePrimeTimeShortcut();
        }
    }

    private void updateNowShortcut() {

        if (nowShortcutLayout != null) {
            int scroll = epgLayoutManager.getScrollX();
            // Example: currentTimeX 3000, scroll 2500 and rightStickyPosition 900 give 500. A
            // scroll of 1000 gives 2000, clamped to 900 and so pinned right. A scroll of 3500
            // gives -500, clamped to 0.
            int now = MathUtils.clamp(currentTimeX - scroll, 0, rightStickyPosition);

            nowShortcutLayout.setX(now);

            if (now == rightStickyPosition) { //With if the scroll gets to the same ox position as the right margin
                nowShortcutView.setBackgroundResource(DrawableIds.epg_hairline_background_arrow_right);
                nowLineView.setVisibility(GONE);
                nowShortcutLayout.setTranslationZ(ELEVATION_OFFSET);
                isHairlineInViewport = false;
            } else if (now <= epgAttributeHolder.getChannelsWidth() - nowShortcutLayout.getWidth() / 2) {
                nowShortcutView.setBackgroundResource(DrawableIds.epg_hairline_background_arrow_left);
                nowLineView.setVisibility(GONE);
                nowShortcutLayout.setTranslationZ(currentTimeX > primeTimeX ? ELEVATION_OFFSET * 2 : 0);
                isHairlineInViewport = false;
            } else {
                // Only this branch marks the hairline visible, so only then does the minute timer
                // scroll the grid.
                nowShortcutView.setBackgroundResource(DrawableIds.epg_hairline_background);
                nowLineView.setVisibility(VISIBLE);
                nowShortcutLayout.setTranslationZ(ELEVATION_OFFSET);
                isHairlineInViewport = true;
            }
        }
    }

    private void updatePrimeTimeShortcut() {
        if (primeTimeShortcutView != null) {
            int scroll = epgLayoutManager.getScrollX();
            int x = MathUtils.clamp(primeTimeX - scroll, 0, rightStickyPosition);

            primeTimeShortcutView.setX(x);

            if (x == rightStickyPosition) { //With if the scroll gets to the same position as the right margin
                primeTimeShortcutView.setBackgroundResource(DrawableIds.epg_hairline_background_arrow_right);
                // Pinned right, this label drops to zero elevation, so the now label, at
                // ELEVATION_OFFSET in that position, draws above it.
                primeTimeShortcutView.setTranslationZ(0);
            } else if (x <= epgAttributeHolder.getChannelsWidth() - primeTimeShortcutView.getWidth() / 2) {
                primeTimeShortcutView.setBackgroundResource(DrawableIds.epg_hairline_background_arrow_left);
                primeTimeShortcutView.setTranslationZ(ELEVATION_OFFSET);
            } else {
                primeTimeShortcutView.setBackgroundResource(DrawableIds.epg_hairline_background);
                primeTimeShortcutView.setTranslationZ(ELEVATION_OFFSET);
            }

            //Dont show Prime Time view when current time is between invisibleBounds.
            long currentTime = Clock.getInstance().getCurrentMillis();
            // The hide applies only on day 0, with bounds built from the timeline start date. On
            // any other day the label is shown.
            if (dayOffset == 0 && (currentTime >= invisiblePrimeTimeMinBound.getTimeInMillis() && currentTime <= invisiblePrimeTimeMaxBound.getTimeInMillis())) {
                primeTimeShortcutView.setVisibility(GONE);
            } else {
                primeTimeShortcutView.setVisibility(VISIBLE);
            }
        }
    }

    private void updatePrimeTimeX() {
        // A day here is a fixed 86,400,000 ms. Example: dayOffset 1 gives timeline start +
        // 159,300,000 ms, or 2655 minutes, which at getMinuteWidth() 4 is the channel offset +
        // 10,620 px.
        primeTimeX = getTimeScrollPosition(epgAttributeHolder.getTimelineStart() + TimeUnit.DAYS.toMillis(dayOffset) + PRIME_TIME_OFFSET);
    }

    /**
     * Returns null before a layout manager exists. The point can be handed back through
     * setRestoredScroll.
     */
    public Point getScroll() {
        if (epgLayoutManager == null) {
            return null;
        } else {
            return new Point(epgLayoutManager.getScrollX(), epgLayoutManager.getScrollY());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the minute timer, so no tick runs after detach. onVisibilityChanged starts it
        // again.
        stopTimeUpdate();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only this view's own visibility counts, not that of an ancestor.
        if (changedView == this && visibility == VISIBLE) {
            startTimeUpdate();
        }
    }

    public void scrollToTimeCentered(long epochTime) {
        // Uses the same centring as the prime-time tap: the time's grid x minus half the view
        // width.
        scrollToX(getTimeScrollPosition(epochTime) - getWidth() / 2);
    }

    @Override
    public <Channel, Program> void setDataSource(EpgAdapter<Channel, Program> adapter) {
        super.setDataSource(adapter);
        // initValues runs here even if a scroll already ran it. This recomputes positions for the
        // new data and restarts the timer.
        initValues();

        // A scroll saved before the layout manager existed is applied after the superclass
        // attaches the data, and then dropped.
        if (restoredScroll != null) {
            epgLayoutManager.scrollTo(restoredScroll.x, restoredScroll.y);
            restoredScroll = null;
        }
    }

    public void setRestoredScroll(Point point) {
        if (epgLayoutManager != null) {
            epgLayoutManager.scrollTo(point.x, point.y);
        } else {
            restoredScroll = point;
        }
    }

    public long getCenterCurrentMillis() {
        long currentMillis = epgAttributeHolder.getCurrentTime();
        int pixelsPerMinute = epgAttributeHolder.getMinuteWidth();
        // currentPxX is the current time's offset from the timeline start in whole minutes times
        // the minute width, without the channel column offset.
        int currentPxX = (int) ((currentMillis - epgAttributeHolder.getTimelineStart()) / 60000 * pixelsPerMinute);

        // Both terms are truncated to whole minutes, and getMinuteWidth() must be nonzero. Example: getMinuteWidth() = 4,
        // getScrollX() - currentPxX = 400, width 1000 gives (400 + 500) / 4 = 225 min, i.e. +13,500,000
        // ms.
        return currentMillis + ((epgLayoutManager == null ? 0 : epgLayoutManager.getScrollX() - currentPxX) + getWidth() / 2) / pixelsPerMinute * 60000L;
    }

    /**
     * Duplicates are allowed and each copy is called. remove drops one copy per call.
     */
    public void addOnDayChangeListener(DayChangeListener listener) {
        onDayChangeListeners.add(listener);
    }

    public void removeOnDayChangeListener(DayChangeListener listener) {
        onDayChangeListeners.remove(listener);
    }
}
