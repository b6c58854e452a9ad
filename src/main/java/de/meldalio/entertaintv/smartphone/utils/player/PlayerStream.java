/*
 * Holds everything the player needs to play one stream (URLs, DRM license data, the content kind,
 * display texts, position, trick-play options, recording options) and builds it from live
 * channels, EPG play bills, PVR recordings or VoD asset details. The static factories feed service
 * results through checkDash and addCdnParameters into a new instance, then fill in its fields
 * through the setters. fromHuaweiPlayBill and fromHuaweiPvrContent start from fromChannel and then
 * overwrite some fields. The linked data object depends on the type, and isCastingAvailable and
 * getSqmPlaybackInfo cast it on that basis. updateOriginalUrls has to run after the URL, time
 * shift and instant restart fields are set, because it copies their values at that moment.
 */
package de.meldalio.entertaintv.smartphone.utils.player;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.exoplayer2.offline.StreamKey;

import de.meldalio.entertaintv.services.definition.ChannelService;
import de.meldalio.entertaintv.services.model.StreamingQuality;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPhysicalChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPhysicalChannelContentRight;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.model.huawei.channel.PlaybackUrlAndQuality;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasFeature;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasHttpAction;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasRepresentation;
import de.meldalio.entertaintv.services.model.vodas.bookmark.LocalPlayerBookmarkItem;
import de.meldalio.entertaintv.services.model.vodas.player.VodasPlayer;
import de.meldalio.entertaintv.services.model.vodas.preview.TrickPlayIndex;
import de.meldalio.entertaintv.services.session.SessionInfo;
import de.meldalio.entertaintv.services.util.EpgCache;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.smartphone.cast.CastHelper;
import de.meldalio.entertaintv.smartphone.cast.CastStreamType;
import de.meldalio.entertaintv.smartphone.model.RecordingWrapper;
import de.meldalio.entertaintv.smartphone.model.SerializableStreamKey;
import app.core.ServiceLocator;
import de.meldalio.entertaintv.smartphone.service.implementation.RightsManagerServiceImpl;
import de.meldalio.entertaintv.smartphone.utils.AppPreferences;
import de.meldalio.entertaintv.smartphone.utils.DialogUtils;
import de.meldalio.entertaintv.smartphone.utils.RecordingHelper;
import de.meldalio.entertaintv.smartphone.utils.TextFormatter;
import de.meldalio.entertaintv.smartphone.utils.TitleHelper;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.sqm.model.AnalyticsEvent;

import logging.Logger;

import lib.commons.net.uri.UriBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates data as well as simple helper methods about a concrete stream.
 */
public class PlayerStream implements Serializable {

    /**
     * Fixes the serialized form of the class, since instances implement Serializable and every
     * field is written with them.
     */
    private static final long serialVersionUID = 4693106024504781307L;

    /**
     * Used internally to specify any immediately required changes to the playback experience being created for this stream.
     */
    public enum Action {
        /**
         * Default: the playback starts normally and the user decides whether to restart.
         */
        NONE,
        /**
         * Tells the player to start the instant restart stream at once; isImmediateIr tests for
         * this value.
         */
        INSTANT_RESTART
    }

    /**
     * Kind of content the stream plays.
     */
    public enum Type {
        /**
         * Every value except LIVE and RECORDING counts as VoD in isVod.
         */
        MOVIE,
        EPISODE,
        LIVE,
        TRAILER,
        RECORDING
    }

    /**
     * Log tag built from the simple class name.
     */
    private static final String TAG = PlayerStream.class.getSimpleName();

    /**
     * Stream url.
     */
    private String url;
    /**
     * Url the stream was created with.
     */
    private String originalUrl;

    /**
     * License key set id of a downloaded stream.
     */
    private byte[] licenseKeySetId;
    /**
     * License server URL; fromChannel fills it with the Widevine license URL from the
     * authentication data.
     */
    private String licenseUrl;

    /**
     * Protocol type of the stream (dash, hls, smooth, etc.).
     */
    private String streamType;

    /**
     * Saved data for the concurrency check.
     */
    private Object concurrencyData;

    /**
     * Stream name.
     */
    private String name;

    /**
     * Cookie used for playing the stream.
     */
    private String cookie;
    /**
     * Current position in seconds of the playback
     */
    private int position;

    /**
     * Divisor applied to the stored position to calculate the real position.
     */
    private float durationFactor;

    /**
     * Actual stream type.
     *
     * @see Type
     */
    private Type type;
    /**
     * Stream image.
     */
    private String image;
    /**
     * Stream Logo image.
     */
    private String logo;
    /**
     * Stream description.
     */
    private String description;
    /**
     * Stream subtitle.
     */
    private String subtitle;

    /**
     * Audio Languages (audiolangs) set before play.
     */
    private String audioLanguage;

    /**
     * Content id of the channel, recording or asset.
     */
    private String contentId;
    /**
     * When available holds the stream's content number. Only used for vod streams.
     */
    private String contentNumber;
    /**
     * When available holds the stream's product. Only used for vod streams.
     */
    private String productNumber;
    /**
     * Linked data (channel, play bill, recording or asset). See {@link #type}.
     */
    private Object data;

    /**
     * Whether the stream is DRM protected.
     */
    private boolean drmProtected;

    /**
     * Stream return information about Time Shift stream.
     */
    private ExtraStream timeShift;

    /**
     * Stream return information about Instant Restart stream.
     */
    private ExtraStream instantRestart;

    /**
     * Whether instant restart should be started immediately or let the user decide
     */
    private Action immediateAction = Action.NONE;

    /**
     * Recording availability of the stream's channel.
     */
    private RecordingAvailability recording;

    /**
     * Quality label of the stream; fromChannel takes it from the playback URL result and uses "SD"
     * when there is none.
     */
    private String quality;

    /**
     * VoD runtime in seconds.
     */
    private int runtimeInSeconds;

    /**
     * Holds features provided by asset details call for stream.
     */
    private VodasFeature feature;
    /**
     * Vod get player call related fields: trickplayindex, trickurl,
     */
    private TrickPlayIndex trickPlayIndex;
    /**
     * Trick-play URL that goes with trickPlayIndex.
     */
    private String trickUrl;
    /**
     * Player url of the stream.
     */
    private String playerUrl;
    /**
     * Plain flag, only read and written through its getter and setter.
     */
    private boolean kidPatchNeeded;
    /**
     * Time shift or instant restart url the stream was created with.
     */
    private String originalTsIrUrl;

    /**
     * Child protection level of the content.
     */
    private int childProtectionLevel;

    /**
     * Downloaded stream ExoPlayer StreamKey list
     */
    private List<SerializableStreamKey> exoStreamKeys;

    /**
     * Whether a downloaded stream is played.
     */
    private boolean isDownloadStream;

    /**
     * Bookmark set action of a VOD stream.
     */
    private VodasHttpAction bookmarkSet;

    /**
     * isDownloadStream is fixed here and can later be switched to true only by setDownloadData.
     */
    public PlayerStream(boolean isDownloadStream) {
        this.isDownloadStream = isDownloadStream;
    }

    /**
     * Appends the uid, sid, i and dp query parameters to a non-empty URL; dp is "1" when data
     * privacy is opted in and "0" otherwise. A null or empty URL gives "", so callers that pass ""
     * get "" back and no parameters are added.
     */
    public static String addCdnParameters(String url) {
        if (!TextUtils.isEmpty(url)) {
            UriBuilder uriBuilder = UriBuilder.fromUrl(url);
            uriBuilder.addQueryParameter("uid", ServiceLocator.huaweiService.auth().getUserId());
            uriBuilder.addQueryParameter("sid", "" + SessionInfo.getSessionId());
            uriBuilder.addQueryParameter("i", "" + SessionInfo.getInstanceId());
            uriBuilder.addQueryParameter("dp", ServiceLocator.huaweiService.settings().isDataPrivacyOpt() ? "1" : "0");

            return uriBuilder.toString();
        }

        return "";
    }

    /**
     * Rewrites an HLS URL to the transform URL by putting the OTT suffix right after every ".m3u8"
     * (String.replace changes all matches). A URL whose lowercase form already contains "hls2dash"
     * comes back unchanged. The URL must not be null, because toLowerCase is called on it.
     */
    public static String checkDash(String url) {
        if (!url.toLowerCase().contains("hls2dash")) {

            final String ottSuffici = ServiceLocator.huaweiService.auth().getAuthentication().getHuaweiDTAuthenticate().getOttSuffixForTransformHlsToDash();

            // append the HLS to DASH transform suffix after the .m3u8 part of the url
            String streamSuffix = ".m3u8";
            // A slash goes between ".m3u8" and the suffix only when the URL has no ".m3u8/" yet
            // and the suffix is non-empty and does not start with "/". For example,
            // ".../index.m3u8?x=1" with suffix "abc" becomes ".../index.m3u8/abc?x=1".
            if (!url.contains(".m3u8/") && !TextUtils.isEmpty(ottSuffici) && !ottSuffici.startsWith("/")) {
                streamSuffix = streamSuffix + "/";
            }
            streamSuffix = streamSuffix + ottSuffici;
            url = url.replace(".m3u8", streamSuffix);
        }
        return url;
    }

    /**
     * Returns true when the asset offers at least one DASH representation and logs each one.
     * Otherwise it shows a message dialog on the given activity and returns false. getContent()
     * and getFeature() are dereferenced without checks.
     */
    public static boolean checkStreamAvailability(Activity context, VodasPlayer player) {

        if (!AppUtils.isEmptyCollection(player.getContent().getFeature().getDashRepresentations())) {
            //Log available stream qualities

            for (VodasRepresentation representation : player.getContent().getFeature().getDashRepresentations()) {
                Logger.info("\nStream quality: " + representation.getQuality() + ", stream type: " + representation.getType());
            }
        } else {
            DialogUtils.showMessage(context, "Playback is not possible, there are no available streams!", null);
            return false;
        }
        return true;
    }

    /**
     * Creates a simple Stream for live playback based on the channel passed in.
     */
    public static PlayerStream fromChannel(HuaweiChannel huaweiChannel) {

        // The same preferred quality is passed to the main, time shift and instant restart URL
        // lookups, so all three ask for the same quality.
        String preferredQuality = AppPreferences.getPreferredQuality();
        // The false flag selects the normal live URL; getTimeShift and getInstantRestart pass
        // true.
        PlaybackUrlAndQuality stream = ServiceLocator.huaweiService.channel().ott().getChannelPlaybackUrl(huaweiChannel, false, preferredQuality);
        // A null result or a null URL both collapse to "", which is why checkDash, which would
        // fail on null, is only called on a non-null string.
        String streamUrl = stream != null ? stream.getUrl() : "";
        streamUrl = streamUrl != null ? checkDash(streamUrl) : "";

        String channelName = huaweiChannel.getName();

        PlayerStream sPlayerStream = new PlayerStream(false);
        // With an empty URL, addCdnParameters returns "" again, so a failed lookup leaves the URL
        // empty.
        sPlayerStream.setUrl(addCdnParameters(streamUrl));
        sPlayerStream.setLicenseUrl(ServiceLocator.huaweiService.auth().getAuthentication().getHuaweiDTAuthenticate().getWidevineLicenseUrl());
        sPlayerStream.setStreamType("dash");
        sPlayerStream.setName(channelName);
        sPlayerStream.setType(Type.LIVE);
        sPlayerStream.setQuality(stream != null ? stream.getQuality() : "SD");
        sPlayerStream.setLogo(TextFormatter.formatImageUrl(huaweiChannel.getChannelLogoUrl()));
        // Either of these may be null when live trick play is turned off in the preferences or the
        // channel does not offer the feature.
        sPlayerStream.setTimeShift(getTimeShift(huaweiChannel, preferredQuality));
        sPlayerStream.setInstantRestart(getInstantRestart(huaweiChannel, preferredQuality));
        sPlayerStream.setRecordingAvailability(getRecordingAvailability(huaweiChannel));
        sPlayerStream.setData(huaweiChannel);
        sPlayerStream.setDrmProtected(true);
        sPlayerStream.setContentId(huaweiChannel.getContentId());
        // Must come after setUrl, setTimeShift and setInstantRestart, because it copies their
        // current URLs into the original URL fields.
        sPlayerStream.updateOriginalUrls();

        // The background image is taken from the EPG program that is on now; if none is cached,
        // the image stays null.
        HuaweiPlayBill program = EpgCache.getInstance().getOngoingProgram(huaweiChannel.getContentId());
        if (program != null)
            sPlayerStream.setImage(program.getImageUrl());

        return sPlayerStream;
    }

    /**
     * Returns null when the play bill's channel is not in the channel cache. Otherwise it builds
     * the live stream of that channel and replaces the name, logo, description and linked data
     * with the play bill's values. The type stays LIVE and the content id stays the channel's.
     */
    public static PlayerStream fromHuaweiPlayBill(HuaweiPlayBill huaweiPlayBill) {
        HuaweiChannel huaweiChannel = ServiceLocator.huaweiService.channel().ott().getCachedChannelById(huaweiPlayBill.getChannelid());
        if (huaweiChannel == null)
            return null;
        PlayerStream sPlayerStream = fromChannel(huaweiChannel);
        sPlayerStream.setName(TitleHelper.getPlayBillTitle(huaweiPlayBill));
        sPlayerStream.setLogo(TextFormatter.formatImageUrl(huaweiPlayBill.getChannelLogoUrl(ServiceLocator.huaweiService.channel().ott().getCachedChannelList())));
        sPlayerStream.setDescription(huaweiPlayBill.getIntroduce());
        sPlayerStream.setData(huaweiPlayBill);

        return sPlayerStream;
    }

    /**
     * Creates a simple Stream for PVR Recording.
     */
    public static PlayerStream fromHuaweiPvrContent(HuaweiPvrContent huaweiPvrContent, String url) {

        HuaweiChannel huaweiChannel = ServiceLocator.huaweiService.channel().ott().getCachedChannelById(huaweiPvrContent.getChannelId());
        if (huaweiChannel == null)
            return null;
        PlayerStream sPlayerStream = fromChannel(huaweiChannel);
        sPlayerStream.setName(TitleHelper.getRecordingTitle(huaweiPvrContent, false));
        // The recording URL replaces the live URL, so updateOriginalUrls is called again to make
        // originalUrl follow it.
        sPlayerStream.setUrl(url);
        sPlayerStream.updateOriginalUrls();
        sPlayerStream.setType(Type.RECORDING);
        // isCastingAvailable and getSqmPlaybackInfo cast the data to RecordingWrapper whenever the
        // type is RECORDING, so the two settings belong together.
        sPlayerStream.setData(new RecordingWrapper(huaweiPvrContent, huaweiChannel));
        sPlayerStream.setContentId(huaweiPvrContent.getPvrId());
        sPlayerStream.setImage(huaweiPvrContent.getBackgroundImageUrl());
        sPlayerStream.setDescription(huaweiPvrContent.getIntroduce());
        // With a factor of 1, getPositionSeconds returns the stored recording position unchanged.
        sPlayerStream.setDurationFactor(1);
        sPlayerStream.setPositionSeconds(RecordingHelper.getPlaybackPosition(huaweiPvrContent));

        return sPlayerStream;
    }

    /**
     * Builds a VoD stream from asset details with an empty URL and no DRM license data. Content id
     * and image are set only when content information is present.
     */
    public static PlayerStream fromVodasAssetDetailsContent(VodasAssetDetailsContent content) {

        // Only a type equal to "movie" (case ignored) gives MOVIE; any other value, null included,
        // gives EPISODE.
        final Type type = "movie".equalsIgnoreCase(content.getType()) ? Type.MOVIE : Type.EPISODE;
        String description = null;
        if (content.getContentInformation() != null) {
            description = content.getContentInformation().getLongDescription();
        }
        final PlayerStream sPlayerStream = new PlayerStream(false);
        sPlayerStream.setUrl("");
        sPlayerStream.setName(TitleHelper.getAssetTitle(content));
        sPlayerStream.setStreamType("dash");
        sPlayerStream.setType(type);
        sPlayerStream.setDescription(description);
        sPlayerStream.setData(content);
        if (content.getContentInformation() != null) {
            sPlayerStream.setContentId(content.getContentInformation().getId());
            sPlayerStream.setImage(content.getContentInformation().getWideImageUrl());
        }

        // Only levels of 16 and above are stored. A level of 12 leaves the field at 0, while 18 is
        // stored as 18.
        int parentalLevel = content.getParentalLevel();
        if (parentalLevel >= 16) {
            sPlayerStream.setChildProtectionLevel(parentalLevel);
        }
        return sPlayerStream;
    }

    /**
     * Network recording depends on the LIVE_OTT feature and the OTT channel service; set-top-box
     * recording depends on the session's STB permission and the IPTV channel service.
     * isRecordingAvailable needs both parts of either pair to be true.
     */
    private static RecordingAvailability getRecordingAvailability(HuaweiChannel huaweiChannel) {
        final boolean npvrEnabled = ServiceLocator.sessionManager.isFeatureAllowed(RightsManagerServiceImpl.UserFeature.LIVE_OTT);
        final boolean cpvrEnabled = ServiceLocator.sessionManager.canManageStbRecording();
        final boolean isNpvrRecordingAvailable = ServiceLocator.huaweiService.channel().ott().isRecordingAvailable(huaweiChannel);
        final boolean isCpvrRecordingAvailable = ServiceLocator.huaweiService.channel().iptv().isRecordingAvailable(huaweiChannel);

        return new RecordingAvailability(npvrEnabled, cpvrEnabled, isNpvrRecordingAvailable, isCpvrRecordingAvailable, getRecordingTrickPlay(ServiceLocator.huaweiService.channel().ott(), huaweiChannel));
    }

    /**
     * Returns an ExtraStream that carries only the recording trick-mode flags. Its URL and length
     * are empty strings.
     */
    private static ExtraStream getRecordingTrickPlay(ChannelService channelServiceOtt, HuaweiChannel huaweiChannel) {
        ExtraStream.Builder builder = new ExtraStream.Builder();
        builder.setUrl("");
        builder.setLength("");
        builder.setFastForwardEnabled(channelServiceOtt.isRecordingTrickModeEnabled(huaweiChannel, HuaweiPhysicalChannelContentRight.TrickMode.FAST_FORWARD));
        builder.setRewindEnabled(channelServiceOtt.isRecordingTrickModeEnabled(huaweiChannel, HuaweiPhysicalChannelContentRight.TrickMode.REWIND));
        builder.setPauseEnabled(channelServiceOtt.isRecordingTrickModeEnabled(huaweiChannel, HuaweiPhysicalChannelContentRight.TrickMode.PAUSE));

        return builder.build();
    }

    /**
     * Returns null when live trick play is turned off in the preferences, the channel has no
     * instant restart, or the looked-up URL is null. A missing result object gives "" instead, and
     * that passes through checkDash and addCdnParameters unchanged, so isInstantRestartAvailable
     * later reports false.
     */
    private static ExtraStream getInstantRestart(HuaweiChannel huaweiChannel, String qualityDefinition) {
        if (!AppPreferences.isLiveTrickPlayDisabled()) {
            if (ServiceLocator.huaweiService.channel().ott().isInstantRestartAvailable(huaweiChannel)) {
                PlaybackUrlAndQuality streamPlaybackUrl = ServiceLocator.huaweiService.channel().ott().getChannelPlaybackUrl(huaweiChannel, true, qualityDefinition);
                String streamUrl = streamPlaybackUrl != null ? streamPlaybackUrl.getUrl() : "";

                if (streamUrl == null)
                    return null;

                // checkDash runs before addCdnParameters, so the transform suffix lands in the URL
                // path ahead of the query parameters that are added afterwards.
                streamUrl = addCdnParameters(checkDash(streamUrl));

                ChannelService channelServiceOtt = ServiceLocator.huaweiService.channel().ott();

                ExtraStream.Builder builder = new ExtraStream.Builder();
                builder.setUrl(streamUrl);
                // Unlike the time shift stream, instant restart also carries a duration type and a
                // pause flag.
                builder.setLength(channelServiceOtt.getInstantRestartLength(huaweiChannel));
                builder.setDurationType(channelServiceOtt.getInstantRestartDurationType(huaweiChannel));
                builder.setFastForwardEnabled(channelServiceOtt.isInstantRestartTrickModeEnabled(huaweiChannel, HuaweiPhysicalChannelContentRight.TrickMode.FAST_FORWARD));
                builder.setRewindEnabled(channelServiceOtt.isInstantRestartTrickModeEnabled(huaweiChannel, HuaweiPhysicalChannelContentRight.TrickMode.REWIND));
                builder.setPauseEnabled(channelServiceOtt.isInstantRestartTrickModeEnabled(huaweiChannel, HuaweiPhysicalChannelContentRight.TrickMode.PAUSE));

                return builder.build();
            }
        }
        return null;
    }

    /**
     * Works like getInstantRestart, but checks time shift availability, uses the time shift period
     * length, and sets only the fast-forward and rewind flags. The pause flag and duration type
     * keep the builder's defaults.
     */
    private static ExtraStream getTimeShift(HuaweiChannel huaweiChannel, String qualityDefinition) {
        if (!AppPreferences.isLiveTrickPlayDisabled()) {
            if (ServiceLocator.huaweiService.channel().ott().isTimeShiftAvailable(huaweiChannel)) {
                // Uses the same true-flag URL lookup as instant restart, so both extra streams may
                // end up with the same URL.
                PlaybackUrlAndQuality streamPlaybackUrl = ServiceLocator.huaweiService.channel().ott().getChannelPlaybackUrl(huaweiChannel, true, qualityDefinition);
                String streamUrl = streamPlaybackUrl != null ? streamPlaybackUrl.getUrl() : "";

                if (streamUrl == null)
                    return null;

                streamUrl = addCdnParameters(checkDash(streamUrl));

                ChannelService channelServiceOtt = ServiceLocator.huaweiService.channel().ott();

                ExtraStream.Builder builder = new ExtraStream.Builder();
                builder.setUrl(streamUrl);
                builder.setLength(channelServiceOtt.getTimeShiftPeriodLength(huaweiChannel));
                builder.setFastForwardEnabled(channelServiceOtt.isTimeShiftTrickModeEnabled(huaweiChannel, HuaweiPhysicalChannelContentRight.TrickMode.FAST_FORWARD));
                builder.setRewindEnabled(channelServiceOtt.isTimeShiftTrickModeEnabled(huaweiChannel, HuaweiPhysicalChannelContentRight.TrickMode.REWIND));

                return builder.build();
            }
        }
        return null;
    }

    /**
     * Moves the bookmark back by the configured play-behind seconds. With a bookmark at 100 and a
     * play-behind of 10 it returns 90. A bookmark at 8, one equal to the play-behind, or a null
     * item all return 0.
     */
    public static int getResumePosition(LocalPlayerBookmarkItem localPlayerBookmarkItem) {
        int playBehind = ServiceLocator.serviceRegistry.getControlMetadata().getVodBookmarkPlayBehindSeconds();
        // Still with some safety. Return 0 even if played behind goes below zero.
        return (localPlayerBookmarkItem != null) && (localPlayerBookmarkItem.getPosition() > playBehind) ? localPlayerBookmarkItem.getPosition() - playBehind : 0;
    }

    /**
     * Resets the action to NONE so that isImmediateIr reports false.
     */
    public void clearImmediateAction() {
        immediateAction = Action.NONE;
    }

    /**
     * Get Audio languages (audiolangs) used during play.
     */
    public String getAudioLanguage() {
        return this.audioLanguage;
    }

    public VodasHttpAction getBookmarkSet() {
        return this.bookmarkSet;
    }

    public int getChildProtectionLevel() {
        return childProtectionLevel;
    }

    /**
     * Returns the concurrency data saved for a restarted concurrency check.
     */
    public Object getConcurrencyData() {
        return concurrencyData;
    }

    public String getContentId() {
        return this.contentId;
    }

    public String getContentNumber() {
        return contentNumber;
    }

    public String getCookie() {
        return cookie;
    }

    public Object getData() {
        return data;
    }

    public String getDescription() {
        return description;
    }

    public float getDurationFactor() {
        return durationFactor;
    }

    /**
     * Maps the stream type string to a number by substring checks in a fixed order: "dash" gives
     * 0, "hls" gives 2, "smooth" gives 1, and null or anything else gives 3. Because "dash" is
     * checked first, a type such as "hls2dash" gives 0.
     */
    public int getExoType() {
        if (streamType == null)
            return 3; // other

        final String streamTypeLowerCase = streamType.toLowerCase();
        if (streamTypeLowerCase.contains("dash"))
            return 0;

        if (streamTypeLowerCase.contains("hls"))
            return 2;

        if (streamTypeLowerCase.contains("smooth"))
            return 1;

        return 3; // other
    }

    public VodasFeature getFeature() {
        return feature;
    }

    public String getImage() {
        return image;
    }

    public ExtraStream getInstantRestart() {
        return instantRestart;
    }

    public byte[] getLicenseKeySetId() {
        return licenseKeySetId;
    }

    public String getLicenseUrl() {
        return licenseUrl;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public String getOriginalTsIrUrl() {
        return originalTsIrUrl;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public String getPlayerUrl() {
        return playerUrl;
    }

    public int getPositionSeconds() {
        // Divides the stored position by durationFactor and cuts off the fraction. Recordings set
        // the factor to 1, so 120 stays 120; a factor of 2 would turn 120 into 60.
        return (int) (position / durationFactor);
    }

    public String getProductNumber() {
        return productNumber;
    }

    public String getQuality() {
        return quality;
    }

    public RecordingAvailability getRecording() {
        return recording;
    }

    public int getRuntimeInSeconds() {
        return runtimeInSeconds;
    }

    /**
     * Fills a new analytics event according to the content kind. Downloaded streams get only the
     * content id, VoD gets content, product and content numbers, recordings get channel and media
     * ids from the RecordingWrapper, and live streams get channel data. Live data that is neither
     * a channel nor a play bill leaves the event empty.
     */
    public AnalyticsEvent getSqmPlaybackInfo() {
        AnalyticsEvent sqmEventSPlaybackInfo = new AnalyticsEvent();

        // Checked before anything else, so a downloaded stream never reports VoD, recording or
        // live details.
        if (isDownloadStream) {
            if (isVod()) {
                sqmEventSPlaybackInfo.setDownloadedVodInfo(this.contentId);
            } else {
                sqmEventSPlaybackInfo.setDownloadedRecordingInfo(this.contentId);
            }
            return sqmEventSPlaybackInfo;
        }

        if (isVod()) {
            sqmEventSPlaybackInfo.setVodInfo(this.contentId, this.productNumber, this.contentNumber);
        } else {
            if (isRecording()) {
                RecordingWrapper recordingWrapper = (RecordingWrapper) this.getData();
                sqmEventSPlaybackInfo.setRecordingInfo(this.contentId, recordingWrapper.huaweiPvrContent.getChannelId(), recordingWrapper.huaweiPvrContent.getMediaId());
            } else {
                if (getData() instanceof HuaweiPlayBill) {
                    String channelId = ((HuaweiPlayBill) this.getData()).getChannelid();
                    // For a play bill the channel is looked up again in the channel cache by its
                    // id.
                    setUpLiveSqmPlaybackInfo(sqmEventSPlaybackInfo, ServiceLocator.huaweiService.channel().ott().getCachedChannelById(channelId));
                } else if (getData() instanceof HuaweiChannel) {
                    setUpLiveSqmPlaybackInfo(sqmEventSPlaybackInfo, (HuaweiChannel) getData());
                }
            }
        }
        return sqmEventSPlaybackInfo;
    }

    /**
     * Returns the ExoPlayer stream keys of the downloaded stream, or null if there are none.
     */
    public List<StreamKey> getStreamKeys() {

        if (exoStreamKeys == null)
            return null;

        List<StreamKey> streamKeys = new ArrayList<>();
        for (SerializableStreamKey streamKey : exoStreamKeys) {
            streamKeys.add(streamKey.toStreamKey());
        }

        return streamKeys;
    }

    public String getStreamType() {
        return streamType;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public ExtraStream getTimeShift() {
        return timeShift;
    }

    public TrickPlayIndex getTrickPlayIndex() {
        return trickPlayIndex;
    }

    public String getTrickUrl() {
        return trickUrl;
    }

    public Type getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns false without linked data and true for any VoD type. Otherwise the channel comes
     * from the RecordingWrapper for recordings, or from the channel or the play bill's cached
     * channel for live streams, and CastHelper makes the decision. Other data shapes pass a null
     * channel to CastHelper.
     */
    public boolean isCastingAvailable(CastStreamType castStreamType) {

        if (data == null)
            return false;

        if (isVod())
            return true;

        HuaweiChannel huaweiChannel = null;
        if (type == Type.RECORDING) {
            RecordingWrapper data = (RecordingWrapper) this.data;
            huaweiChannel = data.huaweiChannel;
        } else if (type == Type.LIVE) {
            if (this.data instanceof HuaweiChannel) {
                huaweiChannel = (HuaweiChannel) this.data;
            } else if (this.data instanceof HuaweiPlayBill) {
                HuaweiPlayBill huaweiPlayBill = (HuaweiPlayBill) this.data;
                huaweiChannel = ServiceLocator.huaweiService.channel().ott().getCachedChannelById(huaweiPlayBill.getChannelid());
            }
        }

        return CastHelper.isCastingAvailable(huaweiChannel, castStreamType);
    }

    public boolean isDownloadStream() {
        return isDownloadStream;
    }

    /**
     * Whether the stream is DRM protected.
     */
    public boolean isDrmProtected() {
        return drmProtected;
    }

    public boolean isImmediateIr() {
        return immediateAction == Action.INSTANT_RESTART;
    }

    public boolean isInstantRestartAvailable() {
        // An ExtraStream with an empty URL, such as one built after a failed URL lookup, counts as
        // unavailable.
        return this.instantRestart != null && !TextUtils.isEmpty(instantRestart.getUrl());
    }

    public boolean isKidPatchNeeded() {
        return kidPatchNeeded;
    }

    public boolean isLive() {
        return type == Type.LIVE;
    }

    public boolean isRecording() { return type == Type.RECORDING; }

    public boolean isRecordingAvailable() {
        // True when set-top-box recording is both allowed and available for the channel, or when
        // network recording is.
        return recording != null && ((recording.cpvrEnabled && recording.cpvrRecordingAvailable) || (recording.npvrEnabled && recording.npvrRecordingAvailable));
    }

    public boolean isTimeShiftAvailable() {
        // Like the instant restart check, this needs a non-null time shift with a non-empty URL.
        return this.timeShift != null && !TextUtils.isEmpty(timeShift.getUrl());
    }

    public boolean isTrailer() {
        return type == Type.TRAILER;
    }

    public boolean isVod() {
        // Defined by exclusion, so TRAILER, MOVIE, EPISODE and a null type all count as VoD.
        return type != Type.LIVE && type != Type.RECORDING;
    }

    /**
     * Returns this so the call can be chained onto a factory result.
     */
    public PlayerStream setAction(Action action) {
        this.immediateAction = action;
        return this;
    }

    public void setAudioLanguage(String audioLanguage) {
        this.audioLanguage = audioLanguage;
    }

    public void setBookmarkSet(VodasHttpAction bookmarkSet) {
        this.bookmarkSet = bookmarkSet;
    }

    public void setChildProtectionLevel(int childProtectionLevel) {
        this.childProtectionLevel = childProtectionLevel;
    }

    /**
     * Saves the concurrency data for a restarted concurrency check.
     */
    void setConcurrencyData(Object data) {
        this.concurrencyData = data;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setContentNumber(String contentNumber) {
        this.contentNumber = contentNumber;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    /**
     * Returns this for chaining. Keep the data's class in line with the type, because other
     * methods cast it based on the type.
     */
    public PlayerStream setData(Object data) {
        this.data = data;
        return this;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Switches the stream to offline playback: it replaces the URL, keeps the license key set id,
     * and stores the keys as SerializableStreamKey so the object stays serializable. From then on
     * getSqmPlaybackInfo takes its download branch.
     */
    public void setDownloadData(String url, byte[] licenseKeySetId, List<StreamKey> streamKeys) {
        this.url = url;
        this.licenseKeySetId = licenseKeySetId;
        this.exoStreamKeys = SerializableStreamKey.fromList(streamKeys);
        this.isDownloadStream = true;
    }

    public void setDrmProtected(boolean drmProtected) {
        this.drmProtected = drmProtected;
    }

    public void setDurationFactor(float durationFactor) {
        this.durationFactor = durationFactor;
    }

    public void setFeature(VodasFeature feature) {
        this.feature = feature;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setInstantRestart(ExtraStream instantRestart) {
        this.instantRestart = instantRestart;
    }

    public void setKidPatchNeeded(boolean kidPatchNeeded) {
        this.kidPatchNeeded = kidPatchNeeded;
    }

    public void setLicenseUrl(String licenseUrl) {
        this.licenseUrl = licenseUrl;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String channelName) {
        this.name = channelName;
    }

    void setPlayerUrl(String playerUrl) {
        this.playerUrl = playerUrl;
    }

    /**
     * Set the position of the stream to continue playing from.
     *
     * @param seconds in seconds.
     */
    public void setPositionSeconds(int seconds) {
        // Stored as given; getPositionSeconds divides it by durationFactor when it is read back.
        this.position = seconds;
    }

    public void setProductNumber(String productNumber) {
        this.productNumber = productNumber;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setRecordingAvailability(RecordingAvailability recording) {
        this.recording = recording;
    }

    public void setRuntimeInSeconds(int runtimeInSeconds) {
        this.runtimeInSeconds = runtimeInSeconds;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTimeShift(ExtraStream timeShift) {
        this.timeShift = timeShift;
    }

    public void setTrickPlayIndex(TrickPlayIndex trickPlayIndex) {
        this.trickPlayIndex = trickPlayIndex;
    }

    public void setTrickUrl(String trickUrl) {
        this.trickUrl = trickUrl;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Uses the stream's own quality or, if that is empty, the preferred quality. SD, HD or UHD
     * (case ignored) are turned into a channel definition through StreamingQuality, and any other
     * value is passed on as is. When no playable physical channel matches, the media id is
     * reported as "".
     */
    private void setUpLiveSqmPlaybackInfo(AnalyticsEvent sqmEventSPlaybackInfo, HuaweiChannel channel) {
        String preferredQualityDefinition = TextUtils.isEmpty(this.quality) ? AppPreferences.getPreferredQuality() : this.quality;
        preferredQualityDefinition = ServiceTools.equalsAnyIgnoreCase(preferredQualityDefinition, "SD", "HD", "UHD") ? StreamingQuality.fromName(preferredQualityDefinition).toChannelDefinition() : preferredQualityDefinition;
        HuaweiPhysicalChannel playablePhysicalChannel = ServiceLocator.huaweiService.channel().ott().getPlayablePhysicalChannel(channel, preferredQualityDefinition);
        String mediaId = playablePhysicalChannel == null ? "" : playablePhysicalChannel.getMediaId();
        sqmEventSPlaybackInfo.setLiveInfo(channel.getContentId(), mediaId);
    }

    /**
     * Copies the current URL into originalUrl. The time shift URL takes precedence for
     * originalTsIrUrl, and the instant restart URL is used only while that field is still null. A
     * value set by an earlier call is kept when neither extra stream is present.
     */
    private void updateOriginalUrls() {
        this.originalUrl = url;
        if (timeShift != null) {
            this.originalTsIrUrl = timeShift.getUrl();
        }

        if ((this.originalTsIrUrl == null) && (instantRestart != null)) {
            this.originalTsIrUrl = instantRestart.getUrl();
        }
    }
}
