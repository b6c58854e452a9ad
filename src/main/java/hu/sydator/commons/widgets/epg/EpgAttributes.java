package hu.sydator.commons.widgets.epg;

import android.content.res.Resources;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Sizes, time range and loading settings of an EpgView. Sizes are in pixels, times in epoch
 * milliseconds. The guide's time axis starts at the midnight that begins the day of the start
 * time, less the days in the past, and runs for the day count.
 */
public class EpgAttributes {

    private int channelsWidth;
    private int entryHeight;
    private int minuteWidth;
    private int timebarHeight;
    private int hairlineTextWidth;
    private int diagonalScrollDetectionOffset;

    private long startTime = System.currentTimeMillis();
    private long currentTime = System.currentTimeMillis();
    private int timeSlotMinutes = 30;
    private int preloadCount = 10;
    private int updateFetchInterval;
    private int fetchChannelCount = 20;
    private int dayCount = 7;
    private int daysInPast;

    public EpgAttributes(Resources resources) {
        channelsWidth = resources.getDimensionPixelSize(DimenResources.epg_default_channels_width);
        entryHeight = resources.getDimensionPixelSize(DimenResources.epg_default_row_height);
        minuteWidth = Math.max(1, resources.getDimensionPixelSize(DimenResources.epg_default_minute_width));
        timebarHeight = resources.getDimensionPixelSize(DimenResources.epg_default_timebar_height);
        hairlineTextWidth = resources.getDimensionPixelSize(DimenResources.epg_default_hairline_text_width);
        diagonalScrollDetectionOffset = resources.getDimensionPixelSize(DimenResources.epg_default_diagonal_scroll_detection_offset);
    }

    /**
     * The first instant of the time axis: midnight of the start time's day, less the days in the
     * past.
     */
    public long getTimelineStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_YEAR, -daysInPast);
        return calendar.getTimeInMillis();
    }

    public long getTimelineEnd() {
        return getTimelineStart() + TimeUnit.DAYS.toMillis(dayCount);
    }

    /**
     * The x of a time in content coordinates, the channel column included.
     */
    public int getTimeX(long time) {
        return channelsWidth + (int) ((time - getTimelineStart()) / 60000L) * minuteWidth;
    }

    public int getChannelsWidth() {
        return channelsWidth;
    }

    public int getEntryHeight() {
        return entryHeight;
    }

    public void setEntryHeight(int entryHeight) {
        this.entryHeight = entryHeight;
    }

    public int getMinuteWidth() {
        return minuteWidth;
    }

    public int getTimebarHeight() {
        return timebarHeight;
    }

    public int getHairlineTextWidth() {
        return hairlineTextWidth;
    }

    public int getDiagonalScrollDetectionOffset() {
        return diagonalScrollDetectionOffset;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public int getTimeSlotMinutes() {
        return timeSlotMinutes;
    }

    public void setTimeSlotMinutes(int timeSlotMinutes) {
        this.timeSlotMinutes = timeSlotMinutes;
    }

    public int getPreloadCount() {
        return preloadCount;
    }

    public void setPreloadCount(int preloadCount) {
        this.preloadCount = preloadCount;
    }

    /**
     * Minutes after which loaded programmes are fetched again; 0 keeps them.
     */
    public int getUpdateFetchInterval() {
        return updateFetchInterval;
    }

    public void setUpdateFetchInterval(int updateFetchInterval) {
        this.updateFetchInterval = updateFetchInterval;
    }

    public void setFetchChannelCount(int fetchChannelCount) {
        this.fetchChannelCount = fetchChannelCount;
    }

    /**
     * Channels whose programmes are fetched in one request, for the adapter's page size.
     */
    public int getPageSize() {
        return Math.max(1, fetchChannelCount);
    }

    public int getDayCount() {
        return dayCount;
    }

    public int getDaysInPast() {
        return daysInPast;
    }
}
