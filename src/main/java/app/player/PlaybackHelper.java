/*
 * Collects static player helpers: request headers and a user agent that is built once, German
 * display labels for media formats, ExoPlayer buffering and live-speed control tuned from backend
 * control metadata, subtitle styling, and the programme info sheet. Most methods read shared
 * configuration through ServiceLocator and Settings rather than taking it as parameters, and the
 * only mutable state is the cached user agent. For programme details, showPlayBillDetails shows
 * the activity's current play bill at once, or fetches fuller details asynchronously and routes
 * the result to showBillInfo or the failure to showBillInfoError. Each of these paths ends in
 * TrackSelectionHelper.showInfoSheet.
 */
package app.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;
import androidx.media3.common.Format;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.DefaultLivePlaybackSpeedControl;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.LivePlaybackSpeedControl;
import androidx.media3.exoplayer.LoadControl;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.CaptionStyleCompat;
import androidx.media3.ui.SubtitleView;

import app.core.ServiceLocator;
import app.core2.DeviceUtils;
import app.core3.SessionApplication;
import logging.Logger;
import app.resources.ColorIds;
import app.resources.DimenResources;
import app.resources.StringResources;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.services.utils.AppSettings;
import de.meldalio.entertaintv.smartphone.activities.PlayerActivity;
import de.meldalio.entertaintv.smartphone.components.player.PlayerController;
import de.meldalio.entertaintv.smartphone.service.model.control.PlaybackLivePlaybackSpeedControl;
import de.meldalio.entertaintv.smartphone.service.model.control.PlaybackLoadControl;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.Settings;
import de.meldalio.entertaintv.smartphone.utils.DrmCapabilityHelper;


import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class PlaybackHelper {
    private static final String logTag = "v";
    /**
     * Marker format for "subtitles off". getSubtitleLanguageLabel recognises it by comparing its
     * id, not by reference.
     */
    public static final Format subtitlesOffFormat = new Format.Builder().setId("subtitles_off").setLanguage(null).build();

    /**
     * Filled on the first getUserAgent call and reused afterwards, so the device and OS parts are
     * read only once per process.
     */
    @Nullable
    private static String cachedUserAgent;

    /**
     * True when either the backend control-metadata flag or the local live-player setting asks for
     * it; either one alone is enough.
     */
    public static boolean isL3DrmForced() {
        return ServiceLocator.serviceRegistry.getControlMetadata().forceLivePlaybackDrmWvL3() || Settings.isLivePlayerForceWvl3();
    }

    /**
     * Two nulls count as the same track, but one null never matches. Otherwise, a match on the id
     * is enough; failing that, both language and sample MIME type must match.
     */
    public static boolean isSameTrack(@Nullable Format first, @Nullable Format second) {
        // Example: formats with ids "a1" and "a2" that both have language "de" and sample MIME
        // type "audio/mp4a-latm" count as the same track; formats with equal ids match even if
        // their languages differ.
        if (first == second) {
            return true;
        } else return first != null && second != null && (Objects.equals(first.id, second.id) || (Objects.equals(first.language, second.language) && Objects.equals(first.sampleMimeType, second.sampleMimeType)));
    }

    /**
     * A null format, an empty language or "und" all fall back to "de", so the label is never
     * empty.
     */
    public static String getLanguageLabel(@Nullable Format format) {
        String language = format == null ? "de" : format.language;
        if (TextUtils.isEmpty(language) || "und".equalsIgnoreCase(language)) language = "de";

        // Checked before the channel lookup, so the audio-description label never includes channel
        // information.
        if ("mis".equalsIgnoreCase(language)) {
            return new Locale("de").getDisplayLanguage(Locale.GERMANY) + ", " + LocalizedText.getResourceText(StringResources.audio_type_audiodescription);
        }

        // Example: language "en" with a known channel layout gives "Englisch, " followed by that
        // layout's display text, while an unknown layout gives just "Englisch".
        String name = new Locale(language).getDisplayLanguage(Locale.GERMANY);
        AudioChannels channels = AudioChannels.fromFormat(format);

        // Unlike the default branch, the "org" label carries the channel text even when the layout
        // is UNKNOWN, and it uses the original-audio resource text instead of a language name.
        if ("org".equalsIgnoreCase(language)) {
            return LocalizedText.getResourceText(StringResources.audio_type_org) + ", " + channels.getDisplayText();
        } else return channels != AudioChannels.UNKNOWN ? name + ", " + channels.getDisplayText() : name;
    }

    /**
     * Reads the locale list from the application context's configuration rather than from any
     * activity, so it reflects the app-wide setting.
     */
    public static LocaleListCompat getLocaleSettings() {
        return ConfigurationCompat.getLocales(SessionApplication.getAppContext().getResources().getConfiguration());
    }

    /**
     * Builds a fresh mutable map on each call, holding the user id, the player session id
     * converted to text and the shared user agent; a caller can add entries without affecting
     * other requests.
     */
    public static HashMap<String, String> buildHeaders(PlayerStream source) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("uid", ServiceLocator.authManager.getUserId());
        headers.put("sid", "" + AppSettings.getPlayerSessionId());
        headers.put("User-Agent", PlaybackHelper.getUserAgent());
        // The stream label becomes the Set-Cookie header value only when present; a null label
        // leaves that header out entirely.
        if (source.getLabel() != null) {
            String label = source.getLabel();
            headers.put("Set-Cookie", label);
        }
        return headers;
    }

    /**
     * Offset of the playhead from the default position of the current media item's window; a null
     * player gives 0, as does any case getPositionOffset cannot resolve.
     */
    public static long getLiveOffsetMs(@Nullable ExoPlayer player) {
        return player != null ? getPositionOffset(player, player.getCurrentMediaItemIndex()) : 0;
    }

    /**
     * Returns the current position minus the window's default position, e.g. 65000 - 5000 = 60000.
     * Returns 0 when timeline access is not available, the timeline is empty, or any exception is
     * thrown (which is logged).
     */
    protected static long getPositionOffset(@NonNull ExoPlayer player, int windowIndex) {
        // command 17: access to the current timeline
        if (player.getAvailableCommands().contains(Player.COMMAND_GET_TIMELINE)) {
            try {
                Timeline currentTimeline = player.getCurrentTimeline();
                if (currentTimeline.getWindowCount() > 0) {
                    // A fresh Window object is filled on each call, so no window state is shared
                    // between calls.
                    Timeline.Window currentWindow = currentTimeline.getWindow(windowIndex, new Timeline.Window());
                    long startMs = currentWindow.getDefaultPositionMs();
                    return player.getCurrentPosition() - startMs;
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return 0L;
    }

    /**
     * The label follows the DRM capability check for HD on-demand playback, not the quality of any
     * stream that is playing.
     */
    public static String getQualityLabel() {
        return DrmCapabilityHelper.isHdVodAllowed() ? "HD" : "SD";
    }

    /**
     * Builds the live speed control from the backend playback load-control metadata; when that
     * metadata has no live section, the library defaults are used unchanged.
     */
    public static LivePlaybackSpeedControl createLivePlaybackSpeedControl() {
        PlaybackLoadControl appControl = ServiceLocator.serviceRegistry.getControlMetadata().getPlaybackLoadControl();
        PlaybackLivePlaybackSpeedControl liveControl = appControl.getLivePlaybackSpeedControl();

        if (liveControl == null) {
            Logger.info(logTag, "PlaybackLive -> DefaultLivePlaybackSpeedControl !!!");
            return new DefaultLivePlaybackSpeedControl.Builder().build();
        }

        Logger.info(logTag, "PlaybackLive " + liveControl);

        // Only these five values are overridden, and every other builder setting keeps its library
        // default.
        return new DefaultLivePlaybackSpeedControl.Builder()
            .setFallbackMaxPlaybackSpeed(liveControl.getFallbackMaxPlaybackSpeed())
            .setFallbackMinPlaybackSpeed(liveControl.getFallbackMinPlaybackSpeed())
            .setMaxLiveOffsetErrorMsForUnitSpeed(liveControl.getMaxLiveOffsetErrorMsForUnitSpeed())
            .setMinPossibleLiveOffsetSmoothingFactor(liveControl.getMinPossibleLiveOffsetSmoothingFactor())
            .setTargetLiveOffsetIncrementOnRebufferMs(liveControl.getTargetLiveOffsetIncrementOnRebufferMs())
            .build();
    }

    /**
     * Logs five configured values and builds a DefaultLoadControl from the first four, the buffer
     * durations; the live presentation delay is only logged here.
     */
    public static LoadControl createLoadControl() {
        PlaybackLoadControl appControl = ServiceLocator.serviceRegistry.getControlMetadata().getPlaybackLoadControl();
        Logger.info(logTag, String.format("LoadControl: {%s, %s, %s, %s, %s}",
                appControl.getMinBufferMs(),
                appControl.getMaxBufferMs(),
                appControl.getBufferForPlaybackMs(),
                appControl.getBufferForPlaybackAfterRebufferMs(),
                appControl.getLivePresentationDelayMs()));

        // The builder checks that both buffer-for-playback values are no larger than the minimum
        // buffer and that the minimum is no larger than the maximum, and throws otherwise. A byte
        // target of -1 (C.LENGTH_UNSET) lets the control derive the target from the selected
        // tracks. Prioritising time lets the duration thresholds decide whether loading continues
        // even when that byte target is reached.
        return new DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                        appControl.getMinBufferMs(),
                        appControl.getMaxBufferMs(),
                        appControl.getBufferForPlaybackMs(),
                        appControl.getBufferForPlaybackAfterRebufferMs())
                .setTargetBufferBytes(-1)
                .setPrioritizeTimeOverSizeThresholds(true)
                .build();
    }

    /**
     * Lazily builds the string from fixed app and player identifiers, the device brand and model,
     * the Android version name and the AppUtils suffix. Later calls return the cached text even if
     * those inputs change.
     */
    public static String getUserAgent() {
        if (cachedUserAgent == null) {
            String osVersion = DeviceUtils.getAndroidVersionName();
            String suffix = AppUtils.buildUserAgentSuffix();
            // The OS version fills two placeholders, and the suffix is appended last after a
            // space.
            cachedUserAgent = String.format("Magenta TV/%s Device-Type/%s Device-Model/%s (%s) Operating-System/Android (%s) OS-version/%s Player/%s (%s) %s",
                "3.15.0",
                "1.00A_AOS",
                Build.BRAND,
                Build.MODEL,
                osVersion,
                osVersion,
                "AndroidXMedia3",
                "AndroidXMedia3/1.3.0",
                suffix);
        }
        return cachedUserAgent;
    }

    /**
     * A track gets a language name only when it has a language and is not the subtitles-off
     * marker; a null track, one without a language, or the marker gets the localised "subtitles
     * off" text. Example: language "fr" gives "Französisch".
     */
    public static String getSubtitleLanguageLabel(@Nullable Format track) {
        if (track != null && track.language != null && !Objects.equals(track.id, subtitlesOffFormat.id)) {
            return new Locale(track.language).getDisplayLanguage(Locale.GERMANY);
        } else
            return LocalizedText.getResourceText(StringResources.subtitles_off);
    }

    /**
     * Scans the full codec list, encoders as well as decoders, and returns true at the first codec
     * whose supported types ServiceTools.isPartOfAny matches against the MIME type; with no
     * matching codec the result is false.
     */
    public static boolean hasCodec(String mimeType) {
        MediaCodecList codecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        if (codecList.getCodecInfos() != null) {
            for (MediaCodecInfo codecInfo : codecList.getCodecInfos()) {
                if (ServiceTools.isPartOfAny(mimeType, codecInfo.getSupportedTypes())) return true;
            }
        }
        return false;
    }

    /**
     * Success path of the detail request. A non-empty result replaces the activity's playing bill
     * with its first entry, while an empty result keeps the existing bill.
     */
    private static void showBillInfo(@NonNull PlayerActivity activity, @NonNull PlayerStream source, @NonNull PlayerController controller, @NonNull List<HuaweiPlayBill> result) {
        if (!AppUtils.isEmptyCollection(result)) {
            activity.setPlayingBill(result.get(0));
        }

        // Read back from the activity rather than from result, so the empty-result case still has
        // a bill to show.
        HuaweiPlayBill bill = activity.getPlayingPlayBill();
        TrackSelectionHelper.showInfoSheet(activity, bill.getTitle(), bill.getIntroduce(), source.getChannelLogoUrl(), controller);
    }

    /**
     * The error is not inspected, so any failure of the detail request leads to the same fallback
     * sheet.
     */
    private static void showBillInfoError(@NonNull PlayerActivity activity, @NonNull PlayerStream source, @NonNull PlayerController controller, @NonNull ServiceException ignore) {
        // falls back to the stream request metadata for title and description
        TrackSelectionHelper.showInfoSheet(activity, source.getTitle(), source.getDescription(), source.getChannelLogoUrl(), controller);
    }

    /**
     * Rebuilds the current selector parameters with every existing setting kept, replacing only
     * the maximum video bitrate with the given value. Nothing happens when the player returns no
     * track selector, and the cast requires the selector to be a DefaultTrackSelector.
     */
    public static void selectTrack(@NonNull ExoPlayer player, int trackGroupIndex) {
        DefaultTrackSelector parameters = (DefaultTrackSelector) player.getTrackSelector();
        if (parameters != null) {
            DefaultTrackSelector.Parameters builder = parameters.getParameters()
                    .buildUpon()
                    .setMaxVideoBitrate(trackGroupIndex)
                    .build();

            player.getTrackSelector().setParameters(builder);
        }
    }

    /**
     * Returns early when either argument is null. Otherwise it switches off the stream's embedded
     * styles and font sizes, so they cannot override the fixed size and style set below.
     */
    public static void applySubtitleStyle(@Nullable Context context, @Nullable SubtitleView subtitleView) {
        if (context == null || subtitleView == null) return;

        subtitleView.setApplyEmbeddedStyles(false);
        subtitleView.setApplyEmbeddedFontSizes(false);
        // Arguments in order: white text, background from the colour resource, transparent window,
        // edge type 0 (no edge), white edge colour and the default typeface.
        CaptionStyleCompat captionStyleWhiteOnRed = new CaptionStyleCompat(Color.WHITE, context.getColor(ColorIds.player_subtitle_background), Color.TRANSPARENT, 0, Color.WHITE, Typeface.DEFAULT);

        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the dimension resource's pixel size is used
        // without further scaling.
        subtitleView.setFixedTextSize(0, context.getResources().getDimensionPixelSize(DimenResources.player_subtitle_height));

        subtitleView.setStyle(captionStyleWhiteOnRed);
    }

    /**
     * Reads per-mode flags from control metadata: recordings use "npvr", live, time-shift and
     * instant-restart playback use "live", and on-demand playback uses "vod". A missing map gives
     * false. Example: {"live": true} with a live controller gives true, while a recording
     * controller with only that map gets false.
     */
    public static boolean shouldOverwriteSubtitleStyle(PlayerController controller) {
        Map<String, Boolean> overrideStyleFlagCfg = ServiceLocator.serviceRegistry.getControlMetadata().getOverwriteSubtitleStyle();

        if (overrideStyleFlagCfg != null) { // maybe it's not set;
            // Branches are tried in order, and a branch whose key is absent falls through to the
            // next check. A controller that matches several modes therefore uses the first mode
            // with a configured key.
            if (controller.isRecording() && overrideStyleFlagCfg.get("npvr") != null) {
                return Boolean.TRUE.equals(overrideStyleFlagCfg.get("npvr"));

            } else if ((controller.isLive() || controller.isTimeShiftOrInstantRestart()) && overrideStyleFlagCfg.get("live") != null) {
                return Boolean.TRUE.equals(overrideStyleFlagCfg.get("live"));

            } else if (controller.isVod() && overrideStyleFlagCfg.get("vod") != null) {
                return Boolean.TRUE.equals(overrideStyleFlagCfg.get("vod"));
            }
        }
        return false;
    }

    /**
     * The activity's playing bill must be set before this is called. When its introduction text is
     * empty, the sheet appears later through showBillInfo or showBillInfoError; otherwise it shows
     * the bill's own title and introduction right away.
     */
    public static void showPlayBillDetails(@NonNull PlayerActivity activity, @NonNull PlayerStream source, @NonNull PlayerController controller) {
        HuaweiPlayBill bill = activity.getPlayingPlayBill();

        if (TextUtils.isEmpty(bill.getIntroduce())) {
            // get more info from backend
            ServiceLocator.huaweiService.epg().async().getContentDetailWithPlayBill(
                    bill.getId(), result -> showBillInfo(activity, source, controller, result), error -> showBillInfoError(activity, source, controller, error)
            );
        } else {
            TrackSelectionHelper.showInfoSheet(activity, bill.getTitle(), bill.getIntroduce(), source.getChannelLogoUrl(), controller);
        }
    }
}
