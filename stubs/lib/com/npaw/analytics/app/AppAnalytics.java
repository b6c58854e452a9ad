// Stand-in for the NPAW (Youbora) app analytics, which no registry serves: tracks whether an app session runs.
package com.npaw.analytics.app;

import java.util.Map;

public class AppAnalytics {

    private boolean running;

    public void begin(String screenName, Map<String, String> dimensions) {
        running = true;
    }

    public void end(Map<String, String> params) {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
