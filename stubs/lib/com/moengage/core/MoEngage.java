// Stand-in for the MoEngage marketing SDK (com.moengage), which no registry serves: the members the app
// calls. It keeps the configuration and whether the SDK is on; push messages go through MoEPushHelper.
package com.moengage.core;

import android.app.Application;
import android.content.Context;

import com.moengage.core.config.FcmConfig;
import com.moengage.core.config.InAppConfig;
import com.moengage.core.config.LogConfig;
import com.moengage.core.config.NotificationConfig;
import com.moengage.core.model.SdkState;

public class MoEngage {
    private static MoEngage instance;
    private static boolean sdkEnabled;

    private final Builder builder;

    private MoEngage(Builder builder) {
        this.builder = builder;
    }

    public static synchronized void initialiseDefaultInstance(MoEngage moEngage, SdkState sdkState) {
        instance = moEngage;
        sdkEnabled = sdkState == SdkState.ENABLED;
    }

    /**
     * The on/off flag lives only in memory and starts off again in each new process, unlike the
     * SDK, which persists the state it is given.
     */
    public static synchronized void enableSdk(Context context) {
        sdkEnabled = true;
    }

    public static synchronized void disableSdk(Context context) {
        sdkEnabled = false;
    }

    /** On only once initialised and not disabled since. */
    public static synchronized boolean isSdkEnabled() {
        return instance != null && sdkEnabled;
    }

    public static synchronized NotificationConfig notificationConfig() {
        return instance == null ? null : instance.builder.notificationConfig;
    }

    public static class Builder {
        private final Application application;
        private final String appId;
        private final DataCenter dataCenter;
        private InAppConfig inAppConfig;
        private NotificationConfig notificationConfig;
        private FcmConfig fcmConfig;
        private LogConfig logConfig;

        /**
         * The application, app id and data centre, like the in-app, FCM and log settings, are kept
         * but never read here; only the notification configuration is used, whereas the SDK acts
         * on all of them.
         */
        public Builder(Application application, String appId, DataCenter dataCenter) {
            this.application = application;
            this.appId = appId;
            this.dataCenter = dataCenter;
        }

        public Builder configureInApps(InAppConfig config) {
            inAppConfig = config;
            return this;
        }

        public Builder configureNotificationMetaData(NotificationConfig config) {
            notificationConfig = config;
            return this;
        }

        public Builder configureFcm(FcmConfig config) {
            fcmConfig = config;
            return this;
        }

        public Builder configureLogs(LogConfig config) {
            logConfig = config;
            return this;
        }

        public MoEngage build() {
            return new MoEngage(this);
        }
    }
}
