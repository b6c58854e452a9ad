// Stand-in for the Adjust attribution SDK (com.adjust.sdk), which no registry serves: the members the app
// calls. Events wait on the device while the SDK is offline, not started or not resumed, and are handed
// on (logged: there is no attribution server here) once it is started, enabled and online.
package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Adjust {
    private static final String TAG = "Adjust";
    private static final List<AdjustEvent> heldEvents = new ArrayList<>();
    private static AdjustConfig config;
    private static boolean enabled = true;
    private static boolean offline;
    private static String pushToken;

    private Adjust() {
    }

    public static synchronized void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
        send();
    }

    public static synchronized void enable() {
        enabled = true;
        send();
    }

    /** A disabled SDK drops what it holds and tracks nothing. */
    public static synchronized void disable() {
        enabled = false;
        heldEvents.clear();
    }

    public static synchronized void isEnabled(Context context, OnIsEnabledListener listener) {
        listener.onIsEnabledRead(enabled);
    }

    public static synchronized void switchToOfflineMode() {
        offline = true;
    }

    public static synchronized void switchBackToOnlineMode() {
        offline = false;
        send();
    }

    public static synchronized void setPushToken(String token, Context context) {
        pushToken = token;
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        if (!enabled) {
            return;
        }
        heldEvents.add(event);
        send();
    }

    public static void onResume() {
        Log.d(TAG, "session resumed");
    }

    public static void onPause() {
        Log.d(TAG, "session paused");
    }

    private static void send() {
        if (config == null || !enabled || offline) {
            return;
        }
        for (AdjustEvent event : heldEvents) {
            Log.d(TAG, "event " + event.getEventToken() + " for app " + config.getAppToken() + " (" + config.getEnvironment()
                    + "), push token " + pushToken);
        }
        heldEvents.clear();
    }
}
