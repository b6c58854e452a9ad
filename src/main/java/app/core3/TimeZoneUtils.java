package app.core3;

import java.util.Date;
import java.util.TimeZone;

public final class TimeZoneUtils {

    public static long getUtcOffsetMillis(Date date) {
        boolean isDst = TimeZone.getDefault().inDaylightTime(date);
        // Assumes daylight saving always adds exactly one hour.
        long dstOffset = isDst ? 60 * 60 * 1000 : 0;
        return (TimeZone.getDefault().getRawOffset() + dstOffset);
    }

}
