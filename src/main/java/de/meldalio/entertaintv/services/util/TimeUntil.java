/*
 * Holds a target instant in milliseconds and returns the remaining span as a Time, which is
 * negative once the start is past the target.
 */
package de.meldalio.entertaintv.services.util;

import time.Clock;

public class TimeUntil {

    private long untilMillis;

    public TimeUntil(long untilMillis) {
        this.untilMillis = untilMillis;
    }

    public Time getTimeUntil(long fromMillis) {
        return Time.fromMillis(untilMillis - fromMillis);
    }

    public Time getTimeUntilFromNow() {
        return getTimeUntil(Clock.getInstance().getCurrentTime());
    }
}
