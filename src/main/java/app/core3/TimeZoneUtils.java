/*
 * Returns the default time zone's offset from UTC at the given instant, including daylight saving.
 */
package app.core3;

import java.util.Date;
import java.util.TimeZone;

public final class TimeZoneUtils {

    public static long getUtcOffsetMillis(Date date) {
        return TimeZone.getDefault().getOffset(date.getTime());
    }

}
