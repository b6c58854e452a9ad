/*
 * Builds one JSON error report from an error category, a message and device, network and session
 * details, then posts it to a configured upload server with a backup URL. init reads the switch,
 * the servers and the item list from a ConfigTable, and stores the credentials and the
 * SessionService. isReady gates every send on those values. The three send methods each wrap a
 * CallbackTask that checks isReady and leads into buildAndSendError, which gathers fields through
 * DeviceUtils helpers and uploads with an ErrorResponseInterceptor. Upload failures are logged
 * there rather than thrown.
 */
package app.telemetry;

import app.model.CastingInfo;
import app.model.ConfigTable;
import app.model.ErrorInfo;
import app.model.ExtraInfo;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.meldalio.entertaintv.sqm.SqmServiceException;

import app.core2.ApiClientUtils;
import app.core2.DeviceUtils;
import app.core2.ContentMappings;
import app.core2.ContentMappings.ErrorCategory;
import app.core2.ContentMappings.SessionType;
import app.core2.ContentMappings.VideoQuality;
import app.core3.Callback;
import app.core3.DeviceIdProvider;
import app.core3.SessionApplication;

import app.services.ErrorEventService;
import app.services.SessionService;

import app.network.NetworkUtils;

import time.Clock;

import logging.Logger;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ErrorEventReporter implements ErrorEventService, ErrorEventService.ErrorEventAsync {

    private static final String LOG_TAG = "d";

    private SessionService sessionProvider;

    private String userName;

    private String password;

    private String uploadServer;

    private String uploadServerBackup;

    private String errorEventTypes;

    // Holds a list constants from config
    private List<String> errorEventItems;

    /**
     * True only when the config switch reads exactly "1". It stays false if init never received
     * settings.
     */
    private boolean enabled;

    @Override
    public boolean isReady() {
        // The backup server is not required. A blank primary URL or an empty item list keeps the
        // reporter silent even when the switch is on.
        return enabled
                && !TextUtils.isEmpty(uploadServer)
                && !DeviceUtils.isEmptyCollection(errorEventItems);
    }

    /**
     * Returns this same instance, so the async view shares every field set by init.
     */
    @Override
    public ErrorEventService.ErrorEventAsync async() {
        return this;
    }

    @Override
    public void init(
            ConfigTable settings,
            String username,
            String password,
            SessionService sessionProvider
    ) {
        // Credentials and the session provider are stored even when settings is null. In that case
        // the config fields keep their previous values, which start as null and false, so isReady
        // fails.
        this.userName = username;
        this.password = password;
        this.sessionProvider = sessionProvider;

        Logger.info(LOG_TAG, "init()");

        if (settings != null) {
            errorEventTypes = settings.get("Device.X_DT.ErrorEvent.ErrorEventTypeList");

            final String errorReportingSwitch = settings.get("Device.X_DT.ErrorEvent.Switch");
            // Any other value, including null or "true", disables reporting.
            enabled = "1".equals(errorReportingSwitch);

            uploadServer = settings.get("Device.X_DT.ErrorEvent.UploadServer");
            uploadServerBackup = settings.get("Device.X_DT.ErrorEvent.UploadServerBackup");

            Logger.debug(LOG_TAG, "uploadServer:" + uploadServer);
            Logger.debug(LOG_TAG, "uploadServerBackup:" + uploadServerBackup);

            // This list is passed with every key to the DeviceUtils put helpers in
            // buildAndSendError.
            errorEventItems = ApiClientUtils.splitParameters(
                    settings
                            .get("Device.X_DT.ErrorEvent.ErrorEventItemList"));
            ApiClientUtils.logEntries(LOG_TAG, "Device.X_DT.ErrorEvent.ErrorEventItemList", errorEventItems);
        }
    }

    /**
     * The only entry point that forwards extraInfo. A non-null timestamp override replaces the
     * clock time in the report.
     */
    @Override
    public hu.sydator.commons.threading.Cancellable sendErrorFull(
            final ErrorCategory errorCategory,
            final SessionType sessionType,
            final VideoQuality videoQuality,
            final String message,
            final Long currentTimestampOverride,
            final CastingInfo castingInfo,
            final ErrorInfo errorInfo,
            final ExtraInfo extraInfo,
            final Callback<Void> callback,
            final Callback<SqmServiceException> errorCallback
    ) {
        return new hu.sydator.commons.threading.CallbackTask<Void, SqmServiceException>(callback, errorCallback) {
            @Override
            public Void call(Void... args) {
                // Readiness is checked inside call, when the task runs, not when the task is
                // created.
                if (isReady()) {
                    return buildAndSendError(
                            errorCategory,
                            sessionType,
                            videoQuality,
                            message,
                            currentTimestampOverride,
                            castingInfo,
                            errorInfo,
                            extraInfo
                    );
                } else {
                    Logger.info(LOG_TAG, "Message not sent, service is not initialised!!!\n" + message);
                }
                return null;
            }
        }.executeAndReturn();
    }

    /**
     * Same as sendErrorFull without extraInfo. It goes through reportError, which passes null for
     * it.
     */
    @Override
    public hu.sydator.commons.threading.Cancellable sendErrorWithTimestamp(
            final ErrorCategory errorCategory,
            final SessionType sessionType,
            final VideoQuality videoQuality,
            final String message,
            final Long timestamp,
            final CastingInfo castingInfo,
            final ErrorInfo errorInfo,
            final Callback<Void> callback,
            final Callback<SqmServiceException> errorCallback
    ) {
        return new hu.sydator.commons.threading.CallbackTask<Void, SqmServiceException>(callback, errorCallback) {
            @Override
            public Void call(Void... args) {
                if (isReady()) {
                    return reportError(errorCategory, sessionType, videoQuality, message, timestamp, castingInfo, errorInfo);
                } else {
                    Logger.info(LOG_TAG, "Message not sent, service is not initialised!!!\n" + message);
                }
                return null;
            }
        }.executeAndReturn();
    }

    /**
     * No timestamp override is passed, so the report carries the clock time.
     */
    @Override
    public hu.sydator.commons.threading.Cancellable sendErrorAsync(
            final ErrorCategory errorCategory,
            final SessionType sessionType,
            final VideoQuality videoQuality,
            final String message,
            final CastingInfo castingInfo,
            final ErrorInfo errorInfo,
            final Callback<Void> callback,
            final Callback<SqmServiceException> errorCallback
    ) {

        return new hu.sydator.commons.threading.CallbackTask<Void, SqmServiceException>(callback, errorCallback) {
            @Override
            public Void call(Void... voids) {
                return sendErrorIfReady(
                        errorCategory,
                        sessionType,
                        videoQuality,
                        message,
                        castingInfo,
                        errorInfo
                );
            }
        }.executeAndReturn();

    }

    /**
     * Synchronous form run by sendErrorAsync's task. When not ready, it logs the message and
     * returns null.
     */
    public Void sendErrorIfReady(
            ErrorCategory errorCategory,
            SessionType sessionType,
            VideoQuality videoQuality,
            String message,
            CastingInfo castingInfo,
            ErrorInfo errorInfo
    ) {
        if (isReady()) {
            return reportError(errorCategory, sessionType, videoQuality, message, null, castingInfo, errorInfo);
        } else {
            Logger.info(LOG_TAG, "Message not sent, service is not initialised!!!\n" + message);
        }
        return null;
    }

    public Void reportError(
            ErrorCategory errorCategory,
            SessionType sessionType,
            VideoQuality videoQuality,
            String message,
            Long currentTimestampOverride,
            CastingInfo castingInfo,
            ErrorInfo errorInfo
    ) {
        // extraInfo is null here, so the extra-info block for DEVICE_INTERNAL_ERROR and
        // LOGIN_ERROR never runs on this path.
        buildAndSendError(
                errorCategory,
                sessionType,
                videoQuality,
                message,
                currentTimestampOverride,
                castingInfo,
                errorInfo,
                null
        );

        return null;
    }

    public Void buildAndSendError(
            ErrorCategory errorCategory,
            SessionType sessionType,
            VideoQuality videoQuality,
            String message,
            Long currentTimestampOverride,
            CastingInfo castingInfo,
            ErrorInfo errorInfo,
            ExtraInfo extraInfo
    ) {
        String errorEventType = ContentMappings.errorTypeName(errorCategory);

        String connectionType = NetworkUtils.getConnectionType(SessionApplication.getAppContext());

        String serviceType = ContentMappings.sessionTypeName(sessionType);
        String subService = ContentMappings.videoQualityName(videoQuality);
        String errorCode = "";

        // The error code is the number in parentheses within the message
        Pattern pattern = Pattern.compile("\\((\\d*)\\)");
        if (pattern != null) {
            Matcher matcher = pattern.matcher(message);
            // find() takes only the first parenthesised run. "Playback failed (1002) (7)" gives
            // "1002", and "(abc)" does not match and leaves "". "()" matches with an empty group,
            // which also gives "".
            if (matcher.find()) {
                errorCode = matcher.group(1);
            }
        }

        // 3G and LTE are reported as "Mobile". Other connection types pass through unchanged.
        if ("3G".equals(connectionType) || "LTE".equals(connectionType)) {
            connectionType = "Mobile";
        }

        // A network-change report that carries an override timestamp sends the literal string
        // "NULL" as AccessType. This replaces even the "Mobile" mapping above.
        if (errorCategory.equals(ErrorCategory.NETWORK_CHANGE) && currentTimestampOverride != null) {
            connectionType = "NULL";
        }

        // The body is a JSON array holding the single item built below.
        JsonArray json = new JsonArray();
        JsonObject item = new JsonObject();

        // Each field goes through putValue together with the configured item list, which is handed
        // over with every key.
        DeviceUtils.putValue(errorEventItems, item, "URL", "");
        DeviceUtils.putValue(errorEventItems, item, "ClientVersion", app.core3.DeviceUtils.getVersionName(SessionApplication.getAppContext()));
        DeviceUtils.putValue(errorEventItems, item, "ErrorMessage", message);
        DeviceUtils.putValue(errorEventItems, item, "ErrorCode", errorCode);
        DeviceUtils.putValue(errorEventItems, item, "AccessType", connectionType);

        // An override of 5000 is sent as 5000. A null override falls back to Clock's current time.
        long timestamp = currentTimestampOverride != null ? currentTimestampOverride : Clock.getInstance().getCurrentTime();
        DeviceUtils.putValue(errorEventItems, item, "Timestamp", timestamp);

        DeviceUtils.putValue(errorEventItems, item, "ErrorEventType", errorEventType);
        DeviceUtils.putValue(errorEventItems, item, "DeviceID", DeviceIdProvider.getDeviceId(SessionApplication.getAppContext()));
        DeviceUtils.putValue(errorEventItems, item, "DeviceModel", android.os.Build.MODEL);
        DeviceUtils.putValue(errorEventItems, item, "DeviceSupplier", android.os.Build.MANUFACTURER);
        // sessionProvider must have been set by init. Subscriber and session IDs are read here, at
        // send time, not when the reporter is initialised.
        DeviceUtils.putValue(errorEventItems, item, "SubscriberID", sessionProvider.getSubscriberId());
        DeviceUtils.putValue(errorEventItems, item, "ServiceType", serviceType);
        DeviceUtils.putValue(errorEventItems, item, "SessionID", sessionProvider.getSessionId());
        DeviceUtils.putValue(errorEventItems, item, "SubService", subService);
        // Component and ReportDataModelVersion below carry the same constant.
        DeviceUtils.putValue(errorEventItems, item, "Component", "1.00A_AOS");

        // While casting, the target and all three Info slots come from castingInfo, and errorInfo
        // is ignored.
        if (castingInfo != null && castingInfo.isCasting()) {
            DeviceUtils.putValue(errorEventItems, item, "CastingTarget", castingInfo.getCastingTarget());
            DeviceUtils.putValue(errorEventItems, item, "Info1", castingInfo.getInfo1());
            DeviceUtils.putValue(errorEventItems, item, "Info2", castingInfo.getInfo2());
            DeviceUtils.putValue(errorEventItems, item, "Info3", castingInfo.getInfo3());
        } else {
            if (errorInfo != null) {
                DeviceUtils.putValue(errorEventItems, item, "Info1", errorInfo.getInfo1());
                DeviceUtils.putValue(errorEventItems, item, "Info2", errorInfo.getInfo2());
            }

            // A non-casting report with a known target packs the casting Info1 and Info2 into
            // Info3. For example, "hdmi" and "paused" give "hdmi; paused", and a null part prints
            // as "null".
            if (castingInfo != null && castingInfo.hasCastingTarget()) {
                DeviceUtils.putValue(errorEventItems, item, "CastingTarget", castingInfo.getCastingTarget());
                DeviceUtils.putValue(errorEventItems, item, "Info3", String.format("%s; %s", castingInfo.getInfo1(), castingInfo.getInfo2()));
            }
        }

        // These puts run after the casting and error-info puts for the same keys, so for these two
        // categories extraInfo's values are written last.
        if ((ErrorCategory.DEVICE_INTERNAL_ERROR == errorCategory || ErrorCategory.LOGIN_ERROR == errorCategory) && extraInfo != null) {
            DeviceUtils.putValue(errorEventItems, item, "Info1", extraInfo.getInfo1());
            DeviceUtils.putValue(errorEventItems, item, "Info2", extraInfo.getInfo2());
            DeviceUtils.putValue(errorEventItems, item, "Info3", extraInfo.getInfo3());
        }

        // The value is unboxed by the != 0 test, so a null first element would throw.
        Integer signalStrength = NetworkUtils.getSignalStrength().first;
        int wifiChannel = NetworkUtils.getWifiChannel();
        String wifiStandard = NetworkUtils.getWifiStandard();
        String networkType = NetworkUtils.getNetworkType();
        // A zero signal strength or channel, and empty strings, are left out. These four fields
        // and ReportDataModelVersion use putValueIfKeyExists instead of putValue.
        if (signalStrength != 0) {
            DeviceUtils.putValueIfKeyExists(errorEventItems, item, "SignalStrength", signalStrength);
        }
        if (wifiChannel != 0) {
            DeviceUtils.putValueIfKeyExists(errorEventItems, item, "WifiChannelNumber", wifiChannel);
        }
        if (!TextUtils.isEmpty(wifiStandard)) {
            DeviceUtils.putValueIfKeyExists(errorEventItems, item, "WifiStandard", wifiStandard);
        }
        if (!TextUtils.isEmpty(networkType)) {
            DeviceUtils.putValueIfKeyExists(errorEventItems, item, "AccessTechnology", networkType);
        }
        DeviceUtils.putValueIfKeyExists(errorEventItems, item, "ReportDataModelVersion", "1.00A_AOS");

        json.add(item);

        Logger.debug(LOG_TAG, "sendError(body): " + json.toString());

        try {
            // A fresh interceptor per upload gives each report its own single digest retry.
            ApiClientUtils.postJsonWithFallback(
                    json.toString(),
                    uploadServer,
                    uploadServerBackup,
                    userName,
                    password,
                    new ErrorResponseInterceptor(this, userName, password)
            );
        } catch (SqmServiceException e) {
            // The exception is only logged and not passed on, and the method returns null either
            // way.
            Logger.exception(e);
        }

        return null;
    }

}
