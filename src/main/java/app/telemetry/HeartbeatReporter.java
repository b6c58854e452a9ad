/*
 * Sends periodic diagnostic heartbeats describing the device, its network and login counters.
 * configure takes the interval, switch, upload servers and list values from the config table and
 * stores the session provider. sendHeartBeat assembles a nested JSON report and posts it through
 * postJsonWithFallback with both servers, and sendHeartBeatAsync runs the same work on a
 * background task. isReady gates every send, and the caller's sequence number and start time go
 * into the report unchanged.
 */
package app.telemetry;

import android.net.DhcpInfo;
import android.os.Build;
import android.text.TextUtils;

import app.core2.ApiClientUtils;
import app.core3.DeviceUtils;
import app.core3.Callback;
import app.core3.DeviceIdProvider;
import app.core3.SessionApplication;
import logging.Logger;
import app.model.ConfigTable;
import app.model.LoginStats;
import app.network.NetworkUtils;
import app.services.HeartbeatService;
import app.services.SessionService;
import time.Clock;

import com.google.gson.JsonObject;

import de.meldalio.entertaintv.sqm.SqmServiceException;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class HeartbeatReporter implements HeartbeatService, HeartbeatService.AsyncHeartbeatService {

    private static final String LOG_TAG = "c";
    private boolean enabled;
    /**
     * Seconds between heartbeats, 15 minutes giving 900; reported as both ReportDuration and
     * StatCycle.
     */
    private long heartBeatInterval = TimeUnit.MINUTES.toSeconds(15);
    /**
     * Source of the Initialization counters; getLoginStats hands out this same object, so changes
     * made through it appear in the next heartbeat.
     */
    private LoginStats loginStats = new LoginStats();
    private String uploadServer;
    private String uploadServerBackup;
    private SessionService sessionProvider;
    private List<String> subServices;
    private List<String> paramList;
    private String userName;
    private String userPassword;

    /**
     * sendHeartBeat logs its own upload failures, so the task's result is null whether or not the
     * post succeeded.
     */
    @Override
    public hu.sydator.commons.threading.Cancellable sendHeartBeatAsync(final int sequenceNumber, final long startTime, final String castingTarget, Callback<Void> successCallback, Callback<SqmServiceException> errorCallback) {
        return new hu.sydator.commons.threading.CallbackTask<Void, SqmServiceException>(successCallback, errorCallback) {
            @Override
            public Void call(Void... voids) {
                sendHeartBeat(sequenceNumber, startTime, castingTarget);
                return null;
            }
        }.executeAndReturn();
    }

    @Override
    public HeartbeatService.AsyncHeartbeatService async() {
        return this;
    }

    @Override
    public void configure(ConfigTable config, String userName, String userPassword, SessionService sessionProvider) {
        this.userName = userName;
        this.userPassword = userPassword;
        this.sessionProvider = sessionProvider;

        if (config != null) {
            // The current interval is passed as the default, so when the key is absent or its
            // value is not taken, the earlier interval (900 at first) stays in force.
            this.heartBeatInterval = ApiClientUtils.parseLongOrDefault(config.get("Device.X_DT.DiagnosticReport.Interval"), this.heartBeatInterval);
            // Only a switch value of exactly "1" enables sending; anything else, including a
            // missing key, disables it.
            this.enabled = "1".equals(config.get("Device.X_DT.DiagnosticReport.Switch"));
            this.uploadServer = config.get("Device.X_DT.DiagnosticReport.UploadServer");
            this.uploadServerBackup = config.get("Device.X_DT.DiagnosticReport.UploadServerBackup");

            Logger.info(LOG_TAG, "serviceSwitch: " + this.enabled);
            Logger.info(LOG_TAG, "heartBeatInterval: " + this.heartBeatInterval);
            Logger.info(LOG_TAG, "uploadServer: " + this.uploadServer);
            Logger.info(LOG_TAG, "uploadServerBackup: " + this.uploadServerBackup);

            this.subServices = ApiClientUtils.splitParameters(config.get("Device.X_DT.DiagnosticReport.SubServiceList"));
            this.paramList = ApiClientUtils.splitParameters(config.get("Device.X_DT.DiagnosticReport.ParamterList"));

            ApiClientUtils.logEntries(LOG_TAG, "Device.X_DT.DiagnosticReport.SubServiceList", subServices);
            ApiClientUtils.logEntries(LOG_TAG, "Device.X_DT.DiagnosticReport.ParamterList", paramList);
        }
    }

    @Override
    public void sendHeartBeat(int sequenceNumber, long startTime, String castingTarget) {
        // isReady is true only after configure received a config, which also set sessionProvider.
        // Without it, the call returns quietly and sends nothing.
        if (!isReady()) {
            Logger.debug(LOG_TAG, "service is not initialised");
            return;
        }

        // One clock reading serves as both ScheduledUploadTime and CurrentTime, so the two fields
        // always match.
        long scheduledTime = Clock.getInstance().now();

        JsonObject statusInfo = new JsonObject();
        statusInfo.addProperty("DeviceID", DeviceIdProvider.getDeviceId(SessionApplication.getAppContext()));
        statusInfo.addProperty("SubscriberID", this.sessionProvider.getSubscriberId());
        statusInfo.addProperty("DeviceModel", Build.MODEL);
        statusInfo.addProperty("DeviceSupplier", Build.MANUFACTURER);
        statusInfo.addProperty("ScheduledUploadTime", scheduledTime);
        statusInfo.addProperty("ClientVersion", DeviceUtils.getVersionName(SessionApplication.getAppContext()));
        statusInfo.addProperty("DeviceOS", "Android" + Build.VERSION.RELEASE);
        statusInfo.addProperty("CurrentTime", scheduledTime);
        statusInfo.addProperty("TimeOfLastBoot", this.loginStats.getTimeOfLastBoot());
        statusInfo.addProperty("Player", "Accedo-Player-2.2.1");
        statusInfo.addProperty("AccessType", NetworkUtils.getConnectionType(SessionApplication.getAppContext()));
        statusInfo.addProperty("IPAddress", NetworkUtils.getLocalIpAddress(true));

        // castingTarget is added only when the caller passed a non-empty value.
        if (!TextUtils.isEmpty(castingTarget)) {
            statusInfo.addProperty("castingTarget", castingTarget);
        }

        // Subnet mask and gateway are included only when DHCP info is available; their integer
        // fields are formatted as dotted IPv4 strings.
        DhcpInfo dhcpInfo = NetworkUtils.getDhcpInfo();

        if (dhcpInfo != null) {
            statusInfo.addProperty("SubnetMask", NetworkUtils.formatIpv4Address(dhcpInfo.netmask));
            statusInfo.addProperty("DefaultGateway", NetworkUtils.formatIpv4Address(dhcpInfo.gateway));
        }

        JsonObject initialization = new JsonObject();
        // Boot time is held in milliseconds but reported in seconds: 1,500,000 ms becomes 1500.
        initialization.addProperty("BootTime", TimeUnit.MILLISECONDS.toSeconds(this.loginStats.getBootTime()));
        initialization.addProperty("FailedLoginCounter", this.loginStats.getFailedLoginCount());
        initialization.addProperty("SuccessfulLoginCounter", this.loginStats.getSuccessfulLoginCount());
        initialization.addProperty("NetworkChangeNumber", this.loginStats.getNetworkChangeCount());

        JsonObject json = new JsonObject();
        json.addProperty("StartTime", startTime);
        json.addProperty("ReportDuration", this.heartBeatInterval);
        json.addProperty("StatCycle", this.heartBeatInterval);
        json.addProperty("SequenceNumber", sequenceNumber);
        json.addProperty("ReportDataModelVersion", "1.00A_AOS");
        json.add("StatusInformation", statusInfo);
        json.add("Initialization", initialization);

        Logger.info(LOG_TAG, "sendHeartBeat(body): " + json.toString());

        // Upload failures are logged and not rethrown, so callers see no error from a failed
        // heartbeat.
        try {
            ApiClientUtils.postJsonWithFallback(json.toString(), uploadServer, uploadServerBackup,
                    userName, userPassword, new ErrorResponseInterceptor(this, userName, userPassword));
        } catch (SqmServiceException e) {
            Logger.logException(e);
        }
    }

    @Override
    public long getHeartBeatInterval() {
        return this.heartBeatInterval;
    }

    @Override
    public LoginStats getLoginStats() {
        return this.loginStats;
    }

    /**
     * True when the switch is on and at least one of the two upload servers passes isHttpUrl; a
     * valid backup alone is enough.
     */
    public boolean isReady() {
        return enabled && (ApiClientUtils.isHttpUrl(this.uploadServer) || ApiClientUtils.isHttpUrl(this.uploadServerBackup));
    }
}
