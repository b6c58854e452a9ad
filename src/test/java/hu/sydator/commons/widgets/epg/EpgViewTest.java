/*
 * Builds an EpgView in a plain activity at 1080 by 1920 pixels. TestAdapter serves channels A and
 * B, gives each one half-hour programme from now, and records every programme request window. The
 * tests check how many requests are made and a programme's pixel bounds against EpgAttributes' own
 * time-to-x mapping. Data arrives through posts, so layout passes alternate with idling the main
 * looper. Adapter binding puts tags on item views, and those tags locate programmes among the
 * RecyclerView's children.
 */
package hu.sydator.commons.widgets.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.core3.Callback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The guide grid: channels and their programmes come from the adapter, programmes are asked for a
 * page of channels and a day at a time, and each programme is laid out at its time and row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EpgViewTest {

    /**
     * Start and end, in millis, of each loadPrograms call.
     */
    private final List<long[]> requestedWindows = new ArrayList<>();

    @Test
    public void programmesAreLaidOutAtTheirTimeInTheirChannelsRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EpgView epgView = new EpgView(activity);
        activity.setContentView(epgView, new ViewGroup.LayoutParams(1080, 1920));
        // Start and current time are both now, so the timeline's day contains now.
        long now = System.currentTimeMillis();
        epgView.getAttributes().setStartTime(now);
        epgView.getAttributes().setCurrentTime(now);

        TestAdapter adapter = new TestAdapter(epgView, now);
        // Pages of one channel split A and B into separate requests; that is where the count of
        // two comes from.
        adapter.setPageSize(1);
        epgView.setDataSource(adapter);
        layout(epgView);

        // Two channels in pages of one: one request a channel for the day in view.
        assertEquals(2, requestedWindows.size());
        long dayStart = epgView.getAttributes().getTimelineStart();
        assertEquals(dayStart, requestedWindows.get(0)[0]);
        // The window runs one day from the timeline start, not from the start time given above.
        assertEquals(dayStart + TimeUnit.DAYS.toMillis(1), requestedWindows.get(0)[1]);

        // Child positions are in view coordinates after scrolling, so scrollX and scrollY are
        // subtracted from the expected bounds.
        epgView.scrollToHairline(false, false);
        layout(epgView);
        EpgAttributes a = epgView.getAttributes();
        int scrollX = epgView.epgLayoutManager.getScrollX();
        int scrollY = epgView.epgLayoutManager.getScrollY();
        // B:1 is channel B's only programme, in the second row.
        View programme = findChildWithTag(epgView.getRecyclerView(), "B:1");
        assertTrue(programme != null);
        assertEquals(a.getTimeX(now) - scrollX, programme.getLeft());
        assertEquals(a.getTimeX(now + TimeUnit.MINUTES.toMillis(30)) - scrollX, programme.getRight());
        // Top is the timebar height plus one entry height for row A above, minus the vertical
        // scroll.
        assertEquals(a.getTimebarHeight() + a.getEntryHeight() - scrollY, programme.getTop());
    }

    /**
     * Each of the three rounds measures, lays out and idles the looper, so posted loads and the
     * layouts they trigger settle.
     */
    private static void layout(EpgView epgView) {
        for (int i = 0; i < 3; i++) {
            epgView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            epgView.layout(0, 0, 1080, 1920);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Returns the first child whose tag equals the given one, or null when that item is not laid
     * out.
     */
    private static View findChildWithTag(RecyclerView recyclerView, Object tag) {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            if (tag.equals(recyclerView.getChildAt(i).getTag())) {
                return recyclerView.getChildAt(i);
            }
        }
        return null;
    }

    private class TestAdapter extends EpgAdapter<String, String> {
        private final long now;

        TestAdapter(EpgView epgView, long now) {
            super(epgView);
            this.now = now;
        }

        @Override
        public long getProgramStart(String program) {
            // Programme names are "<channel>:<n>". substring(2) yields n, and the start is now +
            // 30 min × (n − 1), so "B:1" starts exactly at now.
            return now + TimeUnit.MINUTES.toMillis(30) * (Integer.parseInt(program.substring(2)) - 1);
        }

        @Override
        public long getProgramEnd(String program) {
            return getProgramStart(program) + TimeUnit.MINUTES.toMillis(30);
        }

        @Override
        public Object loadChannels(Callback<List<String>> callback) {
            // The callback is answered synchronously, and null is returned as the request handle.
            callback.accept(Arrays.asList("A", "B"));
            return null;
        }

        @Override
        public Object loadPrograms(List<String> channels, long start, long end, Callback<Map<String, List<String>>> callback) {
            requestedWindows.add(new long[]{start, end});
            Map<String, List<String>> programs = new HashMap<>();
            for (String channel : channels) {
                // One programme per requested channel, named channel + ":1".
                programs.put(channel, Collections.singletonList(channel + ":1"));
            }
            callback.accept(programs);
            return null;
        }

        @Override
        public ProgramViewHolder createProgramHolder(ViewGroup container) {
            return new ProgramViewHolder(container, LayoutResources.view_epg_default_program);
        }

        @Override
        public ImageViewHolder createChannelHolder(ViewGroup container) {
            return new ImageViewHolder(container, LayoutResources.view_epg_default_channel);
        }

        @Override
        public TextViewHolder createTimeHolder(ViewGroup container) {
            return new TextViewHolder(container, LayoutResources.view_epg_default_timebar);
        }

        @Override
        public void bindChannel(ImageViewHolder holder, String channel) {
            // Tags set here are what findChildWithTag matches.
            holder.itemView.setTag(channel);
        }

        @Override
        public void bindProgram(ProgramViewHolder holder, String channel, String program) {
            holder.itemView.setTag(program);
        }
    }
}
