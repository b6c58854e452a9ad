/*
 * Records one crash as a Throwable plus a timestamp and a startup time, serialisable as a single
 * object for SQM reporting. Equality and hashing use the two times and the throwable's class name.
 */
package de.meldalio.entertaintv.sqm.model;

import android.util.Log;

import java.io.Serializable;
import java.util.Objects;

public class SqmCrashLog implements Serializable {

    private long timestamp, startupTime;
    private Throwable throwable;

    public SqmCrashLog(final Throwable throwable, final long timestamp, final long startupTime) {
        this.throwable = throwable;
        this.timestamp = timestamp;
        this.startupTime = startupTime;
    }

    public long getStartupTime() {
        return startupTime;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        // Log.getStackTraceString turns the throwable's stack trace into the text appended here.
        return "Timestamp: " + timestamp + ", StartupTime: " + startupTime + ", StackTrace: " + Log.getStackTraceString(throwable);
    }
    /**
     * Logs are equal when both times match and the throwables share a class name; messages and
     * stack traces are ignored, so two NullPointerExceptions with the same times count as one.
     * Both throwables must be non-null.
     */
    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof SqmCrashLog)) {
            return false;
        }
        SqmCrashLog other = (SqmCrashLog) obj;
        return Objects.equals(this.timestamp, other.timestamp) && Objects.equals(this.startupTime, other.startupTime)
                && Objects.equals(this.throwable.getClass().getName(), other.throwable.getClass().getName());
    }

    /**
     * Hashes the same three values that equals compares, so equal logs get equal hash codes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.timestamp, this.startupTime, this.throwable.getClass().getName());
    }

}
