/*
 * Lazily created singleton that reports whether the active network has internet capability, using
 * a ConnectivityManager obtained in init and dropped in destroy. isConnected returns false before
 * init or after destroy, and throwIfNeeded turns a false answer into an OfflineException for
 * callers that must not go on offline.
 */
package de.meldalio.entertaintv.services.implementation;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import de.meldalio.entertaintv.services.model.exception.OfflineException;

import lombok.SneakyThrows;

public class ConnectivityService {

  private ConnectivityManager connectivityManager;


  private static ConnectivityService instance;

  public static ConnectivityService getInstance() {
    if (instance == null) {
      instance = new ConnectivityService();
    }
    return instance;
  }

  public void init(Context context) {
    // Later init calls keep the first manager; destroy clears it so init can set it again.
    if (connectivityManager == null) {
      connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
  }

  public void destroy() {
    connectivityManager = null;
  }

  public boolean isConnected() {
    if (connectivityManager == null) {
      return false;
    } else {
      Network network = connectivityManager.getActiveNetwork();
      // With no active network the capabilities come back null, which counts as disconnected.
      NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);

      return capabilities != null && capabilities.hasCapability(
          NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
  }

  /**
   * Lombok's SneakyThrows allows checked exceptions to leave this method without declaring them.
   */
  @SneakyThrows
  public static void throwIfNeeded() {
    if (!ConnectivityService.getInstance().isConnected()) {
      throw new OfflineException(ConnectivityManager.class.getSimpleName());
    }
  }

}
