/*
 * Holds an app token and environment without the SDK's checks on them; the context and
 * allowSuppressLogLevel arguments are ignored.
 */
package com.adjust.sdk;

import android.content.Context;

/**
 * Stand-in for the attribution SDK's configuration (stubs/lib; see {@link Adjust}). Called members
 * only.
 */
public class AdjustConfig
{
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final String appToken;
    final String environment;
    LogLevel logLevel = LogLevel.INFO;
    boolean preinstallTracking;

    public AdjustConfig(Context context, String appToken, String environment, boolean allowSuppressLogLevel)
    {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void enablePreinstallTracking()
    {
        preinstallTracking = true;
    }

    public void setLogLevel(LogLevel logLevel)
    {
        this.logLevel = logLevel;
    }
}
