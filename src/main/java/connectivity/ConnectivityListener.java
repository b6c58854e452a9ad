package connectivity;

/**
 * Told by ConnectivityMonitor whenever the default network comes or goes.
 */
public interface ConnectivityListener {

    void onConnectivityChanged(boolean isConnected);
}
