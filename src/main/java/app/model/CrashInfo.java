package app.model;

import java.io.Serializable;

/**
 * One crash: the throwable, when it happened and when the app had started (epoch milliseconds).
 */
public class CrashInfo implements Serializable {

    private final Throwable throwable;
    private final long crashTime;
    private final long bootTime;

    public CrashInfo(Throwable throwable, long crashTime, long bootTime) {
        this.throwable = throwable;
        this.crashTime = crashTime;
        this.bootTime = bootTime;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public long getCrashTime() {
        return crashTime;
    }

    public long getBootTime() {
        return bootTime;
    }

    /**
     * The same crash read back twice (the saved logs are read once to send and once to remove the
     * sent ones) is equal: one crash is told by its crash and boot times.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof CrashInfo && ((CrashInfo) o).crashTime == crashTime && ((CrashInfo) o).bootTime == bootTime;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(crashTime) * 31 + Long.hashCode(bootTime);
    }

    @Override
    public String toString() {
        return "CrashInfo(" + throwable + ", crashTime=" + crashTime + ", bootTime=" + bootTime + ")";
    }
}
