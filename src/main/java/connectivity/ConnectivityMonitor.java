/*
 * Wraps ConnectivityManager. start registers one default-network callback and stop removes it; the
 * started flag makes repeated calls no-ops. Each onAvailable or onLost re-reads the active
 * network's capabilities, so the listener gets the current online state, not which network
 * changed.
 */
package connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Watches the default network between start and stop and tells the listener (which may be null)
 * when it comes or goes. isOnline and getNetworkCapabilities answer for the active network.
 */
public class ConnectivityMonitor {

    private final ConnectivityManager connectivityManager;
    private final ConnectivityListener listener;
    private boolean started;

    /**
     * A single instance, so stop unregisters the same object that start registered.
     */
    private final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            notifyListener();
        }

        @Override
        public void onLost(Network network) {
            // This can still report online, because isOnline checks whichever network is active
            // now, not the lost one.
            notifyListener();
        }
    };

    public ConnectivityMonitor(Context context, ConnectivityListener listener) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.listener = listener;
    }

    public synchronized void start() {
        if (!started) {
            // registerDefaultNetworkCallback needs API 24 and the ACCESS_NETWORK_STATE permission.
            connectivityManager.registerDefaultNetworkCallback(callback);
            started = true;
        }
    }

    public synchronized void stop() {
        if (started) {
            connectivityManager.unregisterNetworkCallback(callback);
            started = false;
        }
    }

    public NetworkCapabilities getNetworkCapabilities() {
        Network network = connectivityManager.getActiveNetwork();
        // With no active network this returns null, which isOnline treats as offline.
        return network == null ? null : connectivityManager.getNetworkCapabilities(network);
    }

    public boolean isOnline() {
        NetworkCapabilities capabilities = getNetworkCapabilities();
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onConnectivityChanged(isOnline());
        }
    }
}
