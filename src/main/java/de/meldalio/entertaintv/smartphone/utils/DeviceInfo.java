/*
 * Gathers device, network, codec and telephony details into readable diagnostic text, and decides
 * whether playback over mobile data may go ahead. Most methods are independent static helpers.
 * buildDeviceReport joins describeActiveConnection, formatIpv4Address and getMobileIpInfo into one
 * multi-line report. getCodecSupportReport and getAvcFrameRateRange walk the platform codec list.
 * HDR10+ support is probed when the class loads and handed to ServiceTools, so the probe runs
 * before any other static member is used. getSanitizedDeviceName picks a name from system settings
 * with fallbacks, and sanitizeDeviceName strips disallowed characters from it.
 */
package de.meldalio.entertaintv.smartphone.utils;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Range;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.media3.common.MimeTypes;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;

import app.core.ServiceLocator;
import app.core3.SessionApplication;
import logging.Logger;
import app.player.PlaybackHelper;

import de.meldalio.entertaintv.services.model.network.DtNetworkInfo;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.services.util.Utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("java:S3010")
public class DeviceInfo {
    private static final String cachedDeviceName = null;

    static {
        // Runs during class initialization, so the decoder probe in isHdr10PlusSupported is paid
        // for on first use of any static member, and ServiceTools receives its result once.
        ServiceTools.setHdr10PlusSupported(DeviceInfo.isHdr10PlusSupported());
    }

    private static String describeActiveConnection(Context context) {
        @SuppressWarnings("ConstantConditions")
        ConnectivityManager cm = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // A missing connectivity service yields an empty section, so the report begins directly
        // with the Brand line.
        if (cm == null) return "";

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            // getType is the numeric platform constant and getTypeName its readable name;
            // isConnectedOrConnecting also counts a link that is still being set up.
            return "Active connection type: \t " + activeNetwork.getType() + '\n' +
                    "Active connection name: \t " + activeNetwork.getTypeName() + '\n' +
                    "Connected: \t " + (activeNetwork.isConnectedOrConnecting()) + '\n';
        }
        return "No active connection!\n";
    }

    public static Range<Integer> getAvcFrameRateRange() {
        // ALL_CODECS also lists codecs meant only for special uses such as secure playback, which
        // the "avc.secure" search below depends on.
        MediaCodecList list = new MediaCodecList(MediaCodecList.ALL_CODECS);
        if (list.getCodecInfos() != null) {
            for (MediaCodecInfo info : list.getCodecInfos()) {
                // From Android 10 the canonical name resolves codec aliases to the underlying
                // codec; older releases only offer getName.
                String name = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? info.getCanonicalName() : info.getName();

                // The first codec whose name contains "avc.secure" wins. Its first supported MIME
                // type is used, and getVideoCapabilities is read from it directly, so that type
                // has to be a video type.
                if (name.contains("avc.secure")) {
                    return info.getCapabilitiesForType(info.getSupportedTypes()[0]).getVideoCapabilities().getSupportedFrameRates();
                }
            }
        }
        // A range of 0 to 0 means that no secure AVC codec was found.
        return new Range<>(0, 0);
    }

    public static String buildDeviceReport(Context context, WindowManager windowManager) {
        // The Wi-Fi connection info and the DHCP lease supply the integer IPv4 values that are
        // formatted in the report below.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();

        // An empty or null HDR result is written as NONE in the report.
        String hdrFormats = ServiceTools.getSupportedHdrFormats(windowManager);

        // The connection section ends with its own newline, so the tab-separated label lines
        // follow it directly; the per-interface listing from getMobileIpInfo closes the report.
        return describeActiveConnection(context) +
                "\nBrand:\t " + Build.BRAND +
                "\nModel:\t " + Build.MODEL +
                "\nManufacturer:\t " + Build.MANUFACTURER +
                "\nDevice:\t " + Build.DEVICE +
                "\nHDR capabilities:\t " + (TextUtils.isEmpty(hdrFormats) ? "NONE" : hdrFormats) +
                "\nVersion SDK_INT:\t " + Build.VERSION.SDK_INT +
                "\nVersion Codename:\t " + Build.VERSION.CODENAME +
                "\nVersion Base_os:\t " + Build.VERSION.BASE_OS +
                "\nVersion Release:\t " + Build.VERSION.RELEASE +
                "\nWiFi IP:\t " + formatIpv4Address(wifiInfo.getIpAddress()) +
                "\nWiFi MAC:\t " + wifiInfo.getMacAddress() +
                "\nWiFi NetworkID:\t " + wifiInfo.getNetworkId() +
                "\nDHCP Gateway:\t " + formatIpv4Address(dhcpInfo.gateway) +
                "\nDHCP dns1:\t " + formatIpv4Address(dhcpInfo.dns1) +
                "\nDHCP dns2:\t " + formatIpv4Address(dhcpInfo.dns2) +
                "\nDHCP IP:\t " + formatIpv4Address(dhcpInfo.ipAddress) +
                "\nDHCP SubnetMask:\t " + formatIpv4Address(dhcpInfo.netmask) +
                "\nDHCP Server address:\t " + formatIpv4Address(dhcpInfo.serverAddress) +
                "\n\nMobile IP:\t " + getMobileIpInfo()
                ;
    }

    /**
     * @return the name set in the system settings, else the Bluetooth name, else the auth service's device name,
     * stripped of characters that are not allowed and shortened when longer than 64 characters
     */
    public static String getSanitizedDeviceName() {
        if (!TextUtils.isEmpty(cachedDeviceName)) return cachedDeviceName;

        // The auth service name is loaded first but serves only as the last fallback.
        String deviceName = ServiceLocator.authManager.getDeviceName();

        String systemSettingDeviceName = android.provider.Settings.Global.getString(SessionApplication.getAppContext().getContentResolver(), "device_name");
        // Trimming makes a whitespace-only setting count as empty, so it falls through to the next
        // source.
        if (systemSettingDeviceName != null) systemSettingDeviceName = systemSettingDeviceName.trim();
        // The Bluetooth name is read only up to Android 12 (S); on newer releases this source is
        // null and is skipped.
        String bluetoothName = Build.VERSION.SDK_INT <= Build.VERSION_CODES.S ?
                android.provider.Settings.Secure.getString(SessionApplication.getAppContext().getContentResolver(), "bluetooth_name") : null;
        if (bluetoothName != null) bluetoothName = bluetoothName.trim();

        // Priority order is system setting, then Bluetooth name, then auth service name. For
        // example, an empty setting and a Bluetooth name of " Living Room TV " give "Living Room
        // TV".
        deviceName = !TextUtils.isEmpty(systemSettingDeviceName) ? systemSettingDeviceName : (!TextUtils.isEmpty(bluetoothName) ? bluetoothName : deviceName);

        // Disallowed characters are stripped before the length check, so the cut applies to the
        // cleaned name.
        deviceName = DeviceInfo.sanitizeDeviceName(deviceName);

        return deviceName.length() > 64 ? deviceName.substring(0, 63) : deviceName;
    }

    private static String formatMacAddress(byte[] macBytes) {
        if (macBytes == null) return "";
        StringBuilder sb = new StringBuilder();
        for (byte b : macBytes) {
            // Each byte becomes two uppercase hex digits plus a colon. Negative bytes print
            // unsigned, so {0x0A, 0xFF} builds "0A:FF:" before the trailing colon is removed.
            sb.append(String.format("%02X:", b));
        }
        // An empty array leaves the builder empty; the guard skips the colon removal and "" is
        // returned.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    private static String describeCodecFrameRates(MediaCodecInfo info) {
        // Uses the same first-supported-type lookup as getAvcFrameRateRange.
        Range<Integer> frameRates = info.getCapabilitiesForType(info.getSupportedTypes()[0]).getVideoCapabilities().getSupportedFrameRates();
        String name = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? info.getCanonicalName() : info.getName();
        // An upper frame-rate bound of at least 50 fps counts as HD live TV support. For example,
        // a range of 0 to 30 fps produces "... HD LiveTv streams are NOT supported".
        return String.format(Locale.GERMANY, "%s frame rate range: %d - %d fps; HD LiveTv streams are%s supported\n", name, frameRates.getLower(), frameRates.getUpper(),
                frameRates.getUpper() >= 50 ? "" : " NOT");

    }

    @SuppressWarnings("java:S3776")
    private static String getMobileIpInfo() {
        // Each interface adds a block with its display name, its hardware address (empty when it
        // has none) and its up state. Only interfaces that are up also list every non-loopback
        // address.
        StringBuilder sb = new StringBuilder();
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {

                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());

                sb.append("\n\nDisplayName:\t ").append(intf.getDisplayName());
                sb.append("\nHardwareAddress:\t ").append(formatMacAddress(intf.getHardwareAddress()));

                sb.append("\nIsUp:\t ").append(intf.isUp());

                if (intf.isUp()) {
                    for (InetAddress addr : addrs) {
                        if (!addr.isLoopbackAddress()) {
                            String sAddr = addr.getHostAddress();
                            sb.append("\nIP:\t ").append(sAddr);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a SocketException during enumeration, is logged and the text
            // gathered so far is returned.
            Logger.error(e);
        }
        return sb.toString();
    }

    @NonNull
    public static String getWifiIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ipAddress = formatIpv4Address(wifiInfo.getIpAddress());
        // The formatted Wi-Fi address is returned only when it contains one of the
        // LocalNetworkConstants prefixes; otherwise the result is the literal "None".
        if (ServiceTools.containsAny(ipAddress, LocalNetworkConstants.LOCAL_NETWORK_PREFIXES)) {
            return ipAddress;
        }
        return "None";
    }

    public static String getTelephonyInfo(Context context) {
        String debugText;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String simCountryIso = tm.getSimCountryIso();
            String networkCountryIso = tm.getNetworkCountryIso();

            String networkOperator = tm.getNetworkOperator();
            String networkOperatorName = tm.getNetworkOperatorName();
            boolean isNetworkRoaming = tm.isNetworkRoaming();

            // The operator string is read as MCC followed by MNC: the first three characters are
            // the MCC and the rest the MNC, so "12345" gives MCC "123" and MNC "45". An empty
            // operator leaves both empty.
            String mobileCountryCode = !TextUtils.isEmpty(networkOperator) ? networkOperator.substring(0, 3) : "";
            String mobileNetworkCode = !TextUtils.isEmpty(networkOperator) ? networkOperator.substring(3) : "";

            // The connection type labels the network WiFi or Mobile. For mobile, isFast chooses
            // between LTE and 3G.
            DtNetworkInfo networkConnectionType = Utils.getNetworkConnectionType();

            // The denial check is keyed by the MCC, so an empty MCC is passed as "".
            boolean isPlaybackDenied = ServiceLocator.vodasService.bookmark().isMobileNetworkPlaybackDenied(mobileCountryCode);

            debugText = "Telephony Manager Network info:\n" +
                    "SimCountryIso: " + simCountryIso + '\n' +
                    "NetworkCountryIso: " + networkCountryIso + '\n' +
                    "NetworkOperator: " + networkOperator + '\n' +
                    "NetworkOperatorName: " + networkOperatorName + '\n' +
                    "NetworkRoaming: " + isNetworkRoaming + '\n' +
                    "MCC: " + mobileCountryCode + '\n' +
                    "MNC: " + mobileNetworkCode + '\n' +
                    "\n" +
                    "Active network: " + (networkConnectionType.isWifi() ? "WiFi" : "Mobile") + '\n' +
                    "Active network type: " + (networkConnectionType.isWifi() ? "WiFi" : networkConnectionType.isFast() ? "LTE" : "3G") + '\n' +
                    "Playback on mobile network is denied: " + isPlaybackDenied;
        } else {
            debugText = "Telephony Manager Network info: not available";
        }
        // The text is logged as well as returned to the caller.
        Logger.info("getTelephonyInfo", debugText);
        return debugText;
    }

    private static String formatIpv4Address(int addr) {
        // The int holds the address in little-endian byte order, so the lowest byte prints first.
        // Each >>>= 8 moves to the next byte and & 0xFF isolates it; for example, 0x0100A8C0 gives
        // 192.168.0.1.
        return (addr & 0xFF) + "." + ((addr >>>= 8) & 0xFF) + "." + ((addr >>>= 8) & 0xFF) + "." + ((addr >>>= 8) & 0xFF);
    }

    @SuppressWarnings("java:S2201")
    private static boolean isHdr10PlusSupported() {
        // return immediately if system prior to Android 10
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }

        String[] mimes = {MimeTypes.VIDEO_VP9, MimeTypes.VIDEO_H265};
        List<androidx.media3.exoplayer.mediacodec.MediaCodecInfo> decoderQueryResult;
        // Each pair is (requiresSecureDecoder, requiresTunnelingDecoder) for
        // MediaCodecSelector.getDecoderInfos. The three combinations are queried for both VP9 and
        // H.265, six queries in total.
        List<Pair<Boolean, Boolean>> passes = new ArrayList<>();
        passes.add(new Pair<>(true, true));
        passes.add(new Pair<>(false, true));
        passes.add(new Pair<>(true, false));

        boolean isHdr10PlusSupported = false;

        for (String mimeType : mimes) {
            for (Pair<Boolean, Boolean> pass : passes) {
                try {
                    decoderQueryResult = MediaCodecSelector.DEFAULT.getDecoderInfos(mimeType, pass.first, pass.second);

                    for (androidx.media3.exoplayer.mediacodec.MediaCodecInfo mi : decoderQueryResult) {
                        // Either signal sets the flag: a decoder that supports out-of-band HDR10+
                        // metadata, or one that lists a VP9 profile 2/3 or HEVC Main10 HDR10+
                        // profile. The flag never goes back to false, so one match in any pass is
                        // enough.
                        isHdr10PlusSupported |= mi.isHdr10PlusOutOfBandMetadataSupported();

                        MediaCodecInfo.CodecProfileLevel[] profileLevels = mi.getProfileLevels();

                        for (MediaCodecInfo.CodecProfileLevel profileLevel : profileLevels) {
                            if (profileLevel.profile == MediaCodecInfo.CodecProfileLevel.VP9Profile2HDR10Plus ||
                                    profileLevel.profile == MediaCodecInfo.CodecProfileLevel.VP9Profile3HDR10Plus ||
                                    profileLevel.profile == MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10Plus) {
                                isHdr10PlusSupported = true;
                                Logger.debug("isHdr10plusSupported", "HDR10+ FOUND with manual parsing");
                            } else {
                                Logger.debug("isHdr10plusSupported", "HDR10+ NOT found with manual parsing");
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failed query is logged and the remaining passes and MIME types are still
                    // checked.
                    Logger.logException(e);
                }
            }
        }
        Logger.debug("isHdr10plusSupported", "isHdr10PlusSupported: " + isHdr10PlusSupported);
        return isHdr10PlusSupported;
    }

    /**
     * Checks if playback on mobile networks is allowed and returns an error
     * code according to the situation.
     *
     * @return Error codes by situation, null otherwise
     */
    @SuppressWarnings("java:S3776")
    public static String getMobilePlaybackError(Context context, boolean isOffline) {
        String result = null;

        // On Wi-Fi, null is returned at once because no mobile rule applies.
        if (Utils.getNetworkConnectionType().isWifi()) {
            return result;
        }

        // Offline playback with mobile downloads disabled gives 7000001. Streaming while
        // Settings.isMobileQualityNotLowest() is false gives 4000002. Only when both settings
        // allow it is the country check reached.
        if (isOffline && !Settings.isDownloadsMobileNetwork()) {
            result = "7000001";
        } else if (!isOffline && !Settings.isMobileQualityNotLowest()) {
            result = "4000002";
        } else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without a telephony service the country rule cannot be checked, and null means no
            // error.
            if (tm == null) {
                return null;
            }

            // Check MCC
            String networkOperator = tm.getNetworkOperator();
            String mobileCountryCode = !TextUtils.isEmpty(networkOperator) ? networkOperator.substring(0, 3) : "";

            // Without an MCC the country rule cannot be evaluated, so no error code is returned.
            if (TextUtils.isEmpty(mobileCountryCode)) {
                LocalizedText.getUserText("1000003");
                return null;
            }

            // A denied country gives 7000002 for offline playback and 4000003 for streaming.
            boolean isPlaybackDenied = ServiceLocator.vodasService.bookmark().isMobileNetworkPlaybackDenied(mobileCountryCode);
            if (isPlaybackDenied) {
                result = isOffline ? "7000002" : "4000003";
            }
        }

        return result;
    }

    public static boolean isNetworkConnected(Context context) {
        boolean isNetworkConnected = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            @SuppressWarnings("ConstantConditions")
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // Unlike describeActiveConnection, a network that is still connecting counts as not
            // connected here.
            isNetworkConnected = activeNetwork != null && activeNetwork.isConnected();
        }

        return isNetworkConnected;
    }

    @SuppressWarnings("java:S2160")
    public static String getCodecSupportReport() {
        StringBuilder report = new StringBuilder("Supports\n");

        MediaCodecList list = new MediaCodecList(MediaCodecList.ALL_CODECS);

        // The audio lines come from PlaybackHelper.hasCodec and are always present; the codec
        // sections below are added only when getCodecInfos is non-null.
        report.append("Dolby (").append(MimeTypes.AUDIO_E_AC3).append(") -> ").append(PlaybackHelper.hasCodec(MimeTypes.AUDIO_E_AC3) ? "yes" : "no").append("\n");
        report.append("Atmos (").append(MimeTypes.AUDIO_E_AC3_JOC).append(") -> ").append(PlaybackHelper.hasCodec(MimeTypes.AUDIO_E_AC3_JOC) ? "yes" : "no").append("\n");

        if (list.getCodecInfos() != null) {
            for (MediaCodecInfo info : list.getCodecInfos()) {
                String name = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? info.getCanonicalName() : info.getName();
                // Adds one frame-rate line for every secure AVC codec, whereas
                // getAvcFrameRateRange stops at the first one.
                if (name.contains("avc.secure")) {
                    report.append(describeCodecFrameRates(info));
                }
            }

            report.append("\n");
            report.append("Supported mime/types - codecs:");
            // The second pass lists every codec as its MIME type array followed by its name.
            for (MediaCodecInfo info : list.getCodecInfos()) {
                String name = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? info.getCanonicalName() : info.getName();

                report.append("\n");
                report.append(Arrays.toString(info.getSupportedTypes()));
                report.append(" - ");
                report.append(name);
            }
        }

        return report.toString();
    }

    public static String sanitizeDeviceName(String deviceName) {
        // Removes every character outside the allowed set of ASCII letters, digits, space, the
        // listed punctuation and äöüÄÖÜß. For example, "TV–Box ✓" becomes "TVBox ".
        return deviceName.replaceAll("[^a-zA-Z0-9 ~!@#$%^*()_\\-=+\\[\\]}\\\\?.><äöüÄÖÜß&:,']", "");
    }
}
