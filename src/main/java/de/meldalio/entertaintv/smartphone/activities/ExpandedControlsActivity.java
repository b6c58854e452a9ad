/*
 * Runs a full-screen remote control for media playing on a Cast receiver. onCreate leaves at once
 * without a session; otherwise it builds a CastController tied to castStateListener, binds the
 * views, registers a custom message channel, loads artwork, binds the UIMediaController and reads
 * the first state. After that, RemoteMediaClient callbacks, session callbacks and custom channel
 * messages all lead into refreshState, onMediaStatusChanged and refreshCastUi. These read
 * castState and the shared CastStateHolder to enable buttons, the seek bar and a channel carousel.
 * Channel and stream-type switches go through startChannelStream to castPlayer, while track and
 * quality picks go straight to the RemoteMediaClient.
 */
package de.meldalio.entertaintv.smartphone.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;
import com.google.android.gms.common.images.WebImage;

import common.util.async.callback.PassFailCallback;

import de.meldalio.entertaintv.services.definition.ChannelService;
import de.meldalio.entertaintv.services.model.NavigationAction;
import de.meldalio.entertaintv.services.model.huawei.HuaweiDevice;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiCustomChannelNumbers;
import de.meldalio.entertaintv.smartphone.R;
import de.meldalio.entertaintv.smartphone.cast.CastController;
import cast.CastUtils;
import de.meldalio.entertaintv.smartphone.cast.CastHelper;
import de.meldalio.entertaintv.smartphone.cast.CastMessageChannel;
import de.meldalio.entertaintv.smartphone.cast.CastStateHolder;
import de.meldalio.entertaintv.smartphone.cast.CastStateListener;
import de.meldalio.entertaintv.smartphone.cast.CastStreamType;
import de.meldalio.entertaintv.smartphone.cast.CustomOptionsProvider;
import de.meldalio.entertaintv.smartphone.cast.ReceiverState;
import de.meldalio.entertaintv.smartphone.cast.StreamPosition;
import de.meldalio.entertaintv.smartphone.components.BottomSheet;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import app.lanes.CarouselModule;
import app.modules.ChannelModule;
import app.modules.OptionModule;
import app.modules.SeparatorModule;
import de.meldalio.entertaintv.smartphone.modular.modules.items.SettingsModule;
import app.detail.modules.ModuleProvider;
import de.meldalio.entertaintv.smartphone.modular.request.ModuleRequest;
import app.core.ServiceLocator;
import de.meldalio.entertaintv.smartphone.service.model.CastMessage;
import de.meldalio.entertaintv.smartphone.service.model.ati.CastHitParameters;
import de.meldalio.entertaintv.smartphone.utils.ActivityStatus;
import de.meldalio.entertaintv.smartphone.utils.AppPreferences;
import de.meldalio.entertaintv.smartphone.utils.Settings;
import de.meldalio.entertaintv.smartphone.utils.AppStatus;
import de.meldalio.entertaintv.smartphone.utils.ContentRequest;
import de.meldalio.entertaintv.smartphone.utils.DialogUtils;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.ImageRequest;
import de.meldalio.entertaintv.smartphone.utils.ModuleLayout;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.TextFormatter;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.player.PinChecker;
import de.meldalio.entertaintv.smartphone.utils.player.PlayerStream;

import logging.Logger;
import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;
import module.adapter.ModuleAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own session listener (added in onResume, removed in onPause), as the listener of the
 * custom message channel, and as the seek bar listener, which bindControls installs only for
 * streams that are neither VOD nor recordings.
 */
public class ExpandedControlsActivity extends BaseActivity2 implements SessionManagerListener<CastSession>, CastMessageChannel.CastChannelListener, SeekBar.OnSeekBarChangeListener {

    /**
     * True while the media status is loading or buffering; it disables seeking and the channel
     * carousel and shows the progress bar.
     */
    private boolean isIdle = false;
    /**
     * Set between the start and end of a seek bar drag, so that updateProgressLabels does not move
     * the thumb under the user's finger.
     */
    private boolean seekInProgress = false;

    private SessionManager sessionManager;

    /**
     * Replaced on every stream-type change by castStateListener, so code must always read this
     * field and never keep an older copy.
     */
    private UIMediaController mediaController;

    private TextView titleView;
    private TextView subtitleView;
    private TextView statusView;
    private TextView timeshiftRestartView;
    private TextView favoriteToggleView;
    private TextView currentTimeView;
    private TextView endTimeView;

    private ImageView coverView;
    private ImageView channelLogoView;

    private ImageView backgroundView;

    private ImageView playButton;
    private ImageView forwardButton;
    private ImageView rewindButton;
    private ImageView languagesButton;
    private ImageView settingsButton;

    private SeekBar seekBar;

    private ProgressBar progressBar;

    private ModuleView channelsModuleView;

    /**
     * Holds the stream type, channel id, permissions and position read from the receiver; update()
     * re-reads them, and most UI decisions in this class depend on it.
     */
    private CastController castState;

    /**
     * Becomes true only on a switch from LIVE to LIVE_TS. It is cleared by the overridden U call
     * for non-live streams and by onSendingRemoteMediaRequest. While true, the seek bar stays at 0
     * and no end time is shown.
     */
    private boolean liveMode;
    /**
     * Last audio language picked in the track sheet; applyTrackPreferences copies it onto each new
     * channel stream so the choice survives a channel switch. Null or empty leaves the stream's
     * default.
     */
    private String audioLanguage;
    /**
     * Last subtitle language picked, or the literal "subtitles_off" when subtitles were turned
     * off; it is carried to new streams like audioLanguage.
     */
    private String subtitleLanguage;

    /**
     * True while an audio or subtitle list opened from the track sheet is showing; onBackPressed
     * then reopens the track sheet instead of closing everything.
     */
    private boolean subSheetOpen;

    /**
     * Recreated on each registerCastChannel call (onCreate and every onResume); onDestroy detaches
     * only the latest one.
     */
    private CastMessageChannel messageChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched before the null check because onPause, onResume and registerCastChannel all rely
        // on it.
        sessionManager = CastContext.getSharedInstance(this).getSessionManager();

        // No cast session left to control
        if (sessionManager.getCurrentCastSession() == null) {
            // Finishing inside onCreate skips the remaining setup, so onDestroy must cope with a
            // null mediaController and messageChannel, which it does.
            finish();
            return;
        }

        // Created before setContentView and bindViews, because bindViews ends in
        // updateFavoriteToggle, which reads castState.isLive().
        castState = new CastController(this, castStateListener);

        AppUtils.applyOrientationLock(this);

        setContentView(R.layout.activity_expanded_controls);
        AppUtils.makeStatusBarTransparent(this);

        // Must exist before loadMetadataImages and bindControls, which both go through it to reach
        // the remote media client.
        mediaController = createMediaController();

        // Bind view components
        bindViews();

        // Set up the cast channel
        registerCastChannel();

        // Initial update
        loadMetadataImages(); // Loads the cover, the blurred background and the channel logo
        // Runs after registerCastChannel, whose castState.update() sets the stream type that
        // decides how the seek bar is bound here.
        bindControls(); // Binds UI elements to the media controller

        // Get the initial states, shows the channel selector and updates the controls
        refreshState();
    }

    /**
     * Builds the controller with an override of U(ImageView): on a LIVE stream it starts a LIVE_TS
     * stream of the current channel instead of calling super; on any other stream it clears
     * liveMode and calls super.
     */
    private UIMediaController createMediaController() {
        return new UIMediaController(this) {

            @Override
            protected void U(ImageView buttonV) {
                // A live stream continues as timeshift stream
                if (castState.getStreamType() == CastStreamType.LIVE) {
                    // Looks only in the cached channel list; when the id is not cached, the user
                    // sees an error snackbar whose text comes from AppUtils.getNumberForStream.
                    HuaweiChannel channel = ServiceLocator.huaweiService.channel().ott().getCachedChannelById(castState.getChannelId());

                    if (channel != null) {
                        startChannelStream(channel, CastStreamType.LIVE_TS);

                    } else {
                        Snackbar.error(ExpandedControlsActivity.this, LocalizedText.getUserText(AppUtils.getNumberForStream(castState)));
                    }

                } else {
                    liveMode = false;
                    super.U(buttonV);
                }
            }
        };
    }

    /**
     * Does nothing without a remote client. Otherwise it re-reads castState, builds the channel
     * carousel the first time a live stream is seen, and redraws labels and buttons through
     * refreshCastUi.
     */
    private void refreshState() {
        if (mediaController.getRemoteMediaClient() == null) {
            return;
        }

        castState.update();
        Logger.debug("ExpandedControls", "state.getStatusCustomData(): " + castState.getStatusCustomData());
        Logger.debug("ExpandedControls", "state.getInfoCustomData(): " + castState.getInfoCustomData());

        // channelsLoaded keeps status updates from rebuilding the carousel each time; the
        // favorites toggle rebuilds it on its own.
        if (!channelsLoaded && castState.isLive()) {
            showChannelSelector();
        }

        refreshCastUi();
    }

    /**
     * Feeds the client's current status into onMediaStatusChanged; if the client exists but has no
     * status, that call finishes the activity.
     */
    private void refreshMediaStatus() {
        if (mediaController.getRemoteMediaClient() != null) {
            onMediaStatusChanged(mediaController.getRemoteMediaClient().getMediaStatus());
        }
    }

    /**
     * The navigation icon closes the controls, and the Cast route button is added to the toolbar's
     * inflated cast menu.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_dropdown_arrow);
        toolbar.setNavigationOnClickListener(v -> finish());

        toolbar.inflateMenu(R.menu.cast);
        AppUtils.applyStatusBarPadding(toolbar);

        CastUtils.addCastMenuItem(getApplicationContext(), toolbar.getMenu(), R.id.menuCast);
    }

    /**
     * Sets isIdle, shows the spinner and redraws the controls for a known status; a null status
     * ends the activity.
     */
    private void onMediaStatusChanged(@Nullable MediaStatus status) {
        if (status != null) {
            // isIdle is true only when r0() equals PLAYER_STATE_LOADING or PLAYER_STATE_BUFFERING;
            // every other value, including paused, clears it.
            setIdle(status.r0() == MediaStatus.PLAYER_STATE_LOADING || status.r0() == MediaStatus.PLAYER_STATE_BUFFERING);
            progressBar.setVisibility(isIdle ? View.VISIBLE : View.GONE);
            updateControlVisibility();
            refreshCastUi();

        } else {
            // No media status, close the controls
            finish();
        }
    }

    /**
     * Looks up every view once; it must run before any other method touches these fields. It ends
     * by hiding the carousel and setting the favorites toggle, both of which need castState.
     */
    private void bindViews() {
        titleView = findViewById(R.id.textViewTitle);
        subtitleView = findViewById(R.id.textViewSubtitle);
        statusView = findViewById(R.id.textViewStatus);
        timeshiftRestartView = findViewById(R.id.textViewInstantRestartTimeshift);
        favoriteToggleView = findViewById(R.id.textViewShowFavorites);
        currentTimeView = findViewById(R.id.textViewCurrentTime);
        endTimeView = findViewById(R.id.textViewEndTime);

        coverView = findViewById(R.id.imageViewCover);
        channelLogoView = findViewById(R.id.imageViewChannelLogo);
        backgroundView = findViewById(R.id.imageViewBackground);

        playButton = findViewById(R.id.imageViewPlay);
        forwardButton = findViewById(R.id.imageViewForward);
        rewindButton = findViewById(R.id.imageViewRewind);
        languagesButton = findViewById(R.id.imageViewLanguages);
        settingsButton = findViewById(R.id.imageViewSettings);

        seekBar = findViewById(R.id.seekBarProgress);
        progressBar = findViewById(R.id.progressBar);

        channelsModuleView = findViewById(R.id.moduleViewChannels);

        // Tablets get a fixed cover width from resources; on other devices -1 is passed to
        // AppUtils.setViewWidth.
        AppUtils.setViewWidth(coverView, AppUtils.isTablet() ? getResources().getDimensionPixelSize(R.dimen.expanded_control_cover_width) : -1);

        setupToolbar();
        setupClickListeners();

        // Stays hidden until showChannelSelector builds and shows the carousel.
        channelsModuleView.setVisibility(View.GONE);
        updateFavoriteToggle();
    }

    private void setupClickListeners() {

        settingsButton.setOnClickListener(v -> showQualitySheet());
        languagesButton.setOnClickListener(v -> showTrackSheet());

        // Flips the favorites-only setting, relabels the toggle and rebuilds the carousel, so the
        // provider filters again with the new setting.
        favoriteToggleView.setOnClickListener(v -> {
            Settings.setLivePlayerShowFavorites(!Settings.isLivePlayerShowFavorites());
            updateFavoriteToggle();
            showChannelSelector();
        });
    }

    /**
     * Splits the media's tracks by their Q() value into audio and text options, and ignores other
     * values. It then shows a top sheet with one row per group, and tapping a row opens
     * showTrackList for that group. It returns silently without a client, media info or tracks.
     */
    private void showTrackSheet() {
        RemoteMediaClient remoteMedia = mediaController.getRemoteMediaClient();
        if (remoteMedia == null) {
            return;
        }

        MediaInfo mediaInfo = remoteMedia.getMediaInfo();
        if (mediaInfo == null) {
            return;
        }

        List<MediaTrack> tracks = mediaInfo.getMediaTracks();
        if (AppUtils.isEmptyCollection(tracks)) {
            return;
        }

        MediaTrack activeAudio = null;
        MediaTrack activeSubtitle = null;

        long[] currentTracks = remoteMedia.getMediaStatus().getActiveTrackIds();

        final List<Module> audioTrackModules = new ArrayList<>();
        final List<Module> subtitleTrackModules = new ArrayList<>();

        for (final MediaTrack track : tracks) {
            final String lang = track.G();
            final long id = track.getId();
            // containsTrack returns false for a null or empty id array, so in that case no option
            // is marked active.
            final boolean isActive = containsTrack(currentTracks, id);

            if (track.Q() == MediaTrack.TYPE_AUDIO) {
                // Picking an option stores its language for later channel streams and then swaps
                // the active track of that group.
                audioTrackModules.add(new OptionModule<Long>(AppUtils.getLanguageName(lang), id, isActive,
                        0,
                        (id1, checked) -> {
                            audioLanguage = lang;
                            applyActiveTracks(id1);
                        }));

                if (isActive) {
                    activeAudio = track;
                }

            } else if (track.Q() == MediaTrack.TYPE_TEXT) {
                subtitleTrackModules.add(new OptionModule<Long>(AppUtils.getLanguageName(lang), id, isActive,
                        0,
                        (id1, checked) -> {
                            subtitleLanguage = lang;
                            applyActiveTracks(id1);
                        }));

                if (isActive) {
                    activeSubtitle = track;
                }
            }
        }

        List<Module> modules = new ArrayList<>();

        int moduleColor = getColor(R.color.separator_for_headers);

        // The audio row appears only when an audio track is active, and it expands only with more
        // than one audio option; with one audio track the row shows but does not expand.
        if (activeAudio != null) {
            final String languageAction = LocalizedText.getResourceText(R.string.player_settings_audio_language);
            final SettingsModule settingsModule = new SettingsModule(languageAction, AppUtils.getLanguageName(activeAudio.G()), true, v -> showTrackList(audioTrackModules, true));
            settingsModule.setExpandable(audioTrackModules.size() > 1);
            modules.add(settingsModule);
        }

        // The subtitle row, with a separator above it, appears whenever any text track exists,
        // even if none is active.
        if (!subtitleTrackModules.isEmpty()) {
            modules.add(new SeparatorModule(moduleColor));

            // The off option carries id -1. In applyActiveTracks, findTrackById finds no track
            // with that id, so the group stays 1, the value of MediaTrack.TYPE_TEXT. All active
            // text tracks are then dropped and the others kept. Example: active [2 audio, 5 text]
            // becomes [2].
            OptionModule<Integer> optionModule = new OptionModule<>(AppUtils.getLanguageName("subtitles_off"), -1, activeSubtitle == null,
                    0, (integer, checked) -> {
                subtitleLanguage = "subtitles_off";
                applyActiveTracks(integer);
            });
            // Added after the language options, so "off" is listed last.
            subtitleTrackModules.add(optionModule);

            String languageAction = LocalizedText.getResourceText(R.string.player_settings_audio_subtitles);
            SettingsModule settingsModule = new SettingsModule(languageAction, AppUtils.getLanguageName(activeSubtitle != null ? activeSubtitle.G() : "subtitles_off"), true, v -> showTrackList(subtitleTrackModules, false));
            modules.add(settingsModule);
        }

        // When neither row applies, no sheet opens at all.
        if (!modules.isEmpty()) {
            BottomSheet.Builder builder = new BottomSheet.Builder(this);
            builder.title(LocalizedText.getResourceText(R.string.settings_languages_and_subtitles_title)).modules(modules).showClose(true).show();
        }
    }

    /**
     * Builds the new active set from the selected track plus every current active track whose Q()
     * value differs from the selected one's, so only the selected track's group is replaced.
     * Example: active [2 audio, 5 text], pick 3 (audio): the group is TYPE_AUDIO, 5 is kept and 2
     * dropped, giving [3, 5].
     */
    private void applyActiveTracks(long id) {
        List<MediaTrack> activeTracks = new ArrayList<>();

        MediaTrack selectedTrack = findTrackById(id);

        if (mediaController.getRemoteMediaClient() != null) {
            long[] currentTracks = mediaController.getRemoteMediaClient().getMediaStatus().getActiveTrackIds();

            // The default of 1 equals MediaTrack.TYPE_TEXT, which is what makes the subtitles-off
            // choice clear text tracks.
            long group = 1;
            if (selectedTrack != null) {
                group = selectedTrack.Q();
                activeTracks.add(selectedTrack);
            }

            // Keeps the active tracks of the other types
            for (long currentTrackId : currentTracks) {
                // Ids with no matching track in the media info are dropped from the new set.
                MediaTrack track = findTrackById(currentTrackId);
                if (track != null) {
                    if (track.Q() != group) {
                        activeTracks.add(track);
                    }
                }
            }
        }

        // setActiveMediaTracks takes a primitive id array, so the list is copied into one.
        long[] trackIds = new long[activeTracks.size()];
        for (int i = 0; i < activeTracks.size(); i++) {
            trackIds[i] = activeTracks.get(i).getId();
        }

        // The sheet closes before the request goes out; the result is only logged, so a failed
        // switch gives the user no message.
        BottomSheet.tryToClose(this);

        if (mediaController.getRemoteMediaClient() != null) {
            mediaController.getRemoteMediaClient().setActiveMediaTracks(trackIds).b(mediaChannelResult -> Logger.debug("ExpandedControls", "" + mediaChannelResult.m()));
        }
    }

    /**
     * Linear search of the current media info's tracks; it returns null when there is no client,
     * no media info, no tracks or no matching id.
     */
    @Nullable
    private MediaTrack findTrackById(long id) {
        RemoteMediaClient remoteMedia = mediaController.getRemoteMediaClient();
        if (remoteMedia == null) {
            return null;
        }

        MediaInfo mediaInfo = remoteMedia.getMediaInfo();
        if (mediaInfo == null) {
            return null;
        }

        List<MediaTrack> mediaTracks = mediaInfo.getMediaTracks();
        if (AppUtils.isEmptyCollection(mediaTracks)) {
            return null;
        }

        for (MediaTrack mediaTrack : mediaTracks) {
            if (id == mediaTrack.getId()) {
                return mediaTrack;
            }
        }

        return null;
    }

    /**
     * Set by the first showChannelSelector call and never reset, so refreshState builds the
     * carousel at most once.
     */
    private boolean channelsLoaded = false;

    /**
     * Each call installs a fresh adapter whose provider loads the channels. A provider failure
     * hides the carousel through the hide listener, and a tapped channel goes to onChannelAction.
     */
    private void showChannelSelector() {
        channelsLoaded = true;
        final String activeChannelId = castState.getChannelId();
        final ModuleAdapter moduleAdapter = new ModuleAdapter();
        moduleAdapter.addModuleProvider(new ChannelSelectorProvider(this, activeChannelId, () -> channelsModuleView.setVisibility(View.GONE), this::onChannelAction));

        channelsModuleView.setAdapter(moduleAdapter);
        channelsModuleView.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the second-level list with a sticky back item; subSheetOpen makes back, from the
     * button or the item, return to the track sheet.
     */
    private void showTrackList(List<Module> modules, boolean audio) {
        subSheetOpen = true;
        BottomSheet.Builder builder = new BottomSheet.Builder(this);
        builder.title(LocalizedText.getResourceText(audio ? R.string.settings_audio_language : R.string.settings_subtitle)).modules(modules).showClose(true).stickyBottomView(createBackItem()).show();
    }

    private void setIdle(boolean idle) {
        isIdle = idle;
    }

    /**
     * Refreshes state first so the info custom data is current. It lists every entry of
     * qualityOptions and checks the one equal to currentQuality, ignoring case; options ["HD",
     * "SD"] with currentQuality "hd" check HD. A missing key or empty array shows nothing.
     */
    private void showQualitySheet() {
        refreshState();

        if (castState.getInfoCustomData() == null) {
            return;
        }

        if (!castState.getInfoCustomData().has("qualityOptions")) {
            return;
        }

        try {
            JSONArray options = castState.getInfoCustomData().getJSONArray("qualityOptions");
            if (options == null || options.length() == 0) {
                return;
            }

            // getString throws JSONException when currentQuality is absent; the catch below logs
            // it and no sheet is shown.
            String currentQuality = castState.getInfoCustomData().getString("currentQuality");
            List<Module> modules = new ArrayList<>();
            for (int i = 0; i < options.length(); i++) {
                String quality = options.getString(i);
                modules.add(new OptionModule<>(quality, quality, quality.equalsIgnoreCase(currentQuality),
                        0,
                        (quality1, checked) -> setPreferredQuality((String) quality1)));
            }

            new BottomSheet.Builder(this).modules(modules).title(LocalizedText.getResourceText(R.string.player_settings_video_quality)).showClose(true).show();

        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    /**
     * Reloads the current media with preferredQuality added both to the load options' custom data
     * and to the media info's own custom data, with autoplay on and a play position from the
     * client. Any exception is logged and the stream is left as it is.
     */
    private void setPreferredQuality(String quality) {
        BottomSheet.tryToClose(this);

        try {
            JSONObject customData = getCustomData();
            // With no custom data there is nothing to extend, so the quality pick is dropped after
            // the sheet has closed.
            if (customData == null) {
                return;
            }

            customData.put("preferredQuality", quality);

            RemoteMediaClient remoteMedia = mediaController.getRemoteMediaClient();
            MediaLoadOptions.Builder customDataRequestBuilder = new MediaLoadOptions.Builder();
            customDataRequestBuilder.setAutoplay(true);
            customDataRequestBuilder.setCustomData(customData);
            customDataRequestBuilder.setPlayPosition(remoteMedia.g());

            MediaLoadOptions mediaLoadOptions = customDataRequestBuilder.build();
            remoteMedia.getMediaInfo().getCustomData().put("preferredQuality", quality);
            remoteMedia.load(remoteMedia.getMediaInfo(), mediaLoadOptions);

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Returns h().G() from the client, or null when there is no client or h() yields null.
     */
    private JSONObject getCustomData() {
        JSONObject data = null;
        RemoteMediaClient remoteMedia = mediaController.getRemoteMediaClient();
        if (remoteMedia != null && remoteMedia.h() != null) {
            data = remoteMedia.h().G();
        }
        return data;
    }

    /**
     * Disabled controls stay visible at 40 percent opacity instead of being hidden.
     */
    private void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.4f);
    }

    /**
     * Returns early if the views are not bound yet. For VOD, the three playback buttons follow
     * isReceiverPlaying and seeking follows isIdle. For other streams, each button also needs a
     * receiver permission: play needs timeshift or pause, forward and rewind need their own flags,
     * and seeking needs both skip flags.
     */
    private void updateControlVisibility() {

        if (playButton == null) {
            return;
        }

        boolean playbackStarted = isReceiverPlaying();

        if (castState.isVod()) {
            setViewEnabled(playButton, playbackStarted);
            setViewEnabled(forwardButton, playbackStarted);
            setViewEnabled(rewindButton, playbackStarted);

            setSeekEnabled(!isIdle);

        } else {
            setViewEnabled(playButton, playbackStarted && (castState.isTimeshiftAllowed() || castState.isPauseAllowed()));
            setViewEnabled(forwardButton, playbackStarted && castState.isFastForwardAllowed());
            setViewEnabled(rewindButton, playbackStarted && castState.isRewindAllowed());

            setSeekEnabled(!isIdle && castState.isFastForwardAllowed() && castState.isRewindAllowed());
        }

        // Language and quality buttons depend only on whether the receiver is playing, whatever
        // the stream type.
        setViewEnabled(languagesButton, playbackStarted);
        setViewEnabled(settingsButton, playbackStarted);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setSeekEnabled(boolean enabled) {
        seekBar.setEnabled(enabled);
        seekBar.setSplitTrack(enabled);
        seekBar.setThumb(enabled ? getDrawable(R.drawable.player_seek_bar_thumb) : null);
        seekBar.setOnTouchListener(!enabled ? (v, event) -> true : null);
    }

    /**
     * Reads the shared CastStateHolder singleton, not this activity's state; a pending PIN request
     * counts as playing.
     */
    private boolean isReceiverPlaying() {
        return CastStateHolder.getInstance().receiverState == ReceiverState.PLAYBACK || CastStateHolder.getInstance().receiverState == ReceiverState.PLAYBACK_PIN_REQUEST;
    }

    /**
     * The toggle is shown only for live streams. Its label names the mode a tap switches to: while
     * favorites are shown it offers all channels, and the other way round.
     */
    private void updateFavoriteToggle() {
        if (castState.isLive()) {
            favoriteToggleView.setVisibility(View.VISIBLE);
        } else {
            favoriteToggleView.setVisibility(View.GONE);
        }

        if (Settings.isLivePlayerShowFavorites()) {
            favoriteToggleView.setText(LocalizedText.getResourceText(R.string.live_player_show_all_channels));
        } else {
            favoriteToggleView.setText(LocalizedText.getResourceText(R.string.live_player_show_favorite_channels));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the session listener and media callback here mirrors onResume, so neither kind
        // of callback reaches a paused activity.
        sessionManager.removeSessionManagerListener(this, CastSession.class);
        if (sessionManager.getCurrentCastSession() != null) {
            RemoteMediaClient remoteMedia = sessionManager.getCurrentCastSession().getRemoteMediaClient();
            if (remoteMedia != null) {
                remoteMedia.unregisterCallback(mediaListener);
            }
        }
    }

    /**
     * Adds the listeners again and registers a new message channel each time, since the session
     * may have changed while paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sessionManager.addSessionManagerListener(this, CastSession.class);

        if (sessionManager.getCurrentCastSession() != null) {
            RemoteMediaClient remoteMedia = sessionManager.getCurrentCastSession().getRemoteMediaClient();
            if (remoteMedia != null) {
                remoteMedia.registerCallback(mediaListener);
            }
        }

        refreshCastUi();
        AppUtils.setImmersiveMode(this);
        registerCastChannel();
    }

    /**
     * The carousel takes input only while visible and not idle. While the receiver is playing, the
     * status line names the receiver and the controls, toggle and progress are redrawn; otherwise
     * only a loading text is shown.
     */
    private void refreshCastUi() {
        channelsModuleView.setEnabled(channelsModuleView.getVisibility() == View.VISIBLE && !isIdle);

        if (isReceiverPlaying()) {
            CastSession session = sessionManager.getCurrentCastSession();
            if (session == null) {
                // A playing state in CastStateHolder with no current session means the controls
                // have nothing left to drive, so the activity closes.
                finish();
            } else {
                CastDevice castDevice = session.getCastDevice();
                String receiverName = null;
                if (castDevice != null) {
                    receiverName = castDevice.z();
                }

                // A null or empty receiver name clears the status line instead of showing a
                // formatted text without a name.
                if (!TextUtils.isEmpty(receiverName)) {
                    statusView.setText(LocalizedText.getFormattedResource(R.string.cast_casting_to, KeyValue.ofSingle("receiver", receiverName)));
                } else {
                    statusView.setText("");
                }

                updateControlVisibility();
                updateFavoriteToggle();
                updateProgressLabels();
            }
        } else {
            statusView.setText(LocalizedText.getResourceText(R.string.cast_loading));
        }
    }

    /**
     * Fills the option label, time labels and seek bar for the current stream type. Plain LIVE
     * lists the available live options, and the other live types list the replay options. The seek
     * bar and position are left alone while seekInProgress is set. Buffered progress shows only
     * for instant restart and timeshift, and timeshift has no end label.
     */
    private void updateProgressLabels() {
        boolean isInstantRestart = castState.getStreamType() == CastStreamType.LIVE_IR;
        boolean isTimeshift = castState.getStreamType() == CastStreamType.LIVE_TS;

        if (castState.isLive()) {
            if (castState.getStreamType() == CastStreamType.LIVE) {
                timeshiftRestartView.setText(TextFormatter.formatLiveOptions(castState.isTimeshiftAllowed(), castState.isInstantRestartAllowed(), castState.isReplayAllowed()));
            } else {
                timeshiftRestartView.setText(TextFormatter.formatReplayOptions(castState.isFastForwardAllowed(), castState.isRewindAllowed()));
            }

            StreamPosition position = castState.getStreamPosition();

            // In liveMode the bar keeps its range but is pinned at 0 with only the clock time
            // shown.
            if (liveMode) {
                if (!seekInProgress) {
                    seekBar.setMax(position.getMax());
                    seekBar.setProgress(0);
                }
                currentTimeView.setText(position.getCurrentTimeLabel());
                endTimeView.setText(null);

            } else {
                if (!seekInProgress) {
                    seekBar.setMax(position.getMax());
                    seekBar.setProgress(position.getProgress());
                    currentTimeView.setText(position.getPositionLabel());
                    seekBar.setSecondaryProgress(isInstantRestart || isTimeshift ? position.getBufferedProgress() : 0);
                }
                currentTimeView.setText(position.getCurrentTimeLabel());
                endTimeView.setText(isTimeshift ? null : position.getEndTimeLabel());
            }

        } else if (castState.isRecording()) {
            StreamPosition position = castState.getStreamPosition();
            currentTimeView.setText(StreamPosition.formatProgress(seekBar.getProgress()));
            endTimeView.setText(position.getDurationLabel());
            timeshiftRestartView.setText(null);

        } else {
            timeshiftRestartView.setText(null);
        }

        // The restart icon appears only on streams that are neither instant restart nor timeshift
        // and allow restart. For example, LIVE with restart allowed shows it, and tapping the time
        // starts a LIVE_IR stream of the cached channel.
        boolean showRestartIcon = !isInstantRestart && !isTimeshift && castState.isInstantRestartAllowed();
        currentTimeView.setCompoundDrawablesRelativeWithIntrinsicBounds(showRestartIcon ? R.drawable.ic_player_restart : 0, 0, 0, 0);
        currentTimeView.setOnClickListener(!showRestartIcon ? null : v -> {
            HuaweiChannel channel = ServiceLocator.huaweiService.channel().ott().getCachedChannelById(castState.getChannelId());
            if (channel != null) {
                startChannelStream(channel, CastStreamType.LIVE_IR);

            } else {
                Snackbar.error(ExpandedControlsActivity.this, LocalizedText.getUserText(AppUtils.getNumberForStream(castState)));
            }
        });

        // In instant restart or timeshift, a live icon on the end label switches back to the LIVE
        // stream of the cached channel.
        boolean showLiveIcon = isInstantRestart || isTimeshift;
        endTimeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, showLiveIcon ? R.drawable.ic_live_button : 0, 0);
        endTimeView.setOnClickListener(!showLiveIcon ? null : v -> startChannelStream(ServiceLocator.huaweiService.channel().ott().getCachedChannelById(castState.getChannelId()), CastStreamType.LIVE));
    }

    /**
     * Replaces the media controller on each stream-type change, because bindControls binds
     * different views per type. The old controller goes through N() first. liveMode becomes true
     * exactly for a LIVE to LIVE_TS switch.
     */
    private CastStateListener castStateListener = new CastStateListener() {
        @Override
        public void onStreamTypeChanged(CastStreamType previousStreamType, CastStreamType currentStreamType) {
            if (mediaController != null) {
                mediaController.N();
            }

            mediaController = createMediaController();
            liveMode = previousStreamType == CastStreamType.LIVE && currentStreamType == CastStreamType.LIVE_TS;

            bindControls();
            updateControlVisibility();
        }

        @Override
        public void onChannelChanged() {
            // Only live streams have a carousel to update when the channel changes.
            if (castState.isLive()) {
                selectChannelInModule(castState.getChannelId());
            }
        }
    };

    /**
     * Looks for the first carousel in the adapter, marks the matching channel selected and all
     * others unselected, scrolls to it and redraws. It returns after that first carousel, or as
     * soon as that carousel is missing or empty.
     */
    private void selectChannelInModule(String channelContentId) {
        if (channelsModuleView == null || channelsModuleView.getVisibility() != View.VISIBLE) {
            // Only if channel carousel is visible
            return;
        }

        ModuleAdapter moduleAdapter = channelsModuleView.getAdapter();
        if (moduleAdapter == null) {
            return;
        }

        int count = moduleAdapter.getItemCount();
        for (int i = 0; i < count; i++) {
            Module parentModule = moduleAdapter.getModule(i);
            if (parentModule instanceof CarouselModule) {
                CarouselModule carouselModule = (CarouselModule) parentModule;
                ModuleAdapter carouselAdapter = carouselModule.getAdapter();
                if (carouselAdapter == null || carouselAdapter.isEmpty()) {
                    return;
                }

                int carouselCount = carouselAdapter.getItemCount();
                // Stays 0 when no channel matches, so the carousel scrolls back to its start.
                int storedValue = 0;

                for (int ii = 0, storedIndex = 0; ii < carouselCount; ii++) {
                    Module childModule = carouselAdapter.getModule(ii);
                    if (childModule instanceof ChannelModule) {
                        ChannelModule channelModule = (ChannelModule) childModule;
                        boolean isSelected = channelModule.getChannel().getContentId().equals(channelContentId);
                        channelModule.setSelected(isSelected);

                        if (isSelected) {
                            // The offset is the item width times the count of channel items before
                            // the match. For example, with a width of 100 px and the match as the
                            // third channel item, the offset is 200 px.
                            storedValue = getResources().getDimensionPixelSize(R.dimen.module_channel_selector_item_width) * storedIndex;
                        }
                        // Counts only channel items, so other child modules do not shift the
                        // computed offset.
                        storedIndex++;
                    }
                }

                // Scroll to the selected channel
                carouselModule.setScrollOffset(storedValue);

                // Do a full refresh
                carouselAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Registered in onResume and removed in onPause on the session's client; each callback
     * refreshes state and, where needed, status or artwork.
     */
    private RemoteMediaClient.Callback mediaListener = new RemoteMediaClient.Callback() {
        @Override
        public void onSendingRemoteMediaRequest() {
            Logger.debug("ExpandedControls", "onSendingRemoteMediaRequest");

            refreshMediaStatus();

            // liveMode is dropped once the client's u() check is false.
            if (liveMode) {
                if (!mediaController.getRemoteMediaClient().u()) {
                    liveMode = false;
                }
            }
        }

        @Override
        public void onStatusUpdated() {
            Logger.debug("ExpandedControls", "onStatusUpdated");

            refreshState();
            refreshMediaStatus();
        }

        @Override
        public void onMetadataUpdated() {
            Logger.debug("ExpandedControls", "onMetadataUpdated");
            // New metadata can mean a new programme or channel, so cover, background and logo are
            // loaded again.
            refreshState();
            loadMetadataImages();
        }
    };

    /**
     * Seek callbacks arrive only when bindControls made this activity the seek bar listener, which
     * is for streams that are neither VOD nor recordings.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seekInProgress = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seekInProgress = false;
        // StreamPosition maps the bar value to a stream position, and the seek is sent when the
        // drag ends rather than while dragging.
        long streamPosition = castState.getStreamPosition().getSeekPosition(seekBar.getProgress());

        MediaSeekOptions.Builder seekOptions = new MediaSeekOptions.Builder();
        seekOptions.setPosition(streamPosition);
        MediaSeekOptions seekRequest = seekOptions.build();
        Logger.debug("ExpandedControls", "Seeking to " + streamPosition);
        mediaController.getRemoteMediaClient().seek(seekRequest);
    }

    @Override
    public void onBackPressed() {
        // Back from an audio or subtitle list reopens the track sheet; otherwise BottomSheet gets
        // the first chance to close an open sheet before the activity handles back.
        if (subSheetOpen) {
            subSheetOpen = false;
            showTrackSheet();

        } else if (!BottomSheet.handleBackPress(this)) {
            super.onBackPressed();
        }
    }

    /**
     * Callback the channel provider uses to hide the carousel when loading fails.
     */
    interface HideListener {
        void onHide();
    }

    /**
     * Loads all channels, optionally filtered by favorites, into one carousel with one channel
     * item per channel, and sets the scroll offset to the active channel.
     */
    private static class ChannelSelectorProvider extends ModuleProvider {

        private final Context context;
        private final String contentId;
        private final HideListener hideListener;
        private final ChannelModule.ChannelSelectListener channelListener;

        ChannelSelectorProvider(Context context, String contentId, HideListener hideListener, ChannelModule.ChannelSelectListener channelListener) {
            this.context = context;
            this.contentId = contentId;
            this.hideListener = hideListener;
            this.channelListener = channelListener;

            setRemoveOnFail(true);
            throwForEmpty = false;
        }

        @Override
        public List<Module> getModules(ModuleRequest request) throws Exception {
            ChannelService channelService = ServiceLocator.huaweiService.channel().ott();

            List<HuaweiChannel> channels = channelService.getAllChannels(false);

            HuaweiDevice huaweiDevice = ServiceLocator.huaweiService.device().getMyCachedDevice();

            // Filtering runs only when a cached device with a non-empty id exists; without one,
            // the full list is shown and the favorites setting has no effect.
            if (huaweiDevice != null && !TextUtils.isEmpty(huaweiDevice.getDeviceId())) {
                HuaweiCustomChannelNumbers customChannelNumbers = ServiceLocator.huaweiService.channel().ott().getCachedCustomChannelNumbers(huaweiDevice.getDeviceId());
                channels = ServiceLocator.huaweiService.channel().all().filterChannels(channels, customChannelNumbers, true, 0, Settings.isLivePlayerShowFavorites() ? "filterFavorite" : "filterAll", null);
            }

            // Zero padding and spacing keep each item at exactly one item width, which the offset
            // products here and in selectChannelInModule rely on.
            ModuleLayout moduleLayout = new ModuleLayout();
            moduleLayout.setPadding(0, 0, 0, 0);
            moduleLayout.setSpacing(0, 0);

            CarouselModule carouselModule = new CarouselModule(moduleLayout);
            carouselModule.setLayoutId(R.layout.module_channel_selector_carousel);

            int size = channels.size();
            for (int i = 0; i < size; i++) {
                HuaweiChannel channel = channels.get(i);
                boolean selected = channel.getContentId().equals(contentId);
                carouselModule.addModule(new ChannelModule(channel, selected, channelListener).setModuleLayout(moduleLayout));

                if (selected) { // scroll to the selected item
                    // Offset is item width times list index; with a width of 120 px and the active
                    // channel at index 3, the offset is 360 px.
                    carouselModule.setScrollOffset(context.getResources().getDimensionPixelSize(R.dimen.module_channel_selector_item_width) * i);
                }
            }

            return Collections.singletonList(carouselModule);
        }

        @Override
        public void onFailure(Exception exception) {
            // Any loading failure hides the carousel instead of leaving it empty.
            hideListener.onHide();
        }
    }

    /**
     * Linear membership test; a null or empty array counts as containing nothing.
     */
    private static boolean containsTrack(long[] currentTracks, long id) {
        if (currentTracks == null || currentTracks.length == 0) {
            return false;
        }

        for (long currentId : currentTracks) {
            if (id == currentId) {
                return true;
            }
        }

        return false;
    }

    /**
     * Inflated without a parent; its click goes through onBackPressed, so the subSheetOpen
     * handling there reopens the track sheet.
     */
    private View createBackItem() {
        View view = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_back, null);
        TextView textView = view.findViewById(R.id.textView);
        textView.setText(LocalizedText.getResourceText(R.string.common_back));
        view.setOnClickListener(v -> onBackPressed());
        return view;
    }

    @Override
    public void onSessionResumed(CastSession castSession, boolean wasSuspended) {
        Logger.debug("ExpandedControls", "onSessionResumed");
        // Most session events just re-read the media status through handleSession, which closes
        // the activity when the status is null.
        handleSession(castSession);
    }

    @Override
    public void onSessionResuming(CastSession castSession, String sessionId) {
        Logger.debug("ExpandedControls", "onSessionResuming");
        handleSession(castSession);
    }

    @Override
    public void onSessionStartFailed(CastSession castSession, int error) {
        Logger.debug("ExpandedControls", "onSessionStartFailed");
        // Failed starts, failed resumes and suspensions all send a receive-disconnect pairing hit
        // before the status is checked.
        CastUtils.sendPairingHit(CastHitParameters.Type.RECEIVE_DISCONNECT);
        handleSession(castSession);
    }

    @Override
    public void onSessionEnded(CastSession castSession, int error) {
        Logger.debug("ExpandedControls", "onSessionEnded");

        if (error == 0) { // sender left by exiting
            CastUtils.sendPairingHit(CastHitParameters.Type.SEND_DISCONNECT);
        } else { // sender left by receiver
            CastUtils.sendPairingHit(CastHitParameters.Type.RECEIVE_DISCONNECT);
        }

        // An ended session always closes the controls, whatever the error code.
        finish();
    }

    @Override
    public void onSessionResumeFailed(CastSession castSession, int error) {
        Logger.debug("ExpandedControls", "onSessionResumeFailed");
        CastUtils.sendPairingHit(CastHitParameters.Type.RECEIVE_DISCONNECT);
        handleSession(castSession);
    }

    @Override
    public void onSessionEnding(CastSession castSession) {
        Logger.debug("ExpandedControls", "onSessionEnding");
    }

    @Override
    public void onSessionStarted(CastSession castSession, String sessionId) {
        Logger.debug("ExpandedControls", "onSessionStarted");

        // A new session sends a connect hit and refreshes castState before its media status is
        // checked.
        CastUtils.sendPairingHit(CastHitParameters.Type.SEND_CONNECT);

        refreshState();
        handleSession(castSession);
    }

    @Override
    public void onSessionStarting(CastSession castSession) {
        Logger.debug("ExpandedControls", "onSessionStarting");
        handleSession(castSession);
    }

    @Override
    public void onSessionSuspended(CastSession castSession, int reason) {
        Logger.debug("ExpandedControls", "onSessionSuspended");
        CastUtils.sendPairingHit(CastHitParameters.Type.RECEIVE_DISCONNECT);
        handleSession(castSession);
    }

    /**
     * Does nothing when the session has no remote media client.
     */
    private void handleSession(CastSession session) {
        RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();
        if (remoteMediaClient != null) {
            onMediaStatusChanged(remoteMediaClient.getMediaStatus());
        }
    }

    @Override
    public void onValidationChanged(boolean validated) {
        // A failed validation closes the controls; a passing one is stored through AppPreferences.
        if (!validated) {
            finish();
        } else {
            AppPreferences.markCastValidated();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for programmatic progress changes too, so the time label follows
        // updateProgressLabels as well as the user's drag.
        long time = castState.getStreamPosition().getTimeAt(progress);
        currentTimeView.setText(StreamPosition.formatTime(time));
    }

    @Override
    public void onMessageReceived(CastMessage data) {
        // Every message goes to CastHelper first; two receiver states then need action here.
        CastHelper.handleMessage(castPlayer.getController(), data);

        if (ReceiverState.fromString(data.getStatus()) == ReceiverState.AUTH_REPLACE_DEVICE_NEEDED) {
            // When the receiver asks for a device replacement, castPlayer handles it.
            castPlayer.replaceDevice();

        } else if (ReceiverState.fromString(data.getStatus()) == ReceiverState.PLAYBACK_PIN_REQUEST) {
            // A PIN request asks the user for the PIN: a pass resends castPlayer's stream with the
            // default stream options, and a fail stops playback.
            new PinChecker(this).check(this, new PassFailCallback() {
                @Override
                public void pass() {
                    CastHelper.sendStream(castPlayer.getStream(), CastHelper.getStreamOptions());
                }

                @Override
                public void fail(Object someObject) {
                    castPlayer.stop(true);
                }
            });
        }
    }

    /**
     * Binds play/pause, skip by CustomOptionsProvider.SKIP_STEP, title and subtitle to the current
     * controller. VOD and recordings use the controller's seek bar binding, and VOD also binds the
     * end and position labels. Every other type makes this activity the seek bar listener, whose
     * seeks go through onStopTrackingTouch.
     */
    private void bindControls() {
        mediaController.bindImageViewToPlayPauseToggle(playButton, getDrawable(R.drawable.ic_player_play), getDrawable(R.drawable.ic_player_pause), null, progressBar, false);

        mediaController.bindViewToForward(forwardButton, CustomOptionsProvider.SKIP_STEP);

        mediaController.bindViewToRewind(rewindButton, CustomOptionsProvider.SKIP_STEP);

        // The key is the Cast SDK's metadata title key, so the title view follows the media's
        // metadata title.
        mediaController.s(titleView, "com.google.android.gms.cast.metadata.TITLE");

        mediaController.u(subtitleView);
        mediaController.n(progressBar);

        if (castState.isVod()) {
            mediaController.v(endTimeView);
            mediaController.bindTextViewToStreamPosition(currentTimeView, true);
            mediaController.bindSeekBar(seekBar);

        } else if (castState.isRecording()) {
            mediaController.bindSeekBar(seekBar);

        } else {
            seekBar.setOnSeekBarChangeListener(this);
        }
    }

    /**
     * Uses the first metadata image with a URL for both cover and blurred background. Without
     * images it shows a live or VOD placeholder and clears the background; if images exist but
     * none has a URL, both views keep what they had. The channel logo shows only for NPVR.
     */
    private void loadMetadataImages() {
        RemoteMediaClient remoteMedia = mediaController.getRemoteMediaClient();
        if (remoteMedia == null) {
            return;
        }

        MediaInfo mediaInfo = remoteMedia.getMediaInfo();
        if (mediaInfo == null) {
            return;
        }

        MediaMetadata metadata = mediaInfo.getMetadata();
        List<WebImage> images = metadata == null ? null : metadata.getImages();

        if (!AppUtils.isEmptyCollection(images)) {
            // The first image with an url is used for cover and background
            for (WebImage image : images) {
                if (image.getUrl() != null) {
                    String imageUrl = image.getUrl().toString();
                    loadBackground(imageUrl);
                    loadCover(imageUrl);
                    break;
                }
            }
        } else {
            coverView.setImageResource(castState.isLive() ? R.drawable.placeholder_live : R.drawable.placeholder_vod);
            backgroundView.setImageDrawable(null);
        }

        if (castState.getStreamType() == CastStreamType.NPVR) {
            channelLogoView.setVisibility(View.VISIBLE);
            ImageLoader.Builder builder = ImageLoader.load(getChannelLogoUrl());
            builder.placeholder(0);
            builder.into(channelLogoView);
        } else {
            channelLogoView.setVisibility(View.GONE);
        }
    }

    private void loadBackground(String imageUrl) {
        // The background is requested at only 80 by 45 dp with a blur radius of 80, since after
        // blurring the detail is not visible anyway.
        ImageLoader.Builder builder = ImageLoader.load(ImageRequest.withSize(imageUrl, (int) AppUtils.dpToPx(80f), (int) AppUtils.dpToPx(45f)));
        builder.placeholder(0);
        builder.option("blurRadius", 80);
        builder.into(backgroundView);
    }

    private void loadCover(String imageUrl) {
        // Tablets request the fixed cover width, and other devices the full screen width, matching
        // the width set in bindViews.
        ImageLoader.Builder builder = ImageLoader.load(ImageRequest.withSize(imageUrl,
                AppUtils.isTablet() ? getResources().getDimensionPixelSize(R.dimen.expanded_control_cover_width) : getResources().getDisplayMetrics().widthPixels,
                getResources().getDimensionPixelSize(R.dimen.expanded_control_cover_height)));
        builder.placeholder(castState.isLive() ? R.drawable.placeholder_live : R.drawable.placeholder_vod);
        builder.into(coverView);
    }

    /**
     * Takes the channel id from the info custom data; a missing key is logged and gives null, as
     * does a channel that is not cached.
     */
    public String getChannelLogoUrl() {
        try {
            HuaweiChannel channel = ServiceLocator.huaweiService.channel().ott()
                    .getCachedChannelById(castState.getInfoCustomData().getString("channelId"));
            return channel == null ? null : TextFormatter.formatLogoUrl(channel.getChannelLogoUrl());
        } catch (JSONException e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * Subscribed channels start straight away from LIVE, but from instant restart or timeshift a
     * confirmation comes first, since switching leaves that mode. Unsubscribed channels lead to
     * the booking dialog.
     */
    private void onChannelAction(HuaweiChannel channel, boolean subscribed) {
        if (subscribed) {
            if (castState.getStreamType() == CastStreamType.LIVE_IR) {
                confirmExitInstantRestart(channel);
            } else if (castState.getStreamType() == CastStreamType.LIVE_TS) {
                confirmExitTimeshift(channel);
            } else {
                startChannelStream(channel, CastStreamType.LIVE);
            }
        } else {
            showChannelNotSubscribed(channel);
        }
    }

    /**
     * On confirming the booking dialog, a broadcast asking to show booking is sent when the
     * activity status is anything but NOT_EXIST; otherwise the package management page opens. The
     * controls close in both cases.
     */
    private void showChannelNotSubscribed(HuaweiChannel channel) {
        ContentRequest request = new ContentRequest();
        request.setContentId(channel.getContentId());
        request.forChannel();
        DialogUtils.showBookingDialog(this, request.build(), v -> {
            Intent intent = new Intent("ExpandedControlsActivity.BROADCAST");
            intent.putExtra("extra_show_booking", true);
            if (AppStatus.getInstance().getActivityStatus() != ActivityStatus.NOT_EXIST) {
                e.p.a.a.b(this).d(intent);
            } else {
                SimplePageActivity.start(this, NavigationAction.SETTINGS_PACKAGE_MANAGEMENT);
            }
            finish();
        });
    }

    private void confirmExitInstantRestart(HuaweiChannel channel) {
        // Confirming switches to the chosen channel's LIVE stream; with no cancel listener,
        // dismissing keeps the current stream.
        DialogUtils.showConfirmDialog(this, LocalizedText.getResourceText(R.string.player_alert_exit_instantrestart_title),
                LocalizedText.getResourceText(R.string.player_alert_exit_instantrestart),
                v -> startChannelStream(channel, CastStreamType.LIVE), null);
    }

    private void confirmExitTimeshift(HuaweiChannel channel) {
        DialogUtils.showConfirmDialog(this, LocalizedText.getResourceText(R.string.player_alert_exit_timeshift_title),
                LocalizedText.getResourceText(R.string.player_alert_exit_timeshift),
                v -> startChannelStream(channel, CastStreamType.LIVE), null);
    }

    /**
     * Copies the last track picks onto the new stream; empty or null values leave the stream's own
     * defaults.
     */
    private void applyTrackPreferences(PlayerStream stream) {
        if (!TextUtils.isEmpty(subtitleLanguage)) {
            stream.setSubtitle(subtitleLanguage);
        }
        if (!TextUtils.isEmpty(audioLanguage)) {
            stream.setAudioLanguage(audioLanguage);
        }
    }

    /**
     * Refuses with an error snackbar when CastHelper says the channel cannot play as the requested
     * type. Otherwise it highlights the channel in the carousel, builds the stream with the saved
     * languages and hands the media info to castPlayer at position 0.
     */
    private void startChannelStream(HuaweiChannel channel, CastStreamType streamType) {
        if (!CastHelper.isPlayable(channel, streamType)) {
            Snackbar.error(this, LocalizedText.getUserText("4002007"));
            return;
        }

        selectChannelInModule(channel.getContentId());

        PlayerStream stream = PlayerStream.fromChannel(channel);
        applyTrackPreferences(stream);

        JSONObject customData = null;
        if (streamType == CastStreamType.LIVE) {
            customData = CastUtils.buildCustomData(stream);
        } else if (streamType == CastStreamType.LIVE_TS) {
            // Timeshift starts from the time at the seek bar's current value; any other stream
            // type outside the three handled here gets null custom data.
            customData = CastUtils.buildTimeShiftData(stream, castState.getStreamPosition().getTimeAt(seekBar.getProgress()));
        } else if (streamType == CastStreamType.LIVE_IR) {
            customData = CastUtils.buildOngoingInstantRestartData(stream);
        }

        castPlayer.play(CastUtils.buildMediaInfo(stream, customData), 0, true, CastHelper.getMediaOptions(), null);
    }

    @Override
    protected void onDestroy() {
        // Clears and releases the media controller so it stops driving the views of a destroyed
        // activity.
        if (mediaController != null) {
            mediaController.k0(null);
            mediaController.N();
        }
        // The channel stays on the session, where a later activity may have replaced it, but no
        // longer reaches this activity.
        if (messageChannel != null) {
            messageChannel.setListener(null);
        }
        super.onDestroy();
    }

    /**
     * Creates a new channel listener for the custom namespace on the current session and then
     * refreshes castState. Without a session, or if registering throws IOException, the activity
     * closes.
     */
    private void registerCastChannel() {
        try {
            if (sessionManager.getCurrentCastSession() != null) {
                messageChannel = new CastMessageChannel();
                messageChannel.setListener(this);
                sessionManager.getCurrentCastSession().setMessageReceivedCallbacks("urn:x-cast:de.meldalio.entertaintv.cast", messageChannel);

                castState.update();
            } else {
                finish();
            }

        } catch (IOException e) {
            Logger.error(e);
            finish();
        }
    }
}
