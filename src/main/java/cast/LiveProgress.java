/*
 * Turns the receiver's custom status into progress-bar values for live, time-shifted and recorded
 * playback. updateFromStatus() parses two time ranges from the JSON, the stream offset from the
 * media info, and the current absolute position. The getters then map these onto a scale in whole
 * seconds, equal to the length of the progress range. Times are formatted either as clock text in
 * the device's UTC offset or as durations. Most getters return 0 while no range has been parsed.
 */
package cast;

import time.Clock;

import android.text.TextUtils;

import com.google.android.gms.cast.MediaStatus;

import app.core3.TimeZoneUtils;

import logging.Logger;

import de.meldalio.entertaintv.services.util.Time;
import de.meldalio.entertaintv.services.util.Utils;
import de.meldalio.entertaintv.smartphone.utils.JsonUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class LiveProgress {

    /**
     * The start absolute time from the media info, or 0 when the status has no media info. A value
     * of -1 is treated as unknown.
     */
    private long streamOffset;
    /**
     * An absolute position on the same clock as the range timestamps, not an offset into the
     * stream.
     */
    private long currentPosition;
    private PlaybackType streamType;

    private TimeRange progressBarRange;
    private TimeRange seekableRange;

    public static class TimeRange {
        long start;
        long end;
        /**
         * -1 marks that the JSON had no current value.
         */
        long current = -1;

        /**
         * Returns null when the named object is absent. Start and end are always parsed with the
         * millisecond timestamp pattern, and current only when it is non-empty.
         */
        static TimeRange parseRange(JSONObject statusJson, String name) {
            JSONObject rangeJson = JsonUtils.getJsonObjectOrNull(statusJson, name);
            if (rangeJson == null) {
                return null;
            }
            String startS = JsonUtils.getStringOrNull(rangeJson, "start");
            String endS = JsonUtils.getStringOrNull(rangeJson, "end");
            String currentS = JsonUtils.getStringOrNull(rangeJson, "current");
            TimeRange r = new TimeRange();
            r.start = Utils.getTimestamp(startS, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", true);
            r.end = Utils.getTimestamp(endS, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", true);
            if(!TextUtils.isEmpty(currentS)) {
                r.current = Utils.getTimestamp(currentS, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", true);
            }
            return r;
        }

        public long getLength() {
            return end - start;
        }

        @Override
        public String toString() {
            return String.format("%s - %s",
                    Utils.formatTimestamp("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", start),
                    Utils.formatTimestamp("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", end));
        }
    }

    /**
     * For example, 7 gives "07" and 12 gives "12".
     */
    private static String padTwoDigits(long i) {
        return i < 10 ? "0" + i : i + "";
    }

    /**
     * For example, 3725000 ms is 3725 s, so h=1, m=2, s=5 and the text is "01:02:05". Under an
     * hour the hour part is dropped, so 65000 ms gives "01:05". Zero or a negative value gives
     * "00:00".
     */
    public static String formatDuration(long millis) {
        if (millis <= 0) {
            return "00:00";
        }

        long seconds = millis / 1000;

        long h = seconds / 3600;
        long m = (seconds - h * 3600) / 60;
        long s = seconds - h * 3600 - m * 60;

        return ((h > 0 ? padTwoDigits(h) + ":" : "") + padTwoDigits(m) + ":" + padTwoDigits(s));
    }

    public static String formatClockTime(long millis) {
        if (millis <= 0) {
            return "00:00";
        }

        // The offset is taken for the current moment, not for the instant being formatted.
        long timeZoneOffset = TimeZoneUtils.getUtcOffsetMillis(new Date());


        Time time = Time.fromMillis(millis + timeZoneOffset);

        long hours = time.getHoursPart();
        long minutes = time.getMinutesPart();

        return padTwoDigits(hours) + ":" + padTwoDigits(minutes);
    }

    /**
     * Maps a progress position in seconds to an absolute seek time, shifted back by streamOffset.
     * For example, with a 3600 s range, time 900 gives range start plus 900000 ms, minus
     * streamOffset.
     */
    public long getSeekStartTime(int time) {
        if (progressBarRange == null || progressBarRange.getLength() == 0) {
            return 0;
        }

        //adjust to liveOffset
        long seekTime = progressBarRange.start - streamOffset;
        long timeOffset = Math.round((float) time / getDurationSeconds() * progressBarRange.getLength());

        return seekTime + timeOffset;
    }

    /**
     * The same mapping without the offset, giving an absolute time inside the progress range.
     */
    public long getSeekEndTime(int time) {
        if (progressBarRange == null || progressBarRange.getLength() == 0) {
            return 0;
        }
        long timeOffset = Math.round((float) time / getDurationSeconds() * progressBarRange.getLength());

        return progressBarRange.start + timeOffset;
    }

    public String getCurrentTimeText() {
        // For time-shifted live, a position past the range end shows the range start instead.
        if (streamType == PlaybackType.LIVE_TS && progressBarRange != null && currentPosition > progressBarRange.end) {
            return formatClockTime(progressBarRange.start);
        }

        return formatClockTime(this.currentPosition);
    }

    /**
     * The length in whole seconds, truncated. This is the scale used by the progress positions.
     */
    public int getDurationSeconds() {
        return (int) (progressBarRange != null ? TimeUnit.MILLISECONDS.toSeconds(progressBarRange.getLength()) : 0);
    }

    public int getProgressPosition() {
        if (progressBarRange == null || progressBarRange.getLength() == 0) {
            return 0;
        }

        if (streamType == PlaybackType.LIVE_TS && currentPosition > progressBarRange.end) {
            return 0;
        }

        // For example, with a 3600 s range and a position 15 minutes after start, this gives 0.25
        // * 3600 = 900.
        return Math.round(((float) (currentPosition - progressBarRange.start) / progressBarRange.getLength()) * getDurationSeconds());
    }

    public long getSeekableEnd() {
        return progressBarRange != null ? progressBarRange.end : 0;
    }

    public String getSeekableEndText() {
        return formatClockTime(getSeekableEnd());
    }

    public long getProgressStart() {
        return progressBarRange != null ? progressBarRange.start : 0;
    }

    public String getProgressStartText() {
        return formatClockTime(getProgressStart());
    }

    public long getDuration() {
        return progressBarRange.getLength();
    }

    public String getDurationText() {
        return formatDuration(getDuration());
    }

    /**
     * For LIVE_TS and LIVE_IR, the filled part grows with the wall clock from the range start. For
     * other types it is the length of the seekable range. Both are scaled to seconds, so 30
     * minutes into a 60-minute range gives 1800.
     */
    public int getPlaybackPercent() {
        if (progressBarRange == null || progressBarRange.getLength() == 0 || seekableRange == null) {
            return 0;
        }

        float t;
        if (streamType == PlaybackType.LIVE_TS || streamType == PlaybackType.LIVE_IR) {
            long now = Clock.getInstance().now();
            t = now - progressBarRange.start;
        } else t = seekableRange.getLength();

        float percent = t / progressBarRange.getLength();

        return Math.round(percent * getDurationSeconds());
    }

    public void updateFromStatus(MediaStatus status, PlaybackType streamType) {
        // A status without custom data is ignored, and the previous values are kept.
        if (status == null || status.getCustomData() == null) {
            return;
        }

        JSONObject statusJson = status.getCustomData();
        this.streamType = streamType;

        progressBarRange = TimeRange.parseRange(statusJson, "progressBarTimeRange");
        seekableRange = TimeRange.parseRange(statusJson, "seekableTimeRange");
        streamOffset = status.getMediaInfo() != null ? status.getMediaInfo().getStartAbsoluteTime() : 0;

        // The position comes from the range's current value if present. Otherwise it is the stream
        // position plus streamOffset, or plus the range start when the offset is -1. For example,
        // stream position 60000 with offset T gives T + 60000.
        if(progressBarRange != null && progressBarRange.current != -1) {
            currentPosition = progressBarRange.current;
        } else {
            currentPosition = status.getStreamPosition();
            if (streamOffset != -1) {
                currentPosition += streamOffset;
            } else if(progressBarRange != null) {
                currentPosition += progressBarRange.start;
            }
        }

        Logger.debug("CastLiveProgress", progressBarRange
                + ", " + seekableRange
                + ", " + Utils.formatTimestamp("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", currentPosition));

    }

}
