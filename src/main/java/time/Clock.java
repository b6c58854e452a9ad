package time;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import java.net.InetAddress;

import logging.Logger;

/**
 * The app's clock: the system time corrected by the offset measured against an NTP server, so
 * that times compared with the servers' (programme start and end, expiry) agree with them.
 * Until a server has answered, it is the system time.
 * The system properties time.ntpServer and time.ntpPort point the query at another host.
 */
public class Clock {

    private static final String TAG = "Clock";
    private static final int TIMEOUT_MS = 10_000;
    private static final Clock INSTANCE = new Clock();

    private volatile String ntpServer;
    private volatile long offset;
    private volatile boolean synchronized_;

    public static Clock getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return ntpServer != null;
    }

    public boolean isSynchronized() {
        return synchronized_;
    }

    public void initialize(String ntpServer) {
        setNtpServer(ntpServer);
    }

    /**
     * Queries the server in the background; the offset applies once it has answered.
     */
    public void setNtpServer(final String ntpServer) {
        this.ntpServer = ntpServer;
        Thread thread = new Thread(() -> synchronize(ntpServer), "Clock-NTP");
        thread.setDaemon(true);
        thread.start();
    }

    private void synchronize(String server) {
        NTPUDPClient client = new NTPUDPClient();
        client.setDefaultTimeout(TIMEOUT_MS);
        try {
            String host = System.getProperty("time.ntpServer", server);
            int port = Integer.getInteger("time.ntpPort", NTPUDPClient.DEFAULT_PORT);
            TimeInfo info = client.getTime(InetAddress.getByName(host), port);
            info.computeDetails();
            if (info.getOffset() != null && server.equals(ntpServer)) {
                offset = info.getOffset();
                synchronized_ = true;
                Logger.info(TAG, "Synchronized with %s, offset %d ms", server, offset);
            }
        } catch (Exception e) {
            Logger.warn(TAG, e, "NTP query to " + server + " failed");
        } finally {
            client.close();
        }
    }

    public long now() {
        return System.currentTimeMillis() + offset;
    }

    public long currentTimeMillis() {
        return now();
    }

    public long getCurrentTime() {
        return now();
    }

    public long getCurrentTimeMillis() {
        return now();
    }

    public long getCurrentMillis() {
        return now();
    }

    public long getTimeInMillis() {
        return now();
    }

    public long currentTime() {
        return now();
    }

    public long getTimestamp() {
        return now();
    }

    public long getTime() {
        return now();
    }
}
