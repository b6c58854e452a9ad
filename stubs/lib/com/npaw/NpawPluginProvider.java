// Stand-in for the NPAW (Youbora) plugin provider, which no registry serves: holds the one plugin instance.
package com.npaw;

import android.app.Activity;

import com.npaw.balancer.BalancerOptions;
import com.npaw.core.options.AnalyticsOptions;
import com.npaw.core.util.extensions.Log;
import com.npaw.diagnostics.DiagnosticOptions;

public final class NpawPluginProvider {

    private static NpawPlugin instance;

    private NpawPluginProvider() {
    }

    public static synchronized void initialize(String accountCode, Activity activity, AnalyticsOptions analyticsOptions,
            BalancerOptions balancerOptions, DiagnosticOptions diagnosticOptions, Log.Level logLevel) {
        if (instance == null) {
            instance = new NpawPlugin(analyticsOptions);
        }
    }

    /** The plugin made by initialize; an uninitialised provider gives one with default options. */
    public static synchronized NpawPlugin getInstance() {
        if (instance == null) {
            instance = new NpawPlugin(null);
        }
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }
}
