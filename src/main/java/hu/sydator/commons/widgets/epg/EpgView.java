/*
 * Keeps the guide's loaded channels and programmes and turns them into the flat item list shown by
 * the grid adapter and EpgLayoutManager. setDataSource and reload start a new generation and load
 * channels asynchronously. After layout, requestVisiblePrograms asks for programmes per page of
 * channels and per day; each reply is merged into per-channel maps, and rebuild then recomputes
 * every cell and the content size. Replies from an older generation are dropped, so a reload
 * during pending loads cannot mix data. Touch dispatch sets the layout manager's axis lock before
 * the RecyclerView sees the drag.
 */
package hu.sydator.commons.widgets.epg;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * Programme guide grid: a time bar along the top, a channel column at the left and the channels'
 * programmes on a shared time axis, with a hairline at the current time. Channels and programmes
 * come from the EpgAdapter set with setDataSource; programmes are fetched a page of channels and a
 * day at a time as they scroll into view. Further child views of the layout are drawn above the
 * grid.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class EpgView extends FrameLayout {

    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    protected final RecyclerView recyclerView;
    protected final EpgAttributes epgAttributeHolder;
    protected final EpgGridAdapter epgAdapter;
    protected final EpgLayoutManager epgLayoutManager;

    private EpgAdapter dataSource;
    // Adapters currently registered with dataSetObserver; the add and remove results keep an
    // adapter from being registered or unregistered twice when setDataSource is called again with
    // it.
    private final Set<EpgAdapter> observedSources = new HashSet<>();
    private DayChangeListener onDayChangeListener;
    private List<Object> channels = new ArrayList<>();
    // Per channel, programmes sorted by start time; a second programme with the same start
    // replaces the first.
    private final Map<Object, TreeMap<Long, Object>> programs = new HashMap<>();
    // Last request time per "page:day" key, stored when the request is sent rather than when it
    // answers.
    private final Map<String, Long> fetchTimes = new HashMap<>();
    // Bumped by reload; each async callback carries the value from its request and is ignored once
    // they differ.
    private int generation;
    // Integer.MIN_VALUE marks a day not yet known: checkDay then always reports its first result,
    // while checkCalendarDay only records its first one.
    private int day = Integer.MIN_VALUE;
    private int calendarDay = Integer.MIN_VALUE;
    private float downX;
    private float downY;

    // onChanged keeps the loaded data and lays it out again; onInvalidated discards it and loads
    // again.
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }

        @Override
        public void onInvalidated() {
            reload();
        }
    };

    public EpgView(Context context) {
        this(context, null);
    }

    public EpgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EpgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        epgAttributeHolder = new EpgAttributes(getResources());
        epgAdapter = new EpgGridAdapter(this);
        epgLayoutManager = new EpgLayoutManager(epgAdapter);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(epgLayoutManager);
        recyclerView.setAdapter(epgAdapter);
        // Every load rebuilds all cells; animating that would only flicker.
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                checkDay();
                requestVisiblePrograms();
            }
        });
        // Index 0 puts the grid first among the children, so views added later draw over it.
        addView(recyclerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public EpgAttributes getAttributes() {
        return epgAttributeHolder;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setOnDayChangeListener(DayChangeListener listener) {
        this.onDayChangeListener = listener;
    }

    /**
     * Shows the adapter's channels and programmes, loading them afresh.
     */
    public <Channel, Program> void setDataSource(EpgAdapter<Channel, Program> adapter) {
        if (dataSource != null && dataSource != adapter && observedSources.remove(dataSource)) {
            dataSource.unregisterDataSetObserver(dataSetObserver);
        }
        dataSource = adapter;
        if (adapter != null && observedSources.add(adapter)) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        // The grid adapter gets the new source before reload rebuilds the items it will bind.
        epgAdapter.setDataSource(adapter);
        reload();
    }

    /**
     * Drops the loaded channels and programmes and loads them again.
     */
    public void reload() {
        // Raising the generation before clearing makes every callback still pending for the old
        // data stale.
        generation++;
        channels = new ArrayList<>();
        programs.clear();
        fetchTimes.clear();
        // With no channels this still lays out the time bar and the hairline, so those show while
        // channels load.
        rebuild();
        if (dataSource == null) {
            return;
        }
        final int requested = generation;
        dataSource.loadChannels(loaded -> onChannelsLoaded(requested, (List<Object>) loaded));
    }

    /**
     * Lays the loaded data out again, for changed attributes or adapter data.
     */
    public void refresh() {
        rebuild();
        checkCalendarDay();
        requestVisiblePrograms();
    }

    /**
     * Scrolls to the current time, placed at the centre or at the left edge of the programmes.
     */
    public void scrollToHairline(boolean centered, boolean smooth) {
        int hairlineX = epgAttributeHolder.getTimeX(epgAttributeHolder.getCurrentTime());
        // Centered puts the current time mid-view; otherwise it sits just right of the channel
        // column. E.g. a hairline at 5000 px and a 1080 px width give 4460 when centered.
        int x = hairlineX - (centered ? getWidth() / 2 : epgAttributeHolder.getChannelsWidth());
        if (smooth) {
            recyclerView.smoothScrollBy(x - epgLayoutManager.getScrollX(), 0);
        } else {
            // The target is not clamped here; the next layout pass does that.
            epgLayoutManager.scrollTo(x, epgLayoutManager.getScrollY());
        }
    }

    private void onChannelsLoaded(int requested, List<Object> loaded) {
        if (requested != generation || loaded == null) {
            return;
        }
        List<Object> visible = new ArrayList<>();
        for (Object channel : loaded) {
            // Channels the source reports as hidden get no row and take part in no programme
            // request.
            if (dataSource.isChannelVisible(channel)) {
                visible.add(channel);
            }
        }
        channels = visible;
        rebuild();
        // Fetching waits for the layout, which gives the viewport that decides what to fetch.
        recyclerView.post(this::requestVisiblePrograms);
    }

    private void onProgramsLoaded(int requested, Map<Object, List<Object>> loaded) {
        if (requested != generation || loaded == null) {
            return;
        }
        for (Map.Entry<Object, List<Object>> entry : loaded.entrySet()) {
            TreeMap<Long, Object> row = programs.get(entry.getKey());
            if (row == null) {
                row = new TreeMap<>();
                programs.put(entry.getKey(), row);
            }
            if (entry.getValue() != null) {
                for (Object program : entry.getValue()) {
                    // Programmes are keyed by start, so a refetch of the same day overwrites
                    // rather than duplicates them.
                    row.put(dataSource.getProgramStart(program), program);
                }
            }
        }
        rebuild();
    }

    /**
     * Fetches the programmes of the pages of channels in view, with the preloaded rows around
     * them, for the days in view. A fetched page and day is fetched again once the update
     * interval has passed.
     */
    private void requestVisiblePrograms() {
        if (dataSource == null || channels.isEmpty() || getWidth() == 0) {
            return;
        }
        EpgAttributes a = epgAttributeHolder;
        int rowHeight = Math.max(1, a.getEntryHeight());
        int scrollY = epgLayoutManager.getScrollY();
        // Rows in view plus preload rows on each side: row height 100, scrollY 950, height 500 and
        // preload 2 give rows 7 to 16, capped at the last channel.
        int firstRow = Math.max(0, scrollY / rowHeight - a.getPreloadCount());
        int lastRow = Math.min(channels.size() - 1, (scrollY + getHeight()) / rowHeight + a.getPreloadCount());
        int scrollX = epgLayoutManager.getScrollX();
        // Days are taken at the left and right edges of the programme area, so a view that
        // straddles midnight fetches both days.
        int firstDay = dayIndex(timeAt(scrollX + a.getChannelsWidth()));
        int lastDay = dayIndex(timeAt(scrollX + getWidth()));
        long interval = TimeUnit.MINUTES.toMillis(a.getUpdateFetchInterval());
        long now = System.currentTimeMillis();
        int pageSize = dataSource.getPageSize();
        // Rows map to pages by integer division; with page size 10, rows 7 to 16 cover pages 0 and
        // 1.
        for (int page = firstRow / pageSize; page <= lastRow / pageSize; page++) {
            for (int dayIndex = firstDay; dayIndex <= lastDay; dayIndex++) {
                String key = page + ":" + dayIndex;
                Long fetched = fetchTimes.get(key);
                // Once fetched, a key is skipped for good when the interval is 0, otherwise until
                // the interval has passed; a request still pending counts as fetched.
                if (fetched != null && (interval == 0 || now - fetched < interval)) {
                    continue;
                }
                fetchTimes.put(key, now);
                List<Object> pageChannels = new ArrayList<>(channels.subList(page * pageSize,
                        Math.min(channels.size(), (page + 1) * pageSize)));
                long dayStart = a.getTimelineStart() + dayIndex * DAY;
                final int requested = generation;
                dataSource.loadPrograms(pageChannels, dayStart, dayStart + DAY,
                        loaded -> onProgramsLoaded(requested, (Map<Object, List<Object>>) loaded));
            }
        }
    }

    private long timeAt(int x) {
        EpgAttributes a = epgAttributeHolder;
        // x is a content coordinate. Pixels past the channel column are divided by the minute
        // width and scaled to milliseconds, so channels width 200, minute width 5 and x = 1400
        // give 240 minutes after the timeline start. The max keeps a zero width from dividing by
        // zero.
        return a.getTimelineStart() + (long) (x - a.getChannelsWidth()) / Math.max(1, a.getMinuteWidth()) * 60000L;
    }

    private int dayIndex(long time) {
        // floorDiv keeps times before the start negative instead of rounding them toward 0, and
        // the result is clamped into the days the timeline has.
        int index = (int) Math.floorDiv(time - epgAttributeHolder.getTimelineStart(), DAY);
        return Math.max(0, Math.min(epgAttributeHolder.getDayCount() - 1, index));
    }

    /**
     * Days from the current time's day, as the day listeners count them.
     */
    private int daysFromToday(long time) {
        // Today's day begins daysInPast days after the timeline start, so with 7 past days a time
        // 7.5 days after the start counts as day 0.
        long today = epgAttributeHolder.getTimelineStart() + TimeUnit.DAYS.toMillis(epgAttributeHolder.getDaysInPast());
        return (int) Math.floorDiv(time - today, DAY);
    }

    private void checkDay() {
        // The day under the view's horizontal centre is reported, and only when it changes.
        int newDay = daysFromToday(timeAt(epgLayoutManager.getScrollX() + getWidth() / 2));
        if (newDay != day) {
            day = newDay;
            if (onDayChangeListener != null) {
                onDayChangeListener.onDayChange(newDay);
            }
        }
    }

    private void checkCalendarDay() {
        int newDay = daysFromToday(epgAttributeHolder.getCurrentTime());
        // Reports the current time's day moving on, for example past midnight, but not on the
        // first check, which only records it.
        if (calendarDay != Integer.MIN_VALUE && newDay != calendarDay && onDayChangeListener != null) {
            onDayChangeListener.onCalendarDayChange(newDay);
        }
        calendarDay = newDay;
    }

    private void rebuild() {
        EpgAttributes a = epgAttributeHolder;
        long start = a.getTimelineStart();
        long end = a.getTimelineEnd();
        int top = a.getTimebarHeight();
        int rowHeight = a.getEntryHeight();
        int contentHeight = top + channels.size() * rowHeight;
        List<EpgGridAdapter.Item> items = new ArrayList<>();

        for (int row = 0; row < channels.size(); row++) {
            Object channel = channels.get(row);
            int y = top + row * rowHeight;
            // covered is the time up to which this row already has cells; gaps before each
            // programme become placeholders.
            long covered = start;
            TreeMap<Long, Object> channelPrograms = programs.get(channel);
            if (channelPrograms != null) {
                for (Object program : channelPrograms.values()) {
                    // Programmes are clipped to the time axis and to the end of the one before.
                    long programStart = Math.max(Math.max(dataSource.getProgramStart(program), start), covered);
                    long programEnd = Math.min(dataSource.getProgramEnd(program), end);
                    if (programEnd <= programStart) {
                        continue;
                    }
                    if (programStart > covered) {
                        items.add(cell(EpgGridAdapter.TYPE_PLACEHOLDER, channel, null, covered, programStart, y, rowHeight));
                    }
                    items.add(cell(EpgGridAdapter.TYPE_PROGRAM, channel, program, programStart, programEnd, y, rowHeight));
                    covered = programEnd;
                }
            }
            // A trailing placeholder fills the row to the timeline end, and a row without
            // programmes becomes one placeholder.
            if (covered < end) {
                items.add(cell(EpgGridAdapter.TYPE_PLACEHOLDER, channel, null, covered, end, y, rowHeight));
            }
            items.add(new EpgGridAdapter.Item(EpgGridAdapter.TYPE_CHANNEL, new Rect(0, y, a.getChannelsWidth(), y + rowHeight),
                    channel, null, 0, 0));
        }

        long slot = TimeUnit.MINUTES.toMillis(Math.max(1, a.getTimeSlotMinutes()));
        for (long time = start; time < end; time += slot) {
            // The adapter formats the label in UTC, so it gets the local time of day.
            long localTime = time + TimeZone.getDefault().getOffset(time);
            items.add(new EpgGridAdapter.Item(EpgGridAdapter.TYPE_TIME, new Rect(a.getTimeX(time), 0, a.getTimeX(time + slot), top),
                    null, null, localTime, localTime + slot));
        }

        long now = a.getCurrentTime();
        if (now >= start && now < end) {
            // The hairline cell is hairline-text-width wide and centred on the current time; none
            // is added outside the timeline.
            int x = a.getTimeX(now) - a.getHairlineTextWidth() / 2;
            items.add(new EpgGridAdapter.Item(EpgGridAdapter.TYPE_HAIRLINE, new Rect(x, 0, x + a.getHairlineTextWidth(), contentHeight),
                    null, null, now, now));
        }

        // Content width is the x of the timeline end; the layout manager clamps horizontal
        // scrolling to it.
        epgLayoutManager.setContentSize(a.getTimeX(end), contentHeight);
        epgAdapter.setItems(items);
    }

    private EpgGridAdapter.Item cell(int type, Object channel, Object program, long from, long to, int y, int rowHeight) {
        return new EpgGridAdapter.Item(type, new Rect(epgAttributeHolder.getTimeX(from), y, epgAttributeHolder.getTimeX(to), y + rowHeight),
                channel, program, from, to);
    }

    /**
     * A drag keeps to the axis it starts along; one that leaves the diagonal detection offset on
     * both axes at once scrolls freely.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // Each new touch clears the lock, so the axis is decided afresh for every gesture.
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                epgLayoutManager.setScrollDirection(EpgLayoutManager.SCROLL_ANY);
                break;
            case MotionEvent.ACTION_MOVE:
                // Decided once per gesture: with offset 20, dx 35 and dy 10 lock horizontal, dx 35
                // and dy 30 leave scrolling free, and both under 20 keep waiting.
                if (epgLayoutManager.getScrollDirection() == EpgLayoutManager.SCROLL_ANY) {
                    float dx = Math.abs(event.getX() - downX);
                    float dy = Math.abs(event.getY() - downY);
                    int offset = epgAttributeHolder.getDiagonalScrollDetectionOffset();
                    if (dx > offset && dy <= offset) {
                        epgLayoutManager.setScrollDirection(EpgLayoutManager.SCROLL_HORIZONTAL);
                    } else if (dy > offset && dx <= offset) {
                        epgLayoutManager.setScrollDirection(EpgLayoutManager.SCROLL_VERTICAL);
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so the fetch reads the scroll and size after the new layout.
        recyclerView.post(this::requestVisiblePrograms);
    }
}
