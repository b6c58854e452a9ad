/*
 * Builds and fills the options object for the video analytics library. buildAnalyticsOptions sets
 * the values that hold for a session (user, device, app, network and CDN header parsing).
 * applyHuaweiOptions and applyVodasOptions add the per-stream content fields. Both apply methods
 * go through applyCommonOptions, which derives the playback type, the live flag and the stream URL
 * from the PlayerStream and the time-shift/restart flags, with the same precedence in each.
 * buildErrorPayload feeds the adapter's error reports, and the user values are read from
 * ServiceLocator.authManager whenever they are needed.
 */
package de.meldalio.entertaintv.smartphone.utils.player.youbora;

import app.core.ServiceLocator;

import app.analytics.AnalyticsDefaults;

import app.player.PlayerStream;

import app.network.NetworkUtils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.npaw.analytics.video.VideoOptions;
import com.npaw.core.options.AnalyticsOptions;

import de.meldalio.entertaintv.services.definition.AuthService;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasMultiAssetInformation;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.smartphone.model.RecordingWrapper;
import de.meldalio.entertaintv.smartphone.utils.DeviceInfo;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;

import app.core3.DeviceIdProvider;
import app.core3.SessionApplication;

import logging.Logger;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class YouboraOptionsFactory {

    private static final String LOG_TAG = "b";

    /**
     * A single-entry list naming the header that CDN node parsing looks for.
     */
    private static final ArrayList<String> CDN_NODE_LIST = new ArrayList<>(Collections.singletonList("Balancer"));

    /**
     Adds the error message to the default JSON payload; falls back to the default payload. */
    public static String buildErrorPayload(final String errorMessage) {
        // A null or empty message returns the default payload unchanged.
        if (TextUtils.isEmpty(errorMessage)) {
            return AnalyticsDefaults.getDefaultPayload();
        }
        try {
            // Parses the default payload as a JSON object and adds one key; for example, "timeout"
            // yields the default fields plus "errorMessage":"timeout". If the default payload is
            // not valid JSON, the exception is logged and the default is returned as is.
            JSONObject errorObj = new JSONObject(AnalyticsDefaults.getDefaultPayload());
            errorObj.put("errorMessage", errorMessage);
            return errorObj.toString();
        } catch (JSONException e) {
            Logger.exception(e);
        }
        return AnalyticsDefaults.getDefaultPayload();
    }

    /**
     * Returns "" when logged out or when the authentication carries no user info.
     */
    public static String getUserAnid() {
        AuthService authManager = ServiceLocator.authManager;
        if (authManager.isLoggedIn() && authManager.getAuthentication().getUserInfo() != null) {
            return authManager.getAuthentication().getUserInfo().getAnid();
        }
        return "";
    }

    /**
     * Each value is the short code sent as the content playback type.
     */
    public enum PlaybackType {
        LIVE_TV("LTV"),
        INSTANT_RESTART("IR"),
        TIME_SHIFT("TS"),
        RECORDING("PVR"),
        VOD("VOD"),
        RECORDING_LOCAL("PVR-local"),
        VOD_LOCAL("VOD-local");

        final String value;

        PlaybackType(final String value) {
            this.value = value;
        }
    }

    /**
     * Each value is the label sent as the content type.
     */
    public enum ContentType {
        MAIN("Main"),
        TRAILER("Trailer");

        final String value;

        ContentType(final String value) {
            this.value = value;
        }
    }

    /**
     * User, network and IP values are read once, when this method is called. An options object
     * built before a login or a network change keeps the old values until it is built again or
     * updated by applyCommonOptions.
     */
    public static AnalyticsOptions buildAnalyticsOptions() {
        Context context = SessionApplication.getAppContext();
        AnalyticsOptions youboraOptions = new AnalyticsOptions();
        youboraOptions.setUsername(getUserAnid());
        youboraOptions.setUserType(getUserGroup());
        youboraOptions.setUserObfuscateIp(true);
        youboraOptions.setAppName("VideoApp");
        youboraOptions.setContentCustomDimension1("AndroidMobile");
        youboraOptions.setContentCustomDimension3("release");
        youboraOptions.setContentCustomDimension4(AnalyticsDefaults.getDefaultPayload());
        youboraOptions.setContentCustomDimension5("dt");
        youboraOptions.setContentCustomDimension8("1.00A_AOS");
        youboraOptions.setDeviceId(DeviceIdProvider.getDeviceId(context));

        // Manifest parsing is off; the CDN node is parsed from the listed header, and the CDN name
        // from the X-CDN and X-CDN-INFO headers.
        youboraOptions.setParseManifest(false);
        youboraOptions.setParseCdnNode(true);
        youboraOptions.setParseCdnNodeList(CDN_NODE_LIST);
        ArrayList<String> cdnHeaders = new ArrayList<>(Collections.singletonList("X-CDN"));
        cdnHeaders.add("X-CDN-INFO");
        youboraOptions.setParseCdnNameHeaderList(cdnHeaders);

        youboraOptions.setDeviceModel(Build.MODEL);
        youboraOptions.setDeviceBrand(Build.MANUFACTURER);
        youboraOptions.setDeviceOsName("Android");
        youboraOptions.setDeviceOsVersion(String.valueOf(Build.VERSION.RELEASE));
        youboraOptions.setAppReleaseVersion("3.15.0");

        // The same network type string is sent both as the connection type and as custom dimension
        // 12.
        String networkType = NetworkUtils.getDetailedNetworkType();
        youboraOptions.setNetworkConnectionType(networkType);
        youboraOptions.setAutoDetectBackground(false);
        youboraOptions.setContentCustomDimension12(networkType);
        youboraOptions.setContentCustomDimension16(DeviceInfo.getWifiIpAddress(context));

        return youboraOptions;
    }

    /**
     * A null stream counts as MAIN content.
     */
    private static ContentType resolveContentType(@Nullable PlayerStream playerStream) {
        if (playerStream != null && playerStream.isTrailer()) {
            return ContentType.TRAILER;
        }
        return ContentType.MAIN;
    }

    /**
     Types: PVR, IR, TS, LTV, VOD, PVR-local, VOD-local */
    private static PlaybackType resolvePlaybackType(PlayerStream playerStream, boolean isTimeShift, boolean isRestart) {
        if (playerStream == null) {
            return PlaybackType.LIVE_TV;
        } else if (isTimeShift) {
            return PlaybackType.TIME_SHIFT;
        } else if (isRestart || playerStream.isInstantRestart()) {
            return PlaybackType.INSTANT_RESTART;
        } else if (playerStream.isOffline() && playerStream.isRecording()) {
            return PlaybackType.RECORDING_LOCAL;
        } else if (playerStream.isOffline() && playerStream.isVod()) {
            return PlaybackType.VOD_LOCAL;
        } else if (playerStream.isRecording()) {
            return PlaybackType.RECORDING;
        } else if (playerStream.isVod()) {
            return PlaybackType.VOD;
        } else {
            return PlaybackType.LIVE_TV;
        }
    }

    /**
     * Uses the same time-shift and restart precedence as resolvePlaybackType, so the reported URL
     * matches the reported type. When the dedicated time-shift or restart stream is missing, the
     * main URL is used instead.
     */
    private static String resolveContentResource(PlayerStream playerStream, boolean isTimeShift, boolean isRestart) {
        if (playerStream == null) {
            return "";
        }
        if (isTimeShift) {
            return playerStream.getTimeShiftStream() != null
                ? playerStream.getTimeShiftStream().getStreamUrl()
                : playerStream.getUrl();
        } else if (isRestart || playerStream.isInstantRestart()) {
            return playerStream.getInstantRestartStream() != null
                ? playerStream.getInstantRestartStream().getStreamUrl()
                : playerStream.getUrl();
        } else {
            return playerStream.getUrl();
        }
    }

    /**
     * Returns "" when logged out; otherwise reads the group from the DT authentication.
     */
    public static String getUserGroup() {
        AuthService authManager = ServiceLocator.authManager;
        if (!authManager.isLoggedIn()) {
            return "";
        }
        return authManager.getAuthentication().getHuaweiDTAuthenticate().getUserGroup();
    }

    private static void applyCommonOptions(AnalyticsOptions youboraOptions, PlayerStream playerStream, boolean isTimeShift, boolean isReStart) {
        String contentResource = resolveContentResource(playerStream, isTimeShift, isReStart);
        PlaybackType playbackType = resolvePlaybackType(playerStream, isTimeShift, isReStart);
        // Matches enum names, so only VOD and VOD-local count as not live. A recording, for
        // example, resolves to PVR and is reported as live.
        boolean isLiveStream = ServiceTools.equalsAny(playbackType.name(), new String[]{PlaybackType.LIVE_TV.name(), PlaybackType.INSTANT_RESTART.name(), PlaybackType.TIME_SHIFT.name(), PlaybackType.RECORDING.name(), PlaybackType.RECORDING_LOCAL.name()});
        youboraOptions.setLive(isLiveStream);
        youboraOptions.setContentResource(contentResource);
        youboraOptions.setContentType(resolveContentType(playerStream).value);
        youboraOptions.setContentPlaybackType(playbackType.value);
        youboraOptions.setContentStreamingProtocol("DASH");
        youboraOptions.setTransportFormat(VideoOptions.TransportFormat.MP4.getValue());
        // Resets custom dimension 4 and the network fields for each stream, so a stream started
        // later reports the network in use at that time.
        youboraOptions.setContentCustomDimension4(AnalyticsDefaults.getDefaultPayload());

        String netConnType = NetworkUtils.getDetailedNetworkType();
        youboraOptions.setNetworkConnectionType(netConnType);
        youboraOptions.setAutoDetectBackground(false);
        youboraOptions.setContentCustomDimension12(netConnType);
    }

    /**
     * playerStream must not be null, since its source is read right away. The source type decides
     * the channel and show: a recording wrapper gives its channel and recording name, a channel
     * gives the programme title if one is passed, and a play bill gives its title plus the channel
     * looked up in the cache by id.
     */
    public static void applyHuaweiOptions(AnalyticsOptions youboraOptions, PlayerStream playerStream, HuaweiPlayBill huaweiProgram, boolean isTimeShift, boolean isReStart) {
        String contentTitle = "";
        String contentTvShow = "";
        HuaweiChannel huaweiChannel = null;
        boolean isRecording = playerStream.getSource() instanceof RecordingWrapper;

        if (isRecording) {
            huaweiChannel = ((RecordingWrapper) playerStream.getSource()).huaweiChannel;
            contentTvShow = ((RecordingWrapper) playerStream.getSource()).huaweiPvrContent.getPvrName();
        } else if (playerStream.getSource() instanceof HuaweiChannel) {
            huaweiChannel = (HuaweiChannel) playerStream.getSource();
            if (huaweiProgram != null) {
                contentTvShow = huaweiProgram.getTitle();
            }
        } else if (playerStream.getSource() instanceof HuaweiPlayBill) {
            HuaweiPlayBill programme = (HuaweiPlayBill) playerStream.getSource();
            huaweiChannel = ServiceLocator.huaweiService.channel().ott().getCachedChannelById(programme.getChannelid());
            contentTvShow = programme.getTitle();
        }
        // The title is the channel name, or "" when no channel was found, including when the cache
        // lookup misses.
        if (huaweiChannel != null) {
            contentTitle = huaweiChannel.getName();
        }
        applyCommonOptions(youboraOptions, playerStream, isTimeShift, isReStart);
        youboraOptions.setContentTitle(contentTitle);
        youboraOptions.setContentTvShow(contentTvShow);
    }

    /**
     * VOD streams never use time shift or restart, so both flags are false. Content fields beyond
     * the common ones are set only when the source is a VodasAssetDetailsContent.
     */
    public static void applyVodasOptions(AnalyticsOptions youboraOptions, PlayerStream playerStream) {
        applyCommonOptions(youboraOptions, playerStream, false, false);

        if (playerStream.getSource() instanceof VodasAssetDetailsContent) {
            VodasAssetDetailsContent assetContent = (VodasAssetDetailsContent) playerStream.getSource();
            youboraOptions.setContentTitle(AppUtils.getTitleForDisplay(assetContent));
            if (!AppUtils.isEmptyCollection(assetContent.getPartnerInformation())) {
                // Only the first partner's name is used as the package.
                youboraOptions.setContentPackage(assetContent.getPartnerInformation().get(0).getName());
            }
            // Episode title and season are set only for episodes with content information. The
            // season is skipped entirely when there is no multi-asset information.
            if (assetContent.isEpisode() && assetContent.getContentInformation() != null) {
                youboraOptions.setContentEpisodeTitle(assetContent.getContentInformation().getTitle());
                final VodasMultiAssetInformation multiAssetInformation = assetContent.getMultiAssetInformation();
                if (multiAssetInformation != null) {
                    final int seasonNumber = multiAssetInformation.getSeasonNumber();
                    // A season of 0 or below is sent as "", while 3, for example, is sent as "3".
                    youboraOptions.setContentSeason(seasonNumber > 0 ? seasonNumber + "" : "");
                }
            }
            Logger.info(LOG_TAG, "ContentTitle: " + youboraOptions.getContentTitle());
            Logger.info(LOG_TAG, "ContentEpisodeTitle: " + youboraOptions.getContentEpisodeTitle());
            Logger.info(LOG_TAG, "ContentPackage: " + youboraOptions.getContentPackage());
            Logger.info(LOG_TAG, "ContentSeason: " + youboraOptions.getContentSeason());
        }
    }
}
