/*
 * Builds the Youbora analytics Options object for one playback session from app, device, login and
 * stream data. Static helpers sort a PlayerStream into a ContentType and a ContentPlaybackType.
 * Two other helpers read the ANID and user group from the current Huawei auth session, falling
 * back to an empty string. YouboraOptionsBuilder collects the account code, both types and
 * optional content fields. build() runs createPlugin for app and device values, then
 * applyContentSettings for stream values, and last copies only the optional fields that were set;
 * buildBase() stops after the first step.
 */
package de.meldalio.entertaintv.smartphone.utils.player.youbora;

import logging.Logger;
import android.content.Context;
import android.os.Build;

import com.npaw.youbora.lib6.plugin.Options;

import de.meldalio.entertaintv.services.definition.AuthSession;
import de.meldalio.entertaintv.services.util.ServiceTools;
import app.core.ServiceLocator;
import de.meldalio.entertaintv.smartphone.utils.info.AppInfo;
import de.meldalio.entertaintv.smartphone.utils.player.PlayerStream;
import de.meldalio.entertaintv.sqm.util.SqmUtils;

import lib.android.app.tools.DeviceIdentifiers;
import lib.android.app.tools.DeviceInfo;

public class YouboraOptions {

    private static String getProviderName() {
        return "deutschetelekom";
    }

    /**
     * Walks auth session, then authentication, then user info, and returns "" as soon as any link
     * is null, so callers get a non-null placeholder when nobody is logged in.
     */
    private static String getAnid() {
        AuthSession authSession = ServiceLocator.huaweiService.auth();
        if (null == authSession || null == authSession.getAuthentication() || null == authSession.getAuthentication().getUserInfo()) {
            return "";
        }
        return ServiceLocator.huaweiService.auth().getAuthentication().getUserInfo().getAnid();
    }

    /**
     * Uses the same empty-string fallback as getAnid, but guards the Huawei authentication object
     * instead of the user info.
     */
    private static String getHuaweiUserGroup() {
        AuthSession authSession = ServiceLocator.huaweiService.auth();
        if (null == authSession || null == authSession.getAuthentication() || null == authSession.getAuthentication().getHuaweiDTAuthenticate()) {
            return "";
        }
        return ServiceLocator.huaweiService.auth().getAuthentication().getHuaweiDTAuthenticate().getUserGroup();
    }


    /**
     * value is the label that applyContentSettings hands to R1, e.g. TRAILER sends "Trailer".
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
     * Each constant carries a short code passed to L1; the live-versus-VOD flag in
     * applyContentSettings is decided from the constant's name(), not from this code.
     */
    public enum ContentPlaybackType {
        LIVE_TV("LTV"),
        INSTANT_RESTART("IR"),
        TIME_SHIFT("TS"),
        RECORDING("PVR"),
        VOD("VOD");

        final String value;

        ContentPlaybackType(String value) {
            this.value = value;
        }
    }

    /**
     * A null stream counts as main content, so callers need no null check.
     */
    public static ContentType getContentType(PlayerStream currentStream) {
        if (currentStream != null && currentStream.isTrailer()) {
            return ContentType.TRAILER;
        }
        return ContentType.MAIN;
    }

    /**
     * Checks run in precedence order: null stream, then time shift, then instant restart (either
     * the flag or the stream's own immediate-IR), then recording, then VOD, with live TV as the
     * default. Example: a recording stream with isTimeShift true yields TIME_SHIFT, and a VOD
     * stream with isInstantRestart true yields INSTANT_RESTART.
     */
    public static ContentPlaybackType getPlaybackType(PlayerStream stream, boolean isTimeShift, boolean isInstantRestart) {
        if (stream == null) {
            return ContentPlaybackType.LIVE_TV;
        }

        if (isTimeShift) {
            return ContentPlaybackType.TIME_SHIFT;
        }

        if (isInstantRestart || stream.isImmediateIr()) {
            return ContentPlaybackType.INSTANT_RESTART;
        }

        if (stream.isRecording()) {
            return ContentPlaybackType.RECORDING;
        }

        if (stream.isVod()) {
            return ContentPlaybackType.VOD;
        }

        return ContentPlaybackType.LIVE_TV;
    }

    /**
     * Fields are package-private and start as null. The no-argument constructor leaves contentType
     * and playbackType unset, which only buildBase tolerates, because build reads both.
     */
    public static class YouboraOptionsBuilder {
        private static final String LOG_TAG = YouboraOptions.class.getSimpleName();
        ContentType contentType;
        ContentPlaybackType playbackType;
        String accountCode;
        String userName;
        String mediaResource;
        String contentId;
        String contentTitle;
        String transactionCode;

        public YouboraOptionsBuilder() {
        }

        public YouboraOptionsBuilder(String accountCode, ContentType contentType, ContentPlaybackType playbackType) {
            this.contentType = contentType;
            this.playbackType = playbackType;
            this.accountCode = accountCode;
        }


        public YouboraOptionsBuilder setTransactionCode(String transactionCode) {
            this.transactionCode = transactionCode;
            return this;
        }

        public YouboraOptionsBuilder setContentId(String contentId) {
            this.contentId = contentId;
            return this;
        }

        public YouboraOptionsBuilder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public YouboraOptionsBuilder setMediaResource(String mediaResource) {
            this.mediaResource = mediaResource;
            return this;
        }

        public YouboraOptionsBuilder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        /**
         * Fills in the session-independent values: fixed strings, two true flags, the ANID and
         * user group (possibly empty), the app version, the device id from the app context, and
         * the Build model, manufacturer and OS release. No builder field is read except for the
         * debug log, so the result does not depend on builder state.
         */
        private Options createPlugin() {
            // With the no-argument constructor, contentType and playbackType print as null here.
            Logger.debug(LOG_TAG, String.format("Youbora options: {%s, %s, %s, %s}", userName, contentType, playbackType, accountCode));
            Context context = DeviceInfo.getContext();

            Options plugin = new Options();
            plugin.C1(YouboraOptions.getProviderName());
            plugin.X1(true);
            plugin.c2(YouboraOptions.getAnid());
            plugin.b2(YouboraOptions.getHuaweiUserGroup());
            plugin.a2(true);
            plugin.E1("AndroidMobile");
            plugin.F1("release");
            plugin.G1(AppInfo.getVersion());
            plugin.H1("dt");
            plugin.T1(DeviceIdentifiers.getDeviceId(context));
            plugin.U1(Build.MODEL);
            plugin.S1(Build.MANUFACTURER);
            plugin.V1("Android");
            plugin.W1(String.valueOf(Build.VERSION.RELEASE));
            plugin.D1("3.7.0");
            plugin.Y1(SqmUtils.get());

            return plugin;
        }

        /**
         * Requires non-null playbackType and contentType, since name() and value are read
         * directly; a null here throws NullPointerException.
         */
        private Options applyContentSettings(Options plugin) {
            // Every playback type except VOD is treated as live content
            plugin.J1(ServiceTools.equalsAny(playbackType.name(),
                    ContentPlaybackType.LIVE_TV.name(),
                    ContentPlaybackType.INSTANT_RESTART.name(),
                    ContentPlaybackType.TIME_SHIFT.name(),
                    ContentPlaybackType.RECORDING.name()));
            plugin.M1(accountCode);
            plugin.O1("DASH");
            plugin.Z1("MP4");
            plugin.R1(contentType.value);
            plugin.L1(playbackType.value);

            return plugin;
        }

        /**
         * The optional setters run last, and each is called only for a non-null field, so an unset
         * field leaves the Options default in place instead of writing null.
         */
        public Options build() {
            Options plugin = createPlugin();
            plugin = applyContentSettings(plugin);

            if (userName != null) plugin.P1(userName);
            if (mediaResource != null) plugin.Q1(mediaResource);
            if (contentId != null) plugin.K1(contentId);
            if (contentTitle != null) plugin.N1(contentTitle);
            if (transactionCode != null) plugin.I1(transactionCode);

            return plugin;
        }

        /**
         * Returns the createPlugin result alone, without content type, playback type, account code
         * or any optional field.
         */
        public Options buildBase() {
            return createPlugin();
        }
    }
}
