/*
 * Static helpers that answer connectivity questions about an Android NetworkInfo.
 * getActiveNetworkInfo fetches the active network from the system ConnectivityManager. The checks
 * treat a null NetworkInfo as not connected, so that result can be passed straight in.
 * isFastNetworkType holds the single speed classification that both isFastConnected and
 * getNetworkTypeName rely on.
 */
package app.network2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {
    public static boolean isConnected(NetworkInfo networkInfo) {
        return (networkInfo != null) && networkInfo.isConnected();
    }

    /**
     * A network counts here only when it is both connected and of a type that isFastNetworkType
     * accepts.
     */
    public static boolean isFastConnected(NetworkInfo networkInfo) {
        return (networkInfo != null) && networkInfo.isConnected() && isFastNetworkType(networkInfo.getType(), networkInfo.getSubtype());
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {

        // getSystemService can return null, so a missing service yields a null NetworkInfo rather
        // than an exception.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return null;
        }

        return connectivityManager.getActiveNetworkInfo();
    }

    public static boolean isWifiConnected(NetworkInfo networkInfo) {
        return (networkInfo != null) && networkInfo.isConnected() && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Wi-Fi counts as fast, and mobile counts as fast only for the first list of subtypes, such as
     * LTE or HSPA. Every other type, and any mobile subtype found in neither list, ends at the
     * final false. For example, TYPE_MOBILE with NETWORK_TYPE_EDGE returns false, and so does
     * TYPE_ETHERNET.
     */
    private static boolean isFastNetworkType(int type, int subType) {
        switch (type) {
            case ConnectivityManager.TYPE_WIFI:
                return true;
            case ConnectivityManager.TYPE_MOBILE:
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return false;
                }
                // An unlisted mobile subtype breaks out of the switch here and reaches the final
                // return false.
                break;
        }

        return false;
    }


    /**
     * Returns "Unknown" when there is no active network and "NotConnected" when there is one but
     * it is not connected. Known types get their own label, and any other connected type gets
     * "ConnectedUnknown".
     */
    public static String getNetworkTypeName(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);

        if (networkInfo != null) {

            if (isConnected(networkInfo)) {
                switch (networkInfo.getType()) {

                    case ConnectivityManager.TYPE_BLUETOOTH:
                        return "Bluetooth";

                    case ConnectivityManager.TYPE_ETHERNET:
                        return "Ethernet";

                    case ConnectivityManager.TYPE_MOBILE: {
                        // The mobile label comes from the speed check alone: any fast subtype,
                        // HSPA included, reads "LTE", and every other subtype, including unlisted
                        // ones, reads "3G".
                        if (isFastNetworkType(networkInfo.getType(), networkInfo.getSubtype())) {
                            return "LTE";
                        } else {
                            return "3G";
                        }
                    }

                    case ConnectivityManager.TYPE_WIFI:
                        return "WiFi";
                }

                return "ConnectedUnknown";

            } else {
                return "NotConnected";
            }

        } else {
            return "Unknown";
        }
    }
}
