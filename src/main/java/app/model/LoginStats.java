package app.model;

/**
 * The start and login figures that the SQM heartbeat reports (times in epoch milliseconds).
 */
public class LoginStats {

    private long timeOfLastBoot;
    private long bootTime;
    private int failedLoginCount;
    private int successfulLoginCount;
    private int networkChangeCount;

    public long getTimeOfLastBoot() {
        return timeOfLastBoot;
    }

    public void setTimeOfLastBoot(long timeOfLastBoot) {
        this.timeOfLastBoot = timeOfLastBoot;
    }

    public long getBootTime() {
        return bootTime;
    }

    public int getFailedLoginCount() {
        return failedLoginCount;
    }

    public int getSuccessfulLoginCount() {
        return successfulLoginCount;
    }

    public int getNetworkChangeCount() {
        return networkChangeCount;
    }

    /**
     * Starts a new heartbeat period: the counts begin again from zero.
     */
    public void refresh() {
        failedLoginCount = 0;
        successfulLoginCount = 0;
        networkChangeCount = 0;
    }
}
