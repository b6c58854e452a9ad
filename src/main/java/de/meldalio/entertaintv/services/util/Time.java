/*
 * Splits a millisecond span into days, hours, minutes, seconds and milliseconds, and formats the
 * result. fromMillis fills each part by dividing by the unit and subtracting what was taken,
 * largest unit first. A Time built with new Time() keeps every part at zero.
 */
package de.meldalio.entertaintv.services.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Time {

    long daysPart;
    long hoursPart;
    long minutesPart;
    long secondsPart;
    long millisecondsPart;
    long millisecondsTotal;

    /**
     * 90061001 ms gives 1 day, leaving 3661001, then 1 hour, leaving 61001, then 1 minute, 1
     * second and 1 ms. Integer division truncates toward zero, so a negative span yields zero or
     * negative parts: -1500 gives -1 second and -500 ms.
     */
    public static Time fromMillis(long millis) {
        Time time = new Time();
        time.millisecondsTotal = millis;
        time.daysPart = millis / TimeUnit.DAYS.toMillis(1);
        millis = millis - TimeUnit.DAYS.toMillis(time.daysPart);
        time.hoursPart = millis / TimeUnit.HOURS.toMillis(1);
        millis = millis - TimeUnit.HOURS.toMillis(time.hoursPart);
        time.minutesPart = millis / TimeUnit.MINUTES.toMillis(1);
        millis = millis - TimeUnit.MINUTES.toMillis(time.minutesPart);
        time.secondsPart = millis / TimeUnit.SECONDS.toMillis(1);
        millis = millis - TimeUnit.SECONDS.toMillis(time.secondsPart);
        time.millisecondsPart = millis;
        return time;
    }

    public long getDaysPart() {
        return daysPart;
    }

    public long getHoursPart() {
        return hoursPart;
    }

    public long getMillisecondsPart() {
        return millisecondsPart;
    }

    public long getMinutesPart() {
        return minutesPart;
    }

    public long getSecondsPart() {
        return secondsPart;
    }

    @Override
    public String toString() {
        // Days and hours are shown only when positive, so spans under an hour print as mm:ss. Days
        // are not zero-padded.
        if (daysPart > 0L) {
            return String.format(Locale.getDefault(), "%d days %02d:%02d:%02d", daysPart, hoursPart, minutesPart, secondsPart);
        } else if (hoursPart > 0L) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hoursPart, minutesPart, secondsPart);
        } else {
            return String.format(Locale.getDefault(), "%02d:%02d", minutesPart, secondsPart);
        }
    }

    public String toStringWithMillis() {
        // The millisecond part is appended without padding, so 5 ms prints as ".5".
        return toString() + "." + millisecondsPart;
    }

    /**
     * Formats the total as an instant since the epoch in the default time zone rather than as a
     * span.
     */
    public String toString(String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(millisecondsTotal));
    }
}
