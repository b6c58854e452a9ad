/*
 * Reads the active connection through ConnectivityManager, WifiManager and TelephonyManager and
 * turns it into short labels, signal readings and address strings. There are two label schemes.
 * describeActiveNetwork gives bare labels such as "5", "4G" or "100", or prefixed ones such as
 * "WiFi-5", "Mobile-4G" or "Ethernet-100". getConnectionType gives coarse names such as "WiFi",
 * "LTE" or "3G", and getSignalStrength, getWifiChannel, getWifiStandard and simplifyNetworkType
 * branch on those names. No state is kept; a missing service or reading mostly yields null, an
 * empty string or a (0, 0) pair.
 */
package app.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthLte;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import app.core2.DeviceUtils;
import app.core3.SessionApplication;

import androidx.core.util.Pair;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class NetworkUtils {
    /**
     * Bare label, or null when not connected or when the band, subtype or speed is unrecognised.
     */
    public static String getNetworkType() {
        return describeActiveNetwork(false);
    }

    /**
     * Routes on the connection type to the Wi-Fi, mobile or Ethernet helper. For example, Wi-Fi at
     * 5180 MHz gives "5", or "WiFi-5" when details are requested. A connection of any other type
     * gives null, or "None".
     */
    private static String describeActiveNetwork(boolean includeMobileDetails) {
        NetworkInfo info = getActiveNetworkInfo(getAppContext());
        if (!isConnected(info)) {
            return null;
        }
        int type = info.getType();

        if (type == ConnectivityManager.TYPE_WIFI) {
            return describeWifiBand(includeMobileDetails);
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            return describeMobileType(info.getSubtype(), includeMobileDetails);
        } else if (type == ConnectivityManager.TYPE_ETHERNET) {
            return describeEthernet(includeMobileDetails);
        }
        return includeMobileDetails ? "None" : null;
    }

    public static String getDetailedNetworkType() {
        return describeActiveNetwork(true);
    }

    private static Context getAppContext() {
        return SessionApplication.getAppContext().getApplicationContext();
    }

    /**
     * Expects a getConnectionType label. "WiFi" returns the first non-loopback IPv4 address
     * instead of a label, which may be "". "LTE" is folded into "3G". "Bluetooth",
     * "ConnectedUnknown", "Unknown" and null all become "NotConnected".
     */
    public static String simplifyNetworkType(String networkType) {
        if ("WiFi".equals(networkType)) {
            return getLocalIpAddress(true);
        } else if ("3G".equals(networkType) || "LTE".equals(networkType)) {
            return "3G";
        } else if ("Ethernet".equals(networkType)) {
            return "Ethernet";
        } else {
            return "NotConnected";
        }
    }

    public static DhcpInfo getDhcpInfo() {
        WifiManager manager = (WifiManager) getAppContext().getSystemService(Context.WIFI_SERVICE);
        // Null when the Wi-Fi service is unavailable.
        return manager == null ? null : manager.getDhcpInfo();
    }

    private static String describeEthernet(boolean includeMobileDetails) {
        ConnectivityManager connectivityManager = (ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = connectivityManager == null ? null : connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());

        if (capabilities != null) {
            // Bandwidth is in Kbps: at least 1048576 gives the 1000 label, at least 102400 the 100
            // label, and anything lower, including 0, the 10 label.
            int bSpeed = capabilities.getLinkDownstreamBandwidthKbps();

            if (bSpeed >= 1048576) {
                return includeMobileDetails ? "Ethernet-1000" : "1000";
            } else if (bSpeed >= 102400) {
                return includeMobileDetails ? "Ethernet-100" : "100";
            } else {
                return includeMobileDetails ? "Ethernet-10" : "10";
            }
        }

        // Reached when capabilities can't be read: the bare form is null and the detailed form is
        // plain "Ethernet".
        return includeMobileDetails ? "Ethernet" : null;
    }

    /**
     * Walks interfaces and their addresses in enumeration order and skips loopback. With useLocal
     * it returns the first IPv4 address; otherwise it returns the first IPv6 address, upper-cased.
     * Any exception while enumerating, or no match, gives "".
     */
    public static String getLocalIpAddress(boolean useLocal) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface intf : interfaces) {
                List<InetAddress> inetAddresses = Collections.list(intf.getInetAddresses());

                for (InetAddress addr : inetAddresses) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();

                        // Only IPv6 text contains a colon, so that alone tells the two families
                        // apart.
                        boolean isIPv4 = sAddr.indexOf(':') < 0;
                        if (useLocal && isIPv4) {
                            return sAddr;
                        }

                        if (!useLocal && !isIPv4) {
                            int delim = sAddr.indexOf('%'); // drop IPv6 zone index

                            // For example, "fe80::1a2b%wlan0" becomes "FE80::1A2B".
                            return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Groups subtypes by generation; any subtype not listed gives null, or "Mobile". This grouping
     * differs from isHighSpeedNetwork: HSPA is "3G" here but "LTE" under getConnectionType.
     */
    private static String describeMobileType(int subtype, boolean includeMobileDetails) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GSM:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return includeMobileDetails ? "Mobile-2G" : "2G";

            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return includeMobileDetails ? "Mobile-3G" : "3G";

            case TelephonyManager.NETWORK_TYPE_LTE:
                return includeMobileDetails ? "Mobile-4G" : "4G";

            case TelephonyManager.NETWORK_TYPE_NR:
                return includeMobileDetails ? "Mobile-5G" : "5G";
        }

        return includeMobileDetails ? "Mobile" : null;
    }

    private static Pair<Integer, Integer> getCellSignalStrength() {
        // Below Android Q the per-cell strength list can't be read, so a zero pair is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return new Pair<>(0, 0);
        }
        TelephonyManager manager = (TelephonyManager) getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        SignalStrength strength = manager == null ? null : manager.getSignalStrength();

        if (strength != null) {
            List<CellSignalStrength> strengths = strength.getCellSignalStrengths();
            if (!DeviceUtils.isEmptyCollection(strengths)) {
                // Only the first reported cell is used.
                CellSignalStrength cellSignalStrength = strengths.get(0);

                int dbm;
                int level;
                if (cellSignalStrength instanceof CellSignalStrengthLte) {
                    CellSignalStrengthLte cellSignalStrengthLte = (CellSignalStrengthLte) cellSignalStrength;
                    // LTE reports RSSI instead of getDbm; every other cell type uses getDbm.
                    dbm = cellSignalStrengthLte.getRssi();
                    level = cellSignalStrengthLte.getLevel();
                } else {
                    dbm = cellSignalStrength.getDbm();
                    level = cellSignalStrength.getLevel();
                }

                // Integer.MAX_VALUE is Android's marker for an unavailable reading, so it falls
                // through to (0, 0).
                if (dbm != Integer.MAX_VALUE) {
                    return new Pair<>(dbm, level);
                }
            }
        }

        return new Pair<>(0, 0);
    }

    /**
     * Null when the connectivity service is missing or there is no active network.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * Has three outcomes: "Unknown" when there is no network info, "NotConnected" when info exists
     * but is not connected, and otherwise a type label.
     */
    public static String getConnectionType(Context context) {
        NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo(context);
        if (networkInfo != null) {
            if (isConnected(networkInfo)) {
                switch (networkInfo.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                        // The type here is always TYPE_MOBILE, so the subtype decides. HSDPA gives
                        // "LTE", EDGE gives "3G", and NR also gives "3G" because it is not in the
                        // high-speed list.
                        return isHighSpeedNetwork(networkInfo.getType(), networkInfo.getSubtype()) ? "LTE" : "3G";
                    case ConnectivityManager.TYPE_WIFI:
                        return "WiFi";
                    case ConnectivityManager.TYPE_BLUETOOTH:
                        return "Bluetooth";
                    case ConnectivityManager.TYPE_ETHERNET:
                        return "Ethernet";
                    default:
                        return "ConnectedUnknown";
                }
            }
            return "NotConnected";
        }

        return "Unknown";
    }

    /**
     * Returns the signal strength of the current network.
     *
     * @return a pair whose first value is the dBm value and whose second value is the signal level
     */
    public static Pair<Integer, Integer> getSignalStrength() {
        // Only Wi-Fi and the mobile labels have readings; Ethernet, Bluetooth and no connection
        // give (0, 0).
        String connectionType = getConnectionType(getAppContext());

        if ("WiFi".equals(connectionType)) {
            return getWifiSignalStrength();
        } else if ("3G".equals(connectionType) || "LTE".equals(connectionType)) {
            return getCellSignalStrength();
        }
        return new Pair<>(0, 0);
    }

    public static int getWifiChannel() {
        Context context = getAppContext();
        boolean isWifi = "WiFi".equals(getConnectionType(context));
        // Stays 0 unless Wi-Fi is connected and connection info can be read.
        int wifiChannel = 0;
        if (isWifi) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
            if (info != null) {
                wifiChannel = frequencyToChannel(info.getFrequency());
            }
        }
        return wifiChannel;
    }

    /**
     * 2400–2499 MHz maps to 2.4 and 5000–5999 MHz to 5. Any other frequency, including 0 when
     * there is no info, gives null, or "WiFi".
     */
    private static String describeWifiBand(boolean includeMobileDetails) {
        int freq = getWifiFrequency();

        if (freq >= 2400 && freq < 2500) {
            return includeMobileDetails ? "WiFi-2.4" : "2.4";
        } else if (freq >= 5000 && freq < 6000) {
            return includeMobileDetails ? "WiFi-5" : "5";
        }

        return includeMobileDetails ? "WiFi" : null;
    }

    /**
     * Three cases. 2412 gives (2412 - 2407) / 5 = 1. 2484 is special-cased to 14. 5180 uses the
     * second formula: 5180 / 5 - 1000 = 36.
     */
    private static int frequencyToChannel(int freq) {
        if (freq == 2484) {
            return 14;
        }
        if (freq < 2484) {
            return (freq - 2407) / 5;
        } else {
            return freq / 5 - 1000;
        }
    }

    private static int getWifiFrequency() {
        WifiManager wifiManager = (WifiManager) getAppContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        // 0 when the service or connection info is missing, which no band range accepts.
        return info != null ? info.getFrequency() : 0;
    }

    private static Pair<Integer, Integer> getWifiSignalStrength() {
        WifiManager wifiManager = (WifiManager) getAppContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();

        if (info != null) {
            int rssi = info.getRssi();
            // The level is computed on a 5-step scale, so it ranges from 0 to 4.
            return new Pair<>(rssi, WifiManager.calculateSignalLevel(rssi, 5));
        }

        return new Pair<>(0, 0);
    }

    @SuppressLint("SwitchIntDef")
    public static String getWifiStandard() {
        // getWifiStandard exists only from API 30, and older devices get null.
        if (Build.VERSION.SDK_INT < 30) {
            return null;
        }
        Context context = getAppContext();
        if (!"WiFi".equals(getConnectionType(context))) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // A missing Wi-Fi service yields 0, which matches no case below. Any standard not listed
        // also falls to default and gives null.
        int wifiStandard = wifiManager == null ? 0 : wifiManager.getConnectionInfo().getWifiStandard();
        switch (wifiStandard) {
            case ScanResult.WIFI_STANDARD_LEGACY:
                return "802.11a/b/g";
            case ScanResult.WIFI_STANDARD_11N:
                return "802.11n";
            case ScanResult.WIFI_STANDARD_11AC:
                return "802.11ac";
            case ScanResult.WIFI_STANDARD_11AX:
                return "802.11ax";
            default:
                return null;
        }
    }

    public static String formatIpv4Address(int ip) {
        return (ip & 0xFF) +
                "." + ((ip >>>= 8) & 0xFF) +
                "." + ((ip >>>= 8) & 0xFF) +
                "." + (ip >>> 8 & 0xFF);
    }

    public static boolean isConnected(NetworkInfo networkInfo) {
        // A null info counts as not connected, so callers can pass the result of
        // getActiveNetworkInfo directly.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Wi-Fi is always high speed and only the listed mobile subtypes count. Every other network
     * type, and every other subtype, is false.
     */
    private static boolean isHighSpeedNetwork(int networkType, int kind) {
        switch (networkType) {
            case ConnectivityManager.TYPE_WIFI:
                return true;

            case ConnectivityManager.TYPE_MOBILE:
                // mobile subtypes counted as high speed
                switch (kind) {
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return true;

                    default:
                        return false;
                }
        }

        return false;
    }
}
