/*
 * Builds crash reports from CrashInfo records and uploads them to configured servers. configure
 * reads the switch, the primary and backup upload servers and the parameter list from the config
 * table. sendCrashReport turns one record into a body and posts it, and sendCrashReports repeats
 * this for a list on a background task, counting the uploads. Nothing is sent until configure has
 * seen a switch value of "1".
 */
package app.telemetry;

import android.os.Build;

import app.core2.ApiClientUtils;
import app.core2.CallbackTask;
import app.core2.DeviceUtils;
import app.core3.Callback;
import app.core3.DeviceIdProvider;
import app.core3.SessionApplication;
import logging.Logger;
import app.model.ConfigTable;
import app.model.CrashInfo;
import app.services.CrashService;

import com.google.gson.JsonObject;

import de.meldalio.entertaintv.sqm.SqmServiceException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

public class CrashReporter implements CrashService, CrashService.AsyncCrashService {

    private static final String LOG_TAG = "b";
    private boolean enabled;
    private String uploadServer;
    private String uploadServerBackup;
    private String userName;
    private String userPassword;
    /**
     * Names from the config's parameter list; each report field is handed to putValueIfKeyExists
     * together with this list. It stays null if configure never received a config.
     */
    private List<String> paramList;

    @Override
    public void configure(ConfigTable config, String userName, String userPassword) {
        this.userName = userName;
        this.userPassword = userPassword;

        if (config != null) {
            // Any switch value other than "1", including a missing key, turns reporting off.
            this.enabled = "1".equals(config.get("Device.X_DT.Crashlog.Switch"));
            this.uploadServer = config.get("Device.X_DT.Crashlog.UploadServer");
            this.uploadServerBackup = config.get("Device.X_DT.Crashlog.UploadServerBackup");
            this.paramList = ApiClientUtils.splitParameters(config.get("Device.X_DT.Crashlog.ParamterList"));

            ApiClientUtils.logEntries(LOG_TAG, "Device.X_DT.Crashlog.ParamterList", paramList);
        }
    }

    @Override
    public CrashService.AsyncCrashService async() {
        return this;
    }

    /**
     * Returns false without sending when disabled, and true once the post call returns; upload
     * errors propagate as SqmServiceException.
     */
    @Override
    public boolean sendCrashReport(CrashInfo info) throws SqmServiceException {
        if (!this.enabled) return false;

        //construct json
        JsonObject json = new JsonObject();
        DeviceUtils.putValueIfKeyExists(paramList, json, "BootTime", info.getBootTime());
        DeviceUtils.putValueIfKeyExists(paramList, json, "ClientVersion", app.core3.DeviceUtils.getVersionName(SessionApplication.getAppContext()));
        DeviceUtils.putValueIfKeyExists(paramList, json, "CrashCause", "Uncaught exception");
        DeviceUtils.putValueIfKeyExists(paramList, json, "CrashLevel", "Client");
        DeviceUtils.putValueIfKeyExists(paramList, json, "CrashTime", info.getCrashTime());
        DeviceUtils.putValueIfKeyExists(paramList, json, "Crashdump", info.getThrowable().toString());
        DeviceUtils.putValueIfKeyExists(paramList, json, "DeviceID", DeviceIdProvider.getDeviceId(SessionApplication.getAppContext()));
        DeviceUtils.putValueIfKeyExists(paramList, json, "DeviceModel", Build.MODEL);
        DeviceUtils.putValueIfKeyExists(paramList, json, "DeviceOS", DeviceUtils.getAndroidVersionName());
        DeviceUtils.putValueIfKeyExists(paramList, json, "SubscriberID", "");

        StringBuilder builder = new StringBuilder(json.toString());

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        info.getThrowable().printStackTrace(pw);
        String stackTrace = sw.toString();

        // The body is the JSON object, a blank line, then the full stack trace as plain text, so
        // the whole body is not one JSON document.
        builder.append("\n\n");
        builder.append(stackTrace);

        Logger.debug(LOG_TAG, builder.toString());

        ApiClientUtils.postJsonWithFallback(builder.toString(), uploadServer, uploadServerBackup,
                userName, userPassword, new ErrorResponseInterceptor(this, userName, userPassword));

        return true;
    }

    /**
     * Counts reports actually sent, and progressCallback fires once for each of them. A failing
     * report is logged and the loop goes on; a null list or a disabled reporter yields 0. enabled
     * is read when the task runs, not when this method is called.
     */
    @Override
    public hu.sydator.commons.threading.Cancellable sendCrashReports(final List<CrashInfo> crashInfos, final Callback<Integer> successCallback, final Callback<Exception> errorCallback, final Callback<CrashInfo> progressCallback) {
        return new CallbackTask<Integer, Exception, CrashInfo>(successCallback, errorCallback, progressCallback) {
            @Override
            public Integer call(Void... params) {
                int i = 0;

                if (crashInfos != null && enabled) {
                    for (CrashInfo info : crashInfos) {
                        try {
                            if (sendCrashReport(info)) {
                                i++;
                                if (progressCallback != null) {
                                    progressCallback.accept(info);
                                }
                            }
                        } catch (SqmServiceException e) {
                            Logger.logException(e);
                        }
                    }
                }

                return i;
            }
        }.executeAndReturn();
    }
}
