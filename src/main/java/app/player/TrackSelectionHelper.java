/*
 * Chooses, applies and shows media tracks for an ExoPlayer. It filters the player's current track
 * groups by type and support, picks audio and subtitle groups by language, and applies a choice by
 * writing a track selection override into the player's parameters. Selection results are a format
 * plus an index into the filtered list from getTrackGroups, and selectTrackGroupAt resolves that
 * index against a freshly filtered list, so the two agree only while the player's tracks are
 * unchanged. The other methods build bottom sheets for languages, stream info and module lists,
 * passing the player controller as layout listener, and write track details to the log.
 */
package app.player;

import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.ExoPlayer;

import app.core.ServiceLocator;
import logging.Logger;
import app.modules.SelectableItemModule;
import app.modules.SeparatorModule;
import app.modules.SheetMessageModule;
import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.smartphone.components.BottomSheet;
import de.meldalio.entertaintv.smartphone.components.player.PlayerController;
import de.meldalio.entertaintv.smartphone.components.player.PlayerTranslationSource;
import de.meldalio.entertaintv.smartphone.model.RecordingWrapper;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import hu.sydator.commons.widgets.modular.Module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class TrackSelectionHelper {

    /**
     * Tag passed to every Logger call in this class.
     */
    private static final String logTag = "r";
    /**
     * Used only to turn track types and formats into readable names for the log line in
     * countSupportedTracks.
     */
    private static final PlayerController.TranslationSource translationSource = new PlayerTranslationSource();

    /**
     * Clears only text and video overrides, so any audio override set through selectTrackGroup
     * stays in force; all other parameters are carried over by buildUpon.
     */
    public static void resetTrackParameters(ExoPlayer player) {
        player.setTrackSelectionParameters(player.getTrackSelectionParameters()
                .buildUpon()
                .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                .clearOverridesOfType(C.TRACK_TYPE_VIDEO)
                .build());
    }

    /**
     * Counts individual supported tracks, not groups, so one group with two playable renditions
     * counts as 2; showLanguageSheet compares this count against 1 for audio and 0 for subtitles.
     */
    private static int countSupportedTracks(ExoPlayer player, int trackType) {
        int count = 0;
        Tracks tracks = player.getCurrentTracks();
        for (Tracks.Group trackGroup : tracks.getGroups()) {
            if (trackType == trackGroup.getType()) {
                for (int i = 0; i < trackGroup.length; i++) {
                    if (trackGroup.isTrackSupported(i)) {
                        count++;
                        Logger.log(logTag, "Supported track type %s (%s), part of group of: %s", translationSource.getTypeName(trackGroup.getType()), translationSource.getTrackName(trackGroup.getTrackFormat(0)), trackGroup.getMediaTrackGroup().length);
                    }
                }
            }
        }
        return count;
    }

    /**
     * A group passes if it has the requested type and the library reports at least one of its
     * tracks as supported; the player's group order is kept, and the positions in this list are
     * the indices used by the selection methods and selectTrackGroupAt.
     */
    public static List<Tracks.Group> getTrackGroups(ExoPlayer player, int trackType) {
        List<Tracks.Group> groups = new ArrayList<>();

        Tracks tracks = player.getCurrentTracks();
        for (Tracks.Group trackGroup : tracks.getGroups()) {
            if (trackType == trackGroup.getType() && trackGroup.isSupported()) {
                groups.add(trackGroup);
            }
        }

        return groups;
    }

    /**
     * The context must be an Activity or the cast throws; the clicked view is not used.
     */
    private static void onBackClicked(Context context, View view) {
        ((Activity) context).onBackPressed();
    }

    private static View createBackButton(Context context) {
        // Inflated without a parent, so the root's layout params only take effect once the bottom
        // sheet attaches the view.
        View customView = LayoutInflater.from(context).inflate(LayoutIds.bottom_sheet_back, null);
        ((TextView) customView.findViewById(ViewIds.textView)).setText(LocalizedText.getResourceText(StringResources.common_back));
        customView.setOnClickListener(v -> onBackClicked(context, v));
        return customView;
    }

    private static void logFormat(Format format) {
        Logger.log(logTag, "id: " + format.id + ", bitrate: " + format.bitrate
                + ", res: " + format.width + "x" + format.height + ", frameRate: " + format.frameRate
                + ", containerMimeType: " + format.containerMimeType + ", language: " + format.language + ", codecs: " + format.codecs);
    }

    /**
     * Unlike the other methods, this logs every format of each group's media track group,
     * including unsupported tracks and all track types.
     */
    public static void logTrackGroups(ExoPlayer player) {
        Logger.log(logTag, "----------------------- Listing all track groups -----------------------");

        Tracks tracks = player.getCurrentTracks();
        for (int i = 0; i < tracks.getGroups().size(); ++i) {
            Tracks.Group group = tracks.getGroups().get(i);
            for (int j = 0; j < group.getMediaTrackGroup().length; ++j) {
                Format format = group.getMediaTrackGroup().getFormat(j);
                logFormat(format);
            }
        }

        Logger.log(logTag, "^^^^^^^^^^^^^^^^^^^^^^^^ Listing all track groups ^^^^^^^^^^^^^^^^^^^^^^^^");
    }

    public static void showLanguageSheet(Context context,
                                         Format selectedAudioFormat,
                                         Format selectedSubtitlesFormat,
                                         PlayerController playerController,
                                         SelectableItemModule.OnItemSelectedListener<String> trackSelectionListener) {

        // Replaced by the shared "off" format so the subtitle label is built from a non-null
        // format when no subtitle is active.
        if (selectedSubtitlesFormat == null)
            selectedSubtitlesFormat = PlaybackHelper.subtitlesOffFormat;

        // The cast throws if the view holds a player that is not an ExoPlayer; with no player at
        // all, no sheet is shown.
        ExoPlayer player = (ExoPlayer) playerController.getPlayerView().getPlayer();
        if (player == null)
            return;

        List<Module<?>> language_subs_modules = new ArrayList<>();

        // Let's calculate the number of supported tracks by type (for this, we'll only consider the supported ones)
        int audio_tracks = TrackSelectionHelper.countSupportedTracks(player, C.TRACK_TYPE_AUDIO);
        int subtitles_tracks = TrackSelectionHelper.countSupportedTracks(player, C.TRACK_TYPE_TEXT);

        int separatorColor = context.getColor(ColorIds.separator_for_headers);

        final String translatedLanguage = LocalizedText.getResourceText(StringResources.player_settings_audio_language);
        // The third argument is true only when more than one supported audio track exists, e.g. a
        // stream with a single audio track passes false.
        language_subs_modules.add(new SelectableItemModule(translatedLanguage, PlaybackHelper.getLanguageLabel(selectedAudioFormat), audio_tracks > 1, trackSelectionListener));

        language_subs_modules.add(new SeparatorModule(separatorColor));

        final String translatedSubtitle = LocalizedText.getResourceText(StringResources.player_settings_audio_subtitles);
        // Here the flag needs just one supported text track, since the count is compared with 0
        // rather than 1.
        language_subs_modules.add(new SelectableItemModule(translatedSubtitle, PlaybackHelper.getSubtitleLanguageLabel(selectedSubtitlesFormat), subtitles_tracks > 0, trackSelectionListener));

        // The context must be an Activity for this cast; the same listener receives selections
        // from both rows.
        new BottomSheet.Builder((Activity) context)
                .title(LocalizedText.getResourceText(StringResources.settings_languages_and_subtitles_title))
                .modules(language_subs_modules)
                .showClose(true)
                .layoutStatusChangeListener(playerController)
                .systemUiVisibility(AppUtils.getImmersiveUiFlags())
                .show();
    }

    /**
     * Always applies some audio group when any supported one exists, returning its format and its
     * index in the filtered list, or (null, -1) with no change when there is none.
     */
    public static Pair<Format, Integer> selectAudioTrack(ExoPlayer player, PlayerStream playerStream, String defaultLanguageOfTheMovie) {
        String defaultLanguageOfContent = defaultLanguageOfTheMovie;
        // A non-null value from getPosterUrl replaces the passed default language as the language
        // to match.
        if (playerStream.getPosterUrl() != null) {
            defaultLanguageOfContent = playerStream.getPosterUrl();
        }

        // The getDrmToken value is compared against the AudioChannels name; when it is empty, any
        // channel layout matches.
        String audioFormatToPlay = playerStream.getDrmToken();

        boolean skipAudioFormatCheck = TextUtils.isEmpty(audioFormatToPlay);
        Logger.log(logTag, "setupPlayerAudio(...) preferredLanguage: %s, audioFormatToPlay: %s, skipAudioFormatCheck: %b",
                defaultLanguageOfContent, audioFormatToPlay, skipAudioFormatCheck);

        // Set on the first loop pass, which is the last group, so the fallback is always the last
        // supported audio group.
        int lastMatchingTrackIndex = -1;
        List<Tracks.Group> audioTrackGroups = getTrackGroups(player, C.TRACK_TYPE_AUDIO);
        if (audioTrackGroups.isEmpty()) {
            return new Pair<>(null, -1);
        }

        Format audioFormatToSet = null;
        Format selectedFormat = null;
        int selectedFormatIndex = -1;

        // Select the preferred language if it exists, otherwise use the last group
        for (int i = audioTrackGroups.size() - 1; i >= 0; i--) {
            // Only the first track of each group is inspected; its language and channels stand for
            // the whole group.
            selectedFormat = audioTrackGroups.get(i).getTrackFormat(0);

            AudioChannels audioChannels = AudioChannels.fromFormat(selectedFormat);

            if (lastMatchingTrackIndex == -1) {
                lastMatchingTrackIndex = i;
                audioFormatToSet = selectedFormat;
            }

            String selectedFormatLanguage = selectedFormat.language;
            // Language matching ignores case, so "DE" matches "de"; a group with no language never
            // matches.
            if (selectedFormatLanguage != null &&
                    selectedFormatLanguage.equalsIgnoreCase(defaultLanguageOfContent) &&
                    (skipAudioFormatCheck || audioChannels.name().equalsIgnoreCase(audioFormatToPlay))) {
                Logger.log(logTag, "setupPlayerAudio(...) selected format (%s)", selectedFormat.language);
                selectedFormatIndex = i;
                audioFormatToSet = selectedFormat;
                break;
            }
        }

        // fallback
        if (selectedFormatIndex == -1) {
            selectedFormatIndex = lastMatchingTrackIndex;
        }

        selectTrackGroup(player, audioTrackGroups.get(selectedFormatIndex));

        return new Pair<>(audioFormatToSet, selectedFormatIndex);
    }

    /**
     * Applies a group only on an exact language match; otherwise the current subtitle selection is
     * left as it is and (null, -1) is returned.
     */
    public static Pair<Format, Integer> selectSubtitleTrack(ExoPlayer player, PlayerStream playerStream, String defaultSubtitleLanguageOfTheMovie) {
        String defaultSubtitleLanguage = defaultSubtitleLanguageOfTheMovie;
        // A non-null value from getPlayerLabel replaces the passed default subtitle language.
        if (playerStream.getPlayerLabel() != null) {
            defaultSubtitleLanguage = playerStream.getPlayerLabel();
        }

        List<Tracks.Group> subtitleTrackGroups = getTrackGroups(player, C.TRACK_TYPE_TEXT);
        if (subtitleTrackGroups.isEmpty()) {
            return new Pair<>(null, -1);
        }

        Format selectedFormat = null;
        int index = -1;
        // Walks forwards, so the first matching group wins, unlike audio where the last match
        // wins.
        for (int i = 0; i < subtitleTrackGroups.size(); i++) {
            selectedFormat = subtitleTrackGroups.get(i).getTrackFormat(0);
            String subtitleLanguage = selectedFormat.language;
            if (subtitleLanguage != null && subtitleLanguage.equalsIgnoreCase(defaultSubtitleLanguage)) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            selectTrackGroup(player, subtitleTrackGroups.get(index));
        }

        return index == -1 ? new Pair<>(null, -1) : new Pair<>(selectedFormat, index);
    }

    /**
     * Overrides the group's type with track 0 of that group, replacing any earlier override for
     * the same type, and re-enables the type in case it was disabled.
     */
    public static void selectTrackGroup(ExoPlayer player, Tracks.Group group) {
        player.setTrackSelectionParameters(player.getTrackSelectionParameters()
                .buildUpon()
                .setOverrideForType(new TrackSelectionOverride(group.getMediaTrackGroup(), 0))
                .setTrackTypeDisabled(group.getType(), false)
                .build());
    }

    /**
     * The index must come from the same filtered list (e.g. the value returned by
     * selectAudioTrack); an out-of-range index throws IndexOutOfBoundsException from List.get.
     */
    public static void selectTrackGroupAt(ExoPlayer player, @C.TrackType int trackType, int index) {
        List<Tracks.Group> groups = TrackSelectionHelper.getTrackGroups(player, trackType);
        selectTrackGroup(player, groups.get(index));
    }

    public static void showPlayerInfo(Context context, PlayerStream playerStream, PlayerController playerController) {
        String extendedDesc = playerStream.getDescription();

        // Only recordings are checked; the source is cast to RecordingWrapper and its content is
        // checked by the service locator's PVR service.
        if (playerStream.isRecording()
                && ServiceLocator.huaweiService.pvr().isRecordingRestricted(((RecordingWrapper) playerStream.getSource()).huaweiPvrContent)) {

            // An empty description is replaced first so the appended restriction block does not
            // follow an empty text.
            if (TextUtils.isEmpty(extendedDesc))
                extendedDesc = LocalizedText.getResourceText(StringResources.player_info_no_description_message);

            // The format has no numeric fields, so the locale does not change the output; the
            // result is the description, a blank line, then the title and message on separate
            // lines.
            extendedDesc += String.format(Locale.GERMAN, "\n\n%s\n%s",
                    LocalizedText.getResourceText(StringResources.pvr_restriction_player_info_title),
                    LocalizedText.getResourceText(StringResources.pvr_restriction_player_info_message));
        }

        showInfoSheet(context, playerStream.getTitle(), extendedDesc, playerStream.getChannelLogoUrl(), playerController);
    }

    /**
     * Package-private; an empty or null text is replaced by the no-description message.
     */
    static void showInfoSheet(Context context, String headerTitle, String infoText, String badgeUrl, PlayerController playerController) {
        final SheetMessageModule info = new SheetMessageModule(
                TextUtils.isEmpty(infoText)
                        ? LocalizedText.getResourceText(StringResources.player_info_no_description_message)
                        : infoText,
                null,
                null,
                null,
                null,
                true);

        new BottomSheet.Builder((Activity) context)
                .modules(Collections.singletonList(info))
                .title(headerTitle)
                .showClose(true)
                .logoUrl(badgeUrl)
                .layoutStatusChangeListener(playerController)
                .systemUiVisibility(AppUtils.getImmersiveUiFlags())
                .show();
    }

    /**
     * The title uses the subtitles string only for C.TRACK_TYPE_TEXT; any other type, including
     * video, gets the audio language title.
     */
    public static void showModulesSheet(List<Module<?>> modules, Context context, PlayerController playerController, @C.TrackType int trackSelectionTypeShowing) {
        // Back presses are turned off for this sheet and a sticky back row is added, whose click
        // goes to the activity's onBackPressed.
        new BottomSheet.Builder((Activity) context)
                .title(LocalizedText.getResourceText(trackSelectionTypeShowing == C.TRACK_TYPE_TEXT ? StringResources.player_settings_audio_subtitles : StringResources.player_settings_audio_language))
                .modules(modules)
                .showClose(true)
                .disallowBackPress(true)
                .stickyBottomView(createBackButton(context))
                .layoutStatusChangeListener(playerController)
                .systemUiVisibility(AppUtils.getImmersiveUiFlags())
                .show();
    }

    /**
     * Returns false without inspecting tracks when the player is null or not playing, even if HEVC
     * tracks are loaded.
     */
    public static boolean hasHevcTracks(ExoPlayer player) {
        if (player != null && player.isPlaying()) {
            Tracks tracks = player.getCurrentTracks();
            // All groups of every type are scanned, supported or not, and the first format whose
            // codecs string contains either marker ends the scan with true.
            for (Tracks.Group trackGroup : tracks.getGroups()) {
                for (int i = 0; i < trackGroup.length; ++i) {
                    String videoCodec = trackGroup.getTrackFormat(i).codecs;
                    if (videoCodec != null && ServiceTools.containsAny(videoCodec, "hvc", "hevc")) {
                        Logger.log(logTag, "Stream has HEVC tracks");
                        return true;
                    }
                }
            }
            Logger.log(logTag, "Stream has no HEVC tracks");
        }
        return false;
    }
}
