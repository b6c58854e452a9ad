/*
 * Reacts to connectivity broadcasts by tracking the active network type. A change in the
 * simplified network name schedules a reconnect task on the main thread after a short delay; a new
 * change cancels the pending one first. That task silently logs in again when services are ready,
 * reports offline recovery and access type changes as network-change errors, sends an analytics
 * status event, and records the new type. Each broadcast also passes the offline flag to the
 * analytics service.
 */
package de.meldalio.entertaintv.smartphone.utils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.core3.SessionApplication;

import cast.CastUtils;

import com.npaw.analytics.video.VideoAdapter;

import app.core.ServiceLocator;

import de.meldalio.entertaintv.services.responsecheckers.EpgResponseChecker;

import logging.Logger;

import app.core2.ContentMappings;

import app.network.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Network connection change receiver
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "j1";

    /**
     * Bound to the main looper, so the delayed reconnect runs on the main thread and can be
     * cancelled with removeCallbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The raw connection type and its simplified name; onReceive compares names, while the
     * reconnect task compares raw types.
     */
    private String lastAccessType, lastAccessName;

    /**
     * Session type sent with each network-change report; it stays NUL until setConnectionType is
     * called.
     */
    private ContentMappings.SessionType connectionType;

    public NetworkChangeReceiver(final String lastAccessType) {
        this.connectionType = ContentMappings.SessionType.NUL;
        this.lastAccessType = lastAccessType;
        this.lastAccessName = NetworkUtils.simplifyNetworkType(lastAccessType);
    }

    static String getTag() {
        return LOG_TAG;
    }

    /**
     * Runs 500 ms after the last name change; it reads the connection type afresh because it may
     * differ from the one seen in the broadcast.
     */
    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            String accessType = NetworkUtils.getConnectionType(SessionApplication.getAppContext());
            String accessName = NetworkUtils.simplifyNetworkType(accessType);

            // Login is only tried once services are ready, no boot flow is pending and control
            // metadata is loaded; on success a re-login broadcast is sent and a heartbeat
            // triggered, and a failure is ignored.
            if (ServiceLocator.isReady() && !ServiceLocator.authManager.isBootFlowNeeded() && ServiceLocator.serviceRegistry.getControlMetadata() != null) {
                Logger.log(getTag(), "onConnectivityChanged() - triggering reLoginOnNetworkChange()");
                ServiceLocator.authManager.async().silentLogin(/*update*/true, /*isConnectivity*/true, /*isTimer*/true, (auth) -> {
                    EpgResponseChecker.sendReLoginOnNetworkChangeBroadcast(true);
                    
                    ServiceLocator.huaweiService.heartbeat().triggerAsync(null, null);
                }, (error) -> {
                    /* background re-login failed, nothing to do here */
                });
            } else {
                Logger.log(getTag(), "onConnectivityChanged() - Services are not initialised skipping this time reLoginOnNetworkChange()");
            }

            // A value other than -1 means an offline period was recorded; it is reported with that
            // timestamp and then reset, so it is sent once.
            if (Settings.getOfflineModeTimestamp() != -1L) {
                ServiceLocator.storage.getErrorEventReporter().async().sendErrorWithTimestamp(ContentMappings.ErrorCategory.NETWORK_CHANGE,
                    connectionType, ContentMappings.VideoQuality.UNKNOWN, "Network has changed to OFFLINE", Settings.getOfflineModeTimestamp(), CastUtils.buildCastConnectionInfo(), null,
                    (result)-> {},
                    (error) -> {}
                );
                sendConnectionTypeEvent();
                Settings.resetOfflineModeTimestamp();
            }

            // Compared case-insensitively with the raw last type, so a change within the same
            // simplified name is still reported here.
            if (!accessType.equalsIgnoreCase(lastAccessType)) {
                Logger.log(getTag(), "onConnectivityChanged SQM reports: " + accessType);
                ServiceLocator.storage.getErrorEventReporter().async().sendErrorAsync(ContentMappings.ErrorCategory.NETWORK_CHANGE, connectionType,
                    ContentMappings.VideoQuality.UNKNOWN, "Network has changed to " + accessType,
                    CastUtils.buildCastConnectionInfo(), null,
                    (result) -> {},
                    (error) -> {}
                );
                sendConnectionTypeEvent();
            }

            // Updated after reporting, so the next broadcast and the next run compare against this
            // network.
            lastAccessType = accessType;
            lastAccessName = accessName;
        }
    };

    private void sendConnectionTypeEvent() {
        // The event is only fired when a video analytics adapter exists and is not being
        // destroyed.
        VideoAdapter analyticsVideoAdapter = ServiceLocator.deviceHelper.getVideoAdapter();
        if (analyticsVideoAdapter != null && !analyticsVideoAdapter.isDestroying()) {
            Map<String, String> params = new HashMap<>();
            params.put("EventType", "ConnectionTypeChanged");
            params.put("AccessTechnology", NetworkUtils.getDetailedNetworkType());
            analyticsVideoAdapter.fireEvent("Status_Change", params);
        }
    }

    /**
     * Indicates whether the active network connection name differs from
     * the last recorded one.
     *
     * @return true if the network details have changed
     */
    public boolean isAccessNameChanged() {
        String yesNetworkType = NetworkUtils.getConnectionType(SessionApplication.getAppContext());
        String yesAccess = NetworkUtils.simplifyNetworkType(yesNetworkType);
        // Compares simplified names only, so changes between raw types that simplify to the same
        // name return false.
        return !lastAccessName.equals(yesAccess);
    }

    public void setConnectionType(final ContentMappings.SessionType connectionType) {
        this.connectionType = connectionType;
    }

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = DeviceInfo.isNetworkConnected(context);

        String accessType = NetworkUtils.getConnectionType(SessionApplication.getAppContext());
        String accessName = NetworkUtils.simplifyNetworkType(accessType);

        Logger.log(LOG_TAG, "onConnectivityChanged(connected: " + connected + "); accessType: " + accessType + ", last was: " + lastAccessType);
        Logger.log(LOG_TAG, "onConnectivityChanged(connected: " + connected + "); accessName: " + accessName + ", last was: " + lastAccessName);

        // While connected: an "Unknown" type is stored and any pending reconnect cancelled; a new
        // name replaces the pending reconnect with one 500 ms later, so broadcasts at 0 ms and 300
        // ms give a single run at 800 ms; the same name only resets the offline timestamp.
        if (connected) {
            if ("Unknown".equalsIgnoreCase(accessType)) {
                // Unknown transport: remember it and wait for the next change
                lastAccessType = accessType;
                lastAccessName = accessName;
                handler.removeCallbacks(reconnectRunnable);
            } else if (!accessName.equals(lastAccessName)) {
                // something has changed
                handler.removeCallbacks(reconnectRunnable);

                //reconnect with delay
                handler.postDelayed(reconnectRunnable, 500);
            } else {
                // same network as before: reset the offline timestamp
                Settings.resetOfflineModeTimestamp();
            }
        }

        // Runs for every broadcast, including disconnects, so analytics sees the offline state
        // even though nothing else is done then.
        if (ServiceLocator.analyticsService.ati() != null) {
            ServiceLocator.analyticsService.ati().setNetworkConnectionIsOffline(!connected);
        }
    }

}
