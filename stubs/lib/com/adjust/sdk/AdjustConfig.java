// Stand-in for the Adjust attribution SDK's configuration (com.adjust.sdk), which no registry serves: the
// members the app calls.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    private final String appToken;
    private final String environment;
    private LogLevel logLevel = LogLevel.INFO;
    private boolean preinstallTracking;

    public AdjustConfig(Context context, String appToken, String environment, boolean allowSuppressLogLevel) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void enablePreinstallTracking() {
        preinstallTracking = true;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    String getAppToken() {
        return appToken;
    }

    String getEnvironment() {
        return environment;
    }
}
