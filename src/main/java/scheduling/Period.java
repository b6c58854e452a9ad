package scheduling;

import time.Clock;

/**
 * One slot of a fixed length on the clock's time line: the slot that holds the current time, with
 * its start and end (epoch milliseconds, end exclusive). A length of 300000 puts slot bounds at
 * every full five minutes.
 */
public final class Period {

    private final long start;
    private final long end;

    private Period(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public static Period of(long lengthMillis) {
        long now = Clock.getInstance().now();
        long start = now - now % lengthMillis;
        return new Period(start, start + lengthMillis);
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    @Override
    public String toString() {
        return "Period[" + start + ", " + end + ")";
    }
}
