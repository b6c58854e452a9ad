/*
 * Answers device capability questions for protected playback and builds the Widevine pieces the
 * player needs. HEVC and HD support come from the Widevine maxHdcpLevel property and the best HEVC
 * decoder profile in the codec list. The HEVC result is cached in static fields. One factory
 * builds a single shared DRM session manager up front with an offline license. The other builds a
 * new manager on each request, with license headers that depend on the stream's content type.
 * Headers carry Base64 text built from the device id, the client id or a LAPB XML document holding
 * a cached access token, and a text report gathers the Widevine properties and these verdicts.
 */
package de.meldalio.entertaintv.smartphone.utils;

import app.core.ServiceLocator;
import app.core3.DeviceIdProvider;
import app.core3.SessionApplication;
import app.player.PlaybackHelper;
import app.player.PlayerStream;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Range;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback;
import androidx.media3.exoplayer.drm.UnsupportedDrmException;

import logging.Logger;

import de.meldalio.entertaintv.smartphone.components.player.OfflineDrmHelper;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DrmCapabilityHelper {
    private static final String logTag = "t0";

    /**
     * Set once the HEVC check has run; after that, hevcSupported is reused without querying
     * MediaDrm or the codec list again.
     */
    private static boolean hevcChecked = false;
    private static boolean hevcSupported = false;

    // HEVC (H.265) playback needs HDCP protection and a sufficient HEVC decoder profile; the check runs only once.
    public static boolean isHevcPlaybackSupported(boolean excludeHevcLevel) {
        // Only the device part is cached; the caller flag and the API check are applied on every
        // call. For a capable device with excludeHevcLevel false, this returns true on API 28 and
        // false on API 27.
        if (!hevcChecked) {
            hevcSupported = isHdcpEnforced() && isHevcLevelSupported();
            hevcChecked = true;
        }
        Logger.info("PlayerSettingsUiHelper", "Device is " + (hevcSupported ? "" : "not ") + "capable to play back Hevc (H.265) encoded streams!");
        return hevcSupported && !excludeHevcLevel && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * An available HDCP protection indicates that the device is capable to play back VOD streams in high resolution.
     */
    public static boolean isHdVodAllowed() {
        // Opens a new MediaDrm on each call, because the HDCP result is not cached.
        return isHdcpEnforced();
    }

    public static String getEncodedDeviceId() {
        String deviceId = DeviceIdProvider.getDeviceId(SessionApplication.getAppContext());
        Logger.info(logTag, "deviceId: " + deviceId);
        // Base64.DEFAULT ends the text with a newline, which trim removes: an id of "abc" becomes
        // "YWJj".
        String s = Base64.encodeToString(deviceId.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT).trim();
        Logger.info(logTag, "deviceId encoded: " + s);
        return s;
    }

    public static String getEncodedCustomClientId() {
        String customClientId = ServiceLocator.huaweiService.device().getClientId();
        Logger.verbose(logTag, "customClientId: " + customClientId);
        // String.format with %s turns a null client id into the text "null" before it is encoded.
        String s = Base64.encodeToString(String.format("%s", customClientId).getBytes(StandardCharsets.UTF_8), Base64.DEFAULT).trim();
        Logger.verbose(logTag, "DRM customClientId: " + s);
        return s;
    }

    /**
     * Returns null when Widevine is unsupported, so callers must check for it. The returned
     * provider ignores the media item and hands out the same session manager for every
     * playback.
     */
    public static DrmSessionManagerProvider createDrmSessionManagerProvider(final PlayerStream playerStream, final String customClientId, final String deviceId) {
        // License requests get eight-second connect and read timeouts and follow cross-protocol
        // redirects.
        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(PlaybackHelper.getUserAgent())
                .setConnectTimeoutMs(8 * 1000)
                .setReadTimeoutMs(8 * 1000)
                .setAllowCrossProtocolRedirects(true);

        // The true flag makes the callback use this license URL even when a key request carries
        // its own.
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(playerStream.getWidevineLicenseUrl(), true, httpDataSourceFactory);
        final Map<String, String> liveDrmKeyRequestProperties = OfflineDrmHelper.getLiveDrmKeyRequestProperties(customClientId, deviceId);
        // Every entry of the live key-request map is copied onto the callback as a request
        // property.
        liveDrmKeyRequestProperties.forEach(drmCallback::setKeyRequestProperty);

        DrmSessionManagerProvider defaultDrmSessionManagerProvider = null;

        try {
            // FrameworkMediaDrm.newInstance throws UnsupportedDrmException when Widevine is
            // unavailable, which leaves the provider null.
            DefaultDrmSessionManager drmSessionManager = new DefaultDrmSessionManager.Builder()
                    .setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, new ExoMediaDrm.AppManagedProvider(FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID)))
                    .setKeyRequestParameters(new HashMap<>())
                    .setMultiSession(true)
                    .build(drmCallback);
            // Hands the stream's offline license to the manager for mode 0.
            drmSessionManager.setMode(0, playerStream.getOfflineLicense());
            defaultDrmSessionManagerProvider = new DrmSessionManagerProvider() {
                @Override
                public DrmSessionManager get(MediaItem playbackContext) {
                    return drmSessionManager;
                }
            };
        } catch (UnsupportedDrmException e) {
            Logger.error(logTag, e);
        }
        return defaultDrmSessionManagerProvider;
    }

    /**
     * Builds a new manager on each call, with key-request headers chosen by content type. A
     * manager without the Widevine provider is built first, and it is what gets returned if
     * Widevine cannot be created.
     */
    private static DrmSessionManager createDrmSessionManager(PlayerStream playerStream, String customClientId, String deviceId) {
        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(PlaybackHelper.getUserAgent())
                .setConnectTimeoutMs(8 * 1000)
                .setReadTimeoutMs(8 * 1000)
                .setAllowCrossProtocolRedirects(true);

        String drmLicenseUrl = playerStream.getWidevineLicenseUrl();

        // This default callback has no license URL, and trailers keep it.
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(null, false, httpDataSourceFactory);
        DefaultDrmSessionManager drmSessionManager = new DefaultDrmSessionManager.Builder().build(drmCallback);
        switch (playerStream.getContentType()) {
            case TRAILER:
                break;
            case RECORDING:
            case LIVE:
                // Recordings and live streams send the given client and device ids, plus the
                // session cookie from the current authentication.
                drmCallback = new HttpMediaDrmCallback(drmLicenseUrl, true, httpDataSourceFactory);
                drmCallback.setKeyRequestProperty("CustomClientId", customClientId);
                drmCallback.setKeyRequestProperty("deviceId", deviceId);
                drmCallback.setKeyRequestProperty("cookie", "JSESSIONID=" + ServiceLocator.authManager.getAuthentication().getHuaweiDTAuthenticate().getjSessionId());
                break;
            default:
                // A stream of any other type still skips license headers when it reports itself as
                // a trailer.
                if (playerStream.isTrailer()) {
                    break;
                }
                drmCallback = new HttpMediaDrmCallback(drmLicenseUrl, true, httpDataSourceFactory);
                // Other streams send a LAPB document that uses the stream's subtitle as content
                // number, and send the encoded device id as CustomClientId instead of the
                // customClientId argument.
                drmCallback.setKeyRequestProperty("LAPB", buildLapbRequest(playerStream.getSubtitle(), playerStream.isVod(), null));
                drmCallback.setKeyRequestProperty("CustomClientId", getEncodedDeviceId());
                break;
        }
        try {
            // Replaces the fallback manager, using the callback chosen above and the stream's
            // headers as key request parameters.
            drmSessionManager = new DefaultDrmSessionManager.Builder()
                    .setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, new ExoMediaDrm.AppManagedProvider(FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID)))
                    .setKeyRequestParameters(PlaybackHelper.buildHeaders(playerStream))
                    .setMultiSession(true)
                    .build(drmCallback);
            drmSessionManager.setMode(0, null);
        } catch (UnsupportedDrmException e) {
            Logger.debug(logTag, "Unsupported drm exception 2");
            Logger.logException(e);
        }
        return drmSessionManager;
    }

    public static DrmSessionManagerProvider drmSessionManagerProviderFor(PlayerStream playerStream, String customClientId, String deviceId) {
        // Unlike createDrmSessionManagerProvider, each get call builds a new session manager; the
        // media item reaches createDrmManager but is not used there.
        return playbackContext -> createDrmManager(playerStream, customClientId, deviceId, playbackContext);
    }

    /**
     * Scans every decoder that advertises video/hevc, encoders excluded, and keeps the profile with
     * the largest value. Returns NONE when no decoder lists HEVC.
     */
    private static HevcProfile getHighestHevcProfile() {
        HevcProfile highestProfile = HevcProfile.NONE;

        // ALL_CODECS also lists codecs that REGULAR_CODECS leaves out.
        final MediaCodecInfo[] codecInfos = new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos();
        for (MediaCodecInfo codecInfo : codecInfos) {
            if (codecInfo.isEncoder()) {
                continue;
            }
            final String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                // The MIME type is compared case-insensitively.
                if ("video/hevc".equalsIgnoreCase(type)) {
                    MediaCodecInfo.CodecProfileLevel[] profileLevels = codecInfo.getCapabilitiesForType("video/hevc").profileLevels;
                    for (MediaCodecInfo.CodecProfileLevel level : profileLevels) {
                        HevcProfile currentProfile = HevcProfile.fromValue(level.profile);
                        // The comparison is strictly greater, so among equal values the first
                        // profile found is kept.
                        if (currentProfile.value > highestProfile.value) {
                            highestProfile = currentProfile;
                        }
                    }
                }
            }
        }
        return highestProfile;
    }

    public static String buildLapbRequest(String contentNo, boolean isVod, String profile) {
        // A null or empty profile becomes IPTV.
        if (TextUtils.isEmpty(profile)) {
            profile = "IPTV";
        }
        // A new random request id is made on each call, so two documents for the same content
        // always differ.
        String requestId = UUID.randomUUID().toString();
        String authToken = getLapbAuthToken(isVod);
        String plainText = "" +
                "<lapb version=\"2\">" +
                "<contentNo>" + contentNo + "</contentNo>" +
                "<profile>" + profile + "</profile>" +
                "<auth type=\"sts\">" + authToken + "</auth>" +
                "<agent>ACC:AndroidPhone:" + Build.MODEL + "</agent>" +
                "<recovery allow=\"false\"/>" +
                "<requestId>" + requestId + "</requestId>" +
                "<serviceId>MAGENTATVAPP</serviceId>" +
                "</lapb>";

        Logger.info("LAPB", "RequestId: " + requestId);
        // The access token is masked so that it does not end up in the log.
        Logger.info("LAPB", "String plain: " + plainText.replace("<auth type=\"sts\">" + authToken + "</auth>", "<auth type=\"sts\">***</auth>"));
        byte[] encoded = Base64.encode(plainText.getBytes(), Base64.DEFAULT);
        // Base64.DEFAULT breaks lines every 76 characters. trim drops the final newline, and
        // removing control characters drops the inner ones, which leaves a single header line. A
        // 200-byte document gives 268 characters in four lines, and three inner newlines are
        // removed.
        String encodedLapb = new String(encoded).trim().replaceAll("\\p{C}", "");
        Logger.info("LAPB", "String encoded: " + encodedLapb.length() + " characters");
        return encodedLapb;
    }

    private static String getLapbAuthToken(boolean isVod) {
        // VOD streams use the cached ngtvvod token, and all other streams use ngtvepg.
        return ServiceLocator.authManager.getCachedToken(isVod ? "ngtvvod" : "ngtvepg").getAccessToken();
    }

    public static HashMap<String, String> getDrmRequestHeaders(PlayerStream playerStream) {
        // Sets the same two headers as the default branch of createDrmSessionManager, with a new
        // LAPB document on each call.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("LAPB", DrmCapabilityHelper.buildLapbRequest(playerStream.getSubtitle(), playerStream.isVod(), null));
        headers.put("CustomClientId", DrmCapabilityHelper.getEncodedDeviceId());
        return headers;
    }

    /**
     * Returns basic DRM system information (CDM vendor, CDM version, supported algorithms, DRM security level),
     * the HDCP levels, the number of DRM sessions and a summary of the playback capabilities.
     */
    public static String getWidevineDrmInfo() {
        // The report is built from a fresh MediaDrm; if Widevine is unsupported, only a fixed
        // failure text is returned.
        try {
            MediaDrm drm = new MediaDrm(C.WIDEVINE_UUID);
            String drmInfo = buildDrmInfoReport(drm);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                drm.release();
            } else {
                drm.release();
            }
            return drmInfo;
        } catch (UnsupportedSchemeException e) {
            Logger.warn(logTag, e);
            return "getWVDrmInfo() - failed";
        }
    }

    private static boolean isHdcpEnforced() {
        try {
            MediaDrm drm = new MediaDrm(C.WIDEVINE_UUID);
            String maxHdcpLevel = drm.getPropertyString("maxHdcpLevel");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                drm.release();
            } else {
                drm.release();
            }
            // Only the exact value Unprotected counts as unprotected, and any other value counts
            // as enforced. A device without the Widevine scheme gives false.
            return !"Unprotected".equals(maxHdcpLevel);
        } catch (UnsupportedSchemeException e) {
            Logger.warn(logTag, e);
            return false;
        }
    }

    private static boolean isHevcLevelSupported() {
        return getHighestHevcProfile().value >= 2;
    }

    private static DrmSessionManager createDrmManager(PlayerStream playerStream,
                                        String customClientId,
                                        String deviceId,
                                        MediaItem playbackContext) {

        return createDrmSessionManager(playerStream, customClientId, deviceId);
    }

    private static String buildDrmInfoReport(MediaDrm drm) {
        // All properties are read before the drm is released below.
        String vendor = drm.getPropertyString("vendor");
        String version = drm.getPropertyString("version");
        String description = drm.getPropertyString("description");
        String algorithms = drm.getPropertyString("algorithms");
        String securityLevel = drm.getPropertyString("securityLevel");
        String systemId = drm.getPropertyString("systemId");
        String hdcpLevel = drm.getPropertyString("hdcpLevel");
        String maxHdcpLevel = drm.getPropertyString("maxHdcpLevel");
        String usageReportingSupport = drm.getPropertyString("usageReportingSupport");
        String maxNumberOfSessions = drm.getPropertyString("maxNumberOfSessions");
        String openSessionCount = drm.getPropertyString("numberOfOpenSessions");

        drm.release();

        // HD live playback is judged by the upper AVC frame rate: a range of 1 to 30 prints NOT,
        // while 1 to 60 does not.
        Range<Integer> avcFrameRateRange = DeviceInfo.getAvcFrameRateRange();
        // isHdcpEnforced opens its own MediaDrm, and isHevcPlaybackSupported runs and caches the
        // HEVC check if it has not run yet.
        return "" +
                "\n\n" +
                "\tgetWVDrmInfo()" + "\n\n" +
                "vendor: " + vendor + "\n" +
                "version: " + version + "\n" +
                "description: " + description + "\n" +
                "algorithms: " + algorithms + "\n" +
                "securityLevel: " + securityLevel + "\n" +
                "systemId: " + systemId + "\n" +
                "hdcpLevel: " + hdcpLevel + "\n" +
                "maxHdcpLevel: " + maxHdcpLevel + "\n" +
                "usageReportingSupport: " + usageReportingSupport + "\n" +
                "maxNumberOfSessions: " + maxNumberOfSessions + "\n" +
                "numberOfOpenSessions: " + openSessionCount + "\n" +
                "\n" +
                "HDCP available: " + isHdcpEnforced() + "\n" +
                "Highest Hevc profile: " + getHighestHevcProfile() + "\n" +
                "\n" +
                "HD playback of VOD contents is " + (isHdVodAllowed() ? "" : "NOT ") + "possible.\n" +
                "Playback of HEVC encoded VOD streams is " + (isHevcPlaybackSupported(false) ? "" : "NOT ") + "possible.\n" +
                "Playback of HD LiveTv streams is " + (avcFrameRateRange.getUpper() >= 50 ? "" : "NOT ") + "possible.\n" +
                "    (supported frame-rate range: " + avcFrameRateRange.getLower() + " - " + avcFrameRateRange.getUpper() + " fps)";
    }
}
