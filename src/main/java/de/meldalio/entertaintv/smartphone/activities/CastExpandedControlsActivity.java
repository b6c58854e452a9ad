/*
 * Full-screen remote control for an active Cast session. It shows the current item's title, cover,
 * blurred background, progress and receiver name, and drives play/pause, skip, seek, audio and
 * subtitle track selection and live channel switching on the receiver. Status arrives from
 * RemoteMediaClient callbacks, SessionManagerListener events and custom-namespace messages. These
 * converge on refreshStatus, refreshRemoteStatus and refreshLabels, which recompute labels and
 * control enablement from the CastPlaybackTracker and the shared CastStateHolder status. The
 * UIMediaController is rebuilt and rebound whenever the tracker reports a playback type change. A
 * channel switch first refreshes tokens asynchronously and then sends a new media load.
 */
package de.meldalio.entertaintv.smartphone.activities;

import app.core.ServiceLocator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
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

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.definition.OttChannelService;
import de.meldalio.entertaintv.services.model.NavigationAction;
import de.meldalio.entertaintv.services.model.huawei.HuaweiDevice;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiCustomChannelNumbers;
import de.meldalio.entertaintv.smartphone.cast.CustomOptionsProvider;
import de.meldalio.entertaintv.smartphone.components.BottomSheet;
import de.meldalio.entertaintv.smartphone.components.FlexibleGridModuleLayout;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.modules.modules.loaders.SyncLoader;
import de.meldalio.entertaintv.smartphone.service.model.CastMessage;
import de.meldalio.entertaintv.smartphone.service.model.ati.CastHitParameters;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.ImageUrlBuilder;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.Settings;
import de.meldalio.entertaintv.smartphone.utils.ActivityState;
import de.meldalio.entertaintv.smartphone.utils.DialogUtils;
import de.meldalio.entertaintv.smartphone.utils.ChannelHelper;
import de.meldalio.entertaintv.smartphone.utils.ChannelAvailabilityChecker;
import de.meldalio.entertaintv.smartphone.utils.WindowInsetsManager;

import app.resources.ColorIds;
import app.resources.DimenResources;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.resources.MenuIds;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

import cast.CastMessageReceiver;
import cast.CastPlaybackTracker;
import cast.CastStateHolder;
import cast.CastUtils;
import cast.LiveProgress;
import cast.PlaybackStateListener;
import cast.PlaybackStatus;
import cast.PlaybackType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

import module.adapter.ModuleAdapter;
import app.lanes.CarouselModule;
import layouts.DefaultModuleLayout;
import app.ui.holder.DeviceHolder;
import logging.Logger;
import app.modules.ChannelModule;
import app.modules.FilterTagModule;
import app.modules.SeparatorModule;
import app.modules.SelectableItemModule;
import app.player.PlayerStream;

/**
 * The screen acts as its own session listener, custom-message listener and seek bar listener. The
 * seek bar listener is attached only for live playback, where progress is mapped to wall-clock
 * times instead of being bound to the media controller.
 */
public class CastExpandedControlsActivity extends BaseActivity implements SessionManagerListener<CastSession>, CastMessageReceiver.MessageListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Last audio language picked in the track sheet, or null until one is picked.
     * applyLanguagePreferences copies it onto the next channel stream that is started.
     */
    private String audioLanguage;
    private ImageView channelLogoView;
    private ModuleView channelsView;
    /**
     * Set the first time the channel selector is shown, so that refreshStatus builds the carousel
     * once instead of on every status update.
     */
    private boolean channelsLoaded;
    /**
     * True while a single-language sub-sheet is open. onBackPressed uses it to return to the
     * combined languages sheet instead of closing.
     */
    private boolean bottomSheetOpen;
    /**
     * Mirrors whether the receiver is loading or buffering. While it is true, the seek bar and the
     * channel strip are disabled.
     */
    private boolean buffering;
    /**
     * Replaced whenever the playback type changes. All view bindings are made against the current
     * instance, so the old one must be disposed before a new one is bound.
     */
    private UIMediaController controls;
    private TextView currentTimeView;
    /**
     * Last subtitle language picked, or the literal "subtitles_off" after the off entry is chosen.
     */
    private String subtitleLanguage;
    private TextView endTimeView;
    private TextView favoritesView;
    private LottieAnimationView forwardView;
    private ImageView backgroundView;
    private ImageView languagesView;
    /**
     * True from onStartTrackingTouch until onStopTrackingTouch. Meanwhile updateProgress leaves
     * the seek bar's max and progress alone, so incoming status updates do not pull the thumb away
     * from the user's finger.
     */
    private boolean seeking;
    private TextView subtitleView;
    private TextView timeshiftRestartView;
    /**
     * Set when playback moves from plain live to timeshift. It is cleared by the play/pause
     * toggle, or when a request is sent while the receiver is not paused. While it is set,
     * updateProgress pins the bar at zero and hides the end time.
     */
    private boolean timeShifted;
    /**
     * Tracks playback type, channel, availability flags and live progress of the receiver. Nearly
     * every UI decision on this screen reads from it.
     */
    private CastPlaybackTracker playerState;
    /**
     * Handle of the asynchronous token refresh started by startChannelPlayback, held so onDestroy
     * can cancel it.
     */
    private hu.sydator.commons.threading.Cancellable tokenRefreshTask;
    private CastMessageReceiver castMessageReceiver;
    private SessionManager sessionManager;
    private LottieAnimationView rewindView;
    private SeekBar seekBar;
    private TextView titleView;
    private ImageView coverView;
    private ImageView playButton;
    private ProgressBar progressBar;
    private TextView statusView;

    /**
     * Lets the channel loader hide the channel strip when loading fails.
     */
    interface HideChannelsCallback {
        void hide();
    }

    /**
     * Builds the single carousel of channel tiles shown in the selector strip. It marks the
     * channel currently playing as selected and pre-scrolls to it. setRemoveOnFail(true) makes a
     * failed load drop the module, and onFailure additionally hides the strip.
     */
    private static class ChannelModuleLoader extends SyncLoader {
        private final HideChannelsCallback callback;
        private final Context context;
        private final ChannelModule.OnChannelSelectedListener listener;
        private final String channelId;

        ChannelModuleLoader(Context context, String channelId, HideChannelsCallback callback, ChannelModule.OnChannelSelectedListener onChannelSelectedListener) {
            this.context = context;
            this.channelId = channelId;
            this.callback = callback;
            this.listener = onChannelSelectedListener;
            setRemoveOnFail(true);
            this.throwForEmpty = false;
        }

        @Override
        public List<Module> getModules(DeviceHolder deviceHolder) {
            // Starts from every OTT channel. Without a cached device that has an id, this
            // unfiltered list is what the carousel shows.
            EntertainTvServices services = ServiceLocator.huaweiService;
            OttChannelService ottChannelService = services.channel().ott();
            List<HuaweiChannel> list = ottChannelService.getAllChannels(false);
            HuaweiDevice myDevice = services.device().getMyCachedDevice();
            if (myDevice != null && !TextUtils.isEmpty(myDevice.getDeviceId())) {
                // With a known device, the list is filtered through its custom channel numbers,
                // using either the favourites or the all-channels filter according to the
                // persisted live-player setting.
                HuaweiCustomChannelNumbers huaweiCustomChannelNumbers = services.channel().ott().getCachedCustomChannelNumbers(myDevice.getDeviceId());
                list = services.channel().all().filterChannels(list, huaweiCustomChannelNumbers, true, 0, Settings.isLivePlayerShowFavorites() ? "filterFavorite" : "filterAll", null);
            }
            // Width of one tile in pixels. It converts the selected channel's index into a
            // horizontal scroll offset.
            int dimensionPixelSize = context.getResources().getDimensionPixelSize(DimenResources.module_channel_selector_item_width);
            DefaultModuleLayout defaultModuleLayout = new FlexibleGridModuleLayout()
                .setPadding(0, 0, 0, 0)
                .setDividers(0, 0);
            CarouselModule carouselModule = new CarouselModule(defaultModuleLayout)
                .setViewType(LayoutIds.module_channel_selector_carousel);
            // Each tile is selected when its content id equals the playing channel id. The scroll
            // offset is index times tile width: with 120 px tiles, a match at i = 3 scrolls to
            // 360. If several tiles match, the last match sets the scroll. If none match, the
            // scroll is left at its default.
            for (int i = 0; i < list.size(); i++) {
                HuaweiChannel huaweiChannel = list.get(i);
                boolean equals = huaweiChannel.getContentId().equals(channelId);
                carouselModule.addModule(new ChannelModule(huaweiChannel, equals, listener)
                    .setModuleLayout(defaultModuleLayout));
                if (equals) {
                    carouselModule.setScroll(i * dimensionPixelSize);
                }
            }
            return Collections.singletonList(carouselModule);
        }

        @Override
        public void onFailure(final Exception e) {
            callback.hide();
        }
    }

    /**
     * Receiver media callbacks, registered in onResume and removed in onPause. Each one re-derives
     * the screen from the current remote state.
     */
    private final RemoteMediaClient.Callback remoteMediaListener = new RemoteMediaClient.Callback() {
        @Override
        public void onSendingRemoteMediaRequest() {
            Logger.debug("ExpandedControls", "onSendingRemoteMediaRequest");
            refreshRemoteStatus();

            // A request sent while the receiver is not paused means playback continues. Dropping
            // timeShifted then lets updateProgress return to normal live progress display.
            RemoteMediaClient remoteMediaClient = controls.getRemoteMediaClient();
            if (timeShifted && remoteMediaClient != null && !remoteMediaClient.isPaused()) {
                timeShifted = false;
            }
        }

        @Override
        public void onStatusUpdated() {
            Logger.debug("ExpandedControls", "onStatusUpdated");
            refreshStatus();
            refreshRemoteStatus();
        }

        @Override
        public void onMetadataUpdated() {
            Logger.debug("ExpandedControls", "onMetadataUpdated");
            refreshStatus();
            updateMetadata();
        }
    };

    /**
     * Reacts to changes reported by the tracker. A playback type change needs a fresh controller
     * with bindings that fit the new type.
     */
    private final PlaybackStateListener playerStateListener = new PlaybackStateListener() {
        @Override
        public void onPlaybackTypeChanged(PlaybackType previousType, PlaybackType currentType) {
            // The old controller is disposed first so its bindings stop driving the shared views
            // before the new controller binds them. updateControlStates runs last so enablement
            // and alpha follow the new type.
            if (controls != null) {
                controls.dispose();
            }

            controls = createControls();
            // Only the step from plain live into timeshift counts as time-shifted. Any other
            // transition clears the flag.
            timeShifted = previousType == PlaybackType.LIVE && currentType == PlaybackType.LIVE_TS;
            bindControls();
            updateControlStates();
        }

        @Override
        public void onChannelChanged() {
            // Channel highlighting only matters for live playback, the only mode in which the
            // selector strip is loaded.
            if (playerState.isLive()) {
                highlightChannel(playerState.getChannelId());
            }
        }
    };

    /**
     * Sets up the screen only when a Cast session already exists. The order matters: the tracker
     * must exist before bindViews reads it for the favourites label, and registerSessionListener
     * refreshes the tracker before updateMetadata chooses placeholders. bindControls needs the
     * views from bindViews.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), WindowInsetsManager.createInsetsListener(getWindow(), false, "ExpandedControls"));
        sessionManager = CastContext.getSharedInstance(this).getSessionManager();
        // Without a session there is nothing to control, so the activity closes before any views
        // or listeners are created.
        if (sessionManager.getCurrentCastSession() == null) {
            finish();
            return;
        }
        playerState = new CastPlaybackTracker(this, playerStateListener);
        AppUtils.applyOrientationLock(this);
        setContentView(LayoutIds.activity_expanded_controls);
        AppUtils.makeStatusBarTransparent(this);
        controls = createControls();

        bindViews();
        registerSessionListener();
        updateMetadata();
        bindControls();
        refreshStatus();
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void bindControls() {
        // The loading spinner is also passed to the play/pause binding, so the toggle and the
        // spinner are driven by the same controller.
        controls.bindImageViewToPlayPauseToggle(playButton, getDrawable(DrawableIds.ic_player_play), getDrawable(DrawableIds.ic_player_pause), null, progressBar, false);

        // Forward and rewind both skip by the notification interval from the custom options
        // provider.
        controls.bindViewToForward(forwardView, CustomOptionsProvider.NOTIFICATION_INTERVAL_MS);
        controls.bindViewToRewind(rewindView, CustomOptionsProvider.NOTIFICATION_INTERVAL_MS);
        controls.bindTextViewToMetadataOfCurrentItem(titleView, "com.google.android.gms.cast.metadata.TITLE");
        controls.bindTextViewToSmartSubtitle(subtitleView);
        controls.bindViewToLoadingIndicator(progressBar);
        // VOD lets the controller drive duration, position and seek bar. NPVR binds only the seek
        // bar, and updateLiveAndTimeLabels fills its time labels. For live streams the activity
        // listens to the bar itself and maps progress to timestamps through LiveProgress.
        if (this.playerState.isVod()) {
            this.controls.bindTextViewToStreamDuration(endTimeView);
            this.controls.bindTextViewToStreamPosition(currentTimeView, true);
            this.controls.bindSeekBar(seekBar);

        } else if (this.playerState.isNpvr()) {
            this.controls.bindSeekBar(seekBar);
        } else {
            seekBar.setOnSeekBarChangeListener(this);
        }
    }

    @SuppressLint({"ClickableViewAccessibility", "UseCompatLoadingForDrawables"})
    private void updateSeekBarState(boolean enabled) {
        seekBar.setEnabled(enabled);
        seekBar.setSplitTrack(enabled);
        seekBar.setThumb(enabled ? getDrawable(DrawableIds.player_seek_bar_thumb) : null);
        seekBar.setOnTouchListener(!enabled ? CastExpandedControlsActivity::onTouchBlocked : null);
    }

    // Swallows all touches while seeking is disabled.
    private static boolean onTouchBlocked(View view, MotionEvent motionEvent) {
        return true;
    }

    /**
     * Sends a new set of active track ids to the receiver. It keeps the chosen track plus every
     * active track of a different type, so changing the audio keeps the current subtitle and the
     * other way round. Example: active ids [1 (audio), 5 (text)] and choice 2 (audio) give
     * selectedType 2, list [2], then 1 is skipped as the same type and 5 is kept, sending [2, 5].
     */
    private void updateActiveTracks(long trackId) {
        long selectedType;
        ArrayList arrayList = new ArrayList();
        MediaTrack selectedTrack = findTrackById(trackId);
        if (controls.getRemoteMediaClient() != null && controls.getRemoteMediaClient().getMediaStatus() != null) {
            long[] activeTrackIds = controls.getRemoteMediaClient().getMediaStatus().getActiveTrackIds();
            // If the receiver reports no active track ids, nothing is sent and the sheet stays
            // open.
            if (activeTrackIds == null) {
                return;
            }
            if (selectedTrack != null) {
                selectedType = selectedTrack.getType();
                arrayList.add(selectedTrack);
            } else {
                // With no matching track, the type falls back to text, so every active text track
                // is filtered out below while other types survive.
                selectedType = 1L;
            }
            // Keep the other active tracks whose type differs from the newly selected one.
            for (long activeTrackId : activeTrackIds) {
                MediaTrack activeTrack = findTrackById(activeTrackId);
                if (activeTrack != null && activeTrack.getType() != selectedType) {
                    arrayList.add(activeTrack);
                }
            }
        }
        long[] trackIds = new long[arrayList.size()];
        for (int i = 0; i < arrayList.size(); i++) {
            trackIds[i] = ((MediaTrack) arrayList.get(i)).getId();
        }
        // The subtitles-off entry passes -1, which matches no track, so only active text tracks are dropped.
        long[] newTrackIds = trackIds;
        // The sheet is closed before the request goes out, whatever the receiver answers.
        BottomSheet.tryToClose(this);
        RemoteMediaClient remoteMediaClient = controls.getRemoteMediaClient();
        if (remoteMediaClient != null) {
            // The result callback only logs the status returned for the track change.
            remoteMediaClient.setActiveMediaTracks(newTrackIds).setResultCallback(result -> logSeekResult(result));
        }
    }

    private static void logSeekResult(RemoteMediaClient.MediaChannelResult result) {
        Logger.debug("ExpandedControls", "" + result.getStatus());
    }

    /**
     * Builds the combined languages sheet from the receiver's current media info. One selectable
     * tag is made per audio track and per text track, keyed by track id and pre-selected when the
     * id is in the active set. Tracks of other types are ignored. If several tracks of one type
     * are active, the last one found supplies the headline language.
     */
    private void showTrackSelectionSheet() {
        // Returns without showing anything unless client, media info, a non-empty track list and
        // media status are all present.
        RemoteMediaClient client = getPlayableClient();
        if (client == null) {
            return;
        }
        long[] activeTrackIds = client.getMediaStatus().getActiveTrackIds();
        List<Module<?>> audioModules = new ArrayList<>();
        List<Module<?>> subtitleModules = new ArrayList<>();
        MediaTrack activeAudioTrack = null;
        MediaTrack activeSubtitleTrack = null;
        for (MediaTrack track : client.getMediaInfo().getMediaTracks()) {
            // A missing language becomes an empty string, so the language name lookup never
            // receives null.
            String language = track.getLanguage() == null ? "" : track.getLanguage();
            long id = track.getId();
            boolean active = containsPosition(activeTrackIds, id);
            // Track type 2 is audio, type 1 is text.
            if (track.getType() == MediaTrack.TYPE_AUDIO) {
                audioModules.add(new FilterTagModule<>(AppUtils.getLanguageName(language), Long.valueOf(id), active, 0, (selectedId, selected) -> {
                    CastExpandedControlsActivity.this.onAudioTrackSelected(language, selectedId, selected);
                }));
                if (active) {
                    activeAudioTrack = track;
                }
            } else if (track.getType() == MediaTrack.TYPE_TEXT) {
                subtitleModules.add(new FilterTagModule<>(AppUtils.getLanguageName(language), Long.valueOf(id), active, 0, (selectedId, selected) -> {
                    CastExpandedControlsActivity.this.onSubtitleTrackSelected(language, selectedId, selected);
                }));
                if (active) {
                    activeSubtitleTrack = track;
                }
            }
        }
        showTrackSelection(activeAudioTrack, activeSubtitleTrack, audioModules, subtitleModules);
    }

    /**
     * Linear membership test over the active ids. A null array counts as containing nothing.
     */
    private static boolean containsPosition(long[] ids, long id) {
        if (ids == null) {
            return false;
        }
        for (long candidate : ids) {
            if (id == candidate) {
                return true;
            }
        }
        return false;
    }

    /**
     * Remembers the language for later channel switches before changing the active tracks.
     */
    private void onAudioTrackSelected(String language, Long trackId, boolean selected) {
        audioLanguage = language;
        updateActiveTracks(trackId);
    }

    private void onSubtitleTrackSelected(String language, Long trackId, boolean selected) {
        subtitleLanguage = language;
        updateActiveTracks(trackId);
    }

    /**
     * Top-level sheet with at most two rows. The audio row appears only when an audio track is
     * active, and it opens its sub-sheet only when there is more than one audio option. The
     * subtitle row appears when at least one text track exists. If neither row qualifies, no sheet
     * is shown.
     */
    private void showTrackSelection(final MediaTrack activeAudioTrack, final MediaTrack activeSubtitleTrack, final List<Module<?>> audioModules, final List<Module<?>> subtitleModules) {
        ArrayList arrayList = new ArrayList();
        int color = getColor(ColorIds.separator_for_headers);
        if (activeAudioTrack != null) {
            String resourceText = LocalizedText.getResourceText(StringResources.player_settings_audio_language);
            SelectableItemModule selectableItemModule = new SelectableItemModule(resourceText, AppUtils.getLanguageName(activeAudioTrack.getLanguage()), true, value -> onAudioLanguageClicked(audioModules, value));
            selectableItemModule.setClickEnabled(audioModules.size() > 1);
            arrayList.add(selectableItemModule);
        }
        if (!subtitleModules.isEmpty()) {
            arrayList.add(new SeparatorModule(color));
            // Adds an "off" tag with id -1, pre-selected when no text track is active. The list is
            // rebuilt on every showTrackSelectionSheet call, so the tag is added once per sheet.
            FilterTagModule filterTagModule = new FilterTagModule<>(AppUtils.getLanguageName("subtitles_off"), Integer.valueOf(-1), activeSubtitleTrack == null, 0, (num, selected) -> onSubtitlesOffSelected(num, selected));
            subtitleModules.add(filterTagModule);
            arrayList.add(new SelectableItemModule(LocalizedText.getResourceText(StringResources.player_settings_audio_subtitles), AppUtils.getLanguageName(activeSubtitleTrack != null ? activeSubtitleTrack.getLanguage() : "subtitles_off"), true, value -> onSubtitleLanguageClicked(subtitleModules, value)));
        }
        if (!arrayList.isEmpty()) {
            new BottomSheet.Builder(this).title(LocalizedText.getResourceText(StringResources.settings_languages_and_subtitles_title)).modules(arrayList).showClose(true).show();
        }
    }

    private void onAudioLanguageClicked(List list, String value) {
        // Opens the audio sub-sheet listing every audio tag.
        showSettingsSheet(list, true);
    }

    private void onSubtitlesOffSelected(Integer num, boolean selected) {
        // Marks subtitles as off for later streams, then sends -1 through the normal track update.
        subtitleLanguage = "subtitles_off";
        updateActiveTracks(num.intValue());
    }

    private void onSubtitleLanguageClicked(List list, String value) {
        // Opens the subtitle sub-sheet, whose list already ends with the off tag.
        showSettingsSheet(list, false);
    }

    /**
     * Returns the client only when everything the track sheet reads is present, otherwise null.
     */
    private RemoteMediaClient getPlayableClient() {
        RemoteMediaClient client = controls.getRemoteMediaClient();
        if (client == null || client.getMediaInfo() == null || AppUtils.isEmptyCollection(client.getMediaInfo().getMediaTracks()) || client.getMediaStatus() == null) {
            return null;
        }
        return client;
    }

    /**
     * Looks a track up by id in the current media info. It returns null when there is no client,
     * no media info, no tracks, or no track with that id, such as the -1 off entry.
     */
    private MediaTrack findTrackById(long trackId) {
        RemoteMediaClient client = controls.getRemoteMediaClient();
        if (client == null || client.getMediaInfo() == null) {
            return null;
        }
        List<MediaTrack> tracks = client.getMediaInfo().getMediaTracks();
        if (AppUtils.isEmptyCollection(tracks)) {
            return null;
        }
        for (MediaTrack mediaTrack : tracks) {
            if (trackId == mediaTrack.getId()) {
                return mediaTrack;
            }
        }
        return null;
    }

    /**
     * Copies the remembered subtitle and audio choices onto a new stream before its custom data is
     * built. Null or empty values leave the stream untouched.
     */
    private void applyLanguagePreferences(PlayerStream appPlayerStream) {
        if (!TextUtils.isEmpty(subtitleLanguage)) {
            appPlayerStream.setPlayerLabel(subtitleLanguage);
        }
        if (!TextUtils.isEmpty(audioLanguage)) {
            appPlayerStream.setPosterUrl(audioLanguage);
        }
    }

    /**
     * Records that a sub-sheet is open so back navigation returns to the overview. The sticky back
     * row at the bottom runs the same back handling.
     */
    private void showSettingsSheet(List<Module<?>> list, boolean audio) {
        bottomSheetOpen = true;
        new BottomSheet.Builder(this).title(LocalizedText.getResourceText(audio ? StringResources.settings_audio_language : StringResources.settings_subtitle)).modules(list).showClose(true).stickyBottomView(createBackView()).show();
    }

    private View createBackView() {
        // Inflated without a parent because the bottom sheet takes ownership of the view.
        View viewInflate = LayoutInflater.from(this).inflate(LayoutIds.bottom_sheet_back, null);
        ((TextView) viewInflate.findViewById(ViewIds.textView)).setText(LocalizedText.getResourceText(StringResources.common_back));
        viewInflate.setOnClickListener(view -> {
            onBackArrowClicked(view);
        });
        return viewInflate;
    }

    private void onBackArrowClicked(View view) {
        onBackPressed();
    }

    /**
     * Called from onCreate and again from every onResume. Each call installs a fresh message
     * receiver on the app's custom namespace and refreshes the tracker. A missing session, or an
     * IOException from registration, closes the screen.
     */
    private void registerSessionListener() {
        try {
            if (sessionManager.getCurrentCastSession() != null) {
                castMessageReceiver = new CastMessageReceiver();
                castMessageReceiver.setListener(this);
                sessionManager.getCurrentCastSession().setMessageReceivedCallbacks("urn:x-cast:de.meldalio.entertaintv.cast", castMessageReceiver);
                playerState.refreshMediaState();
            } else {
                finish();
            }
        } catch (IOException e) {
            Logger.logException(e);
            finish();
        }
    }

    /**
     * The languages icon opens the track selection sheet. The favourites label switches the
     * channel filter.
     */
    private void bindClickListeners() {
        languagesView.setOnClickListener(v -> onPlayPauseClicked(v));

        favoritesView.setOnClickListener(v -> onFavoritesClicked(v));
    }

    private void onPlayPauseClicked(View view) {
        showTrackSelectionSheet();
    }

    private void onFavoritesClicked(View view) {
        // Flips the persisted favourites filter, relabels the toggle, and rebuilds the selector so
        // a new loader applies the new filter.
        Settings.setLivePlayerShowFavorites(!Settings.isLivePlayerShowFavorites());
        updateFavoritesLabel();
        showChannelSelector();
    }


    /**
     * Looks up every view once. It also sizes the cover, with a fixed width on tablets and -1
     * otherwise, and keeps the channel strip hidden until refreshStatus sees live playback.
     */
    private void bindViews() {

        titleView = findViewById(ViewIds.textViewTitle);

        subtitleView = findViewById(ViewIds.textViewSubtitle);
        statusView = findViewById(ViewIds.textViewStatus);
        timeshiftRestartView = findViewById(ViewIds.textViewInstantRestartTimeshift);
        favoritesView = findViewById(ViewIds.textViewShowFavorites);
        currentTimeView = findViewById(ViewIds.textViewCurrentTime);
        endTimeView = findViewById(ViewIds.textViewEndTime);
        coverView = findViewById(ViewIds.imageViewCover);
        channelLogoView = findViewById(ViewIds.imageViewChannelLogo);
        backgroundView = findViewById(ViewIds.imageViewBackground);
        playButton = findViewById(ViewIds.imageViewPlay);
        forwardView = findViewById(ViewIds.imageViewForward);
        rewindView = findViewById(ViewIds.imageViewRewind);
        languagesView = findViewById(ViewIds.imageViewLanguages);
        seekBar = findViewById(ViewIds.seekBarProgress);
        progressBar = findViewById(ViewIds.progressBar);
        channelsView = findViewById(ViewIds.moduleViewChannels);

        AppUtils.setViewWidth(coverView, AppUtils.isTablet() ? getResources().getDimensionPixelSize(DimenResources.expanded_control_cover_width) : -1);
        setupToolbar();
        bindClickListeners();
        channelsView.setVisibility(View.GONE);
        updateFavoritesLabel();
    }

    /**
     * The navigation arrow closes the screen, and the cast route button is added to the inflated
     * menu.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setNavigationIcon(DrawableIds.ic_dropdown_arrow);
        toolbar.setNavigationOnClickListener(v -> onNavigateBackClicked(v));
        toolbar.inflateMenu(MenuIds.cast);
        AppUtils.applyStatusBarPadding(toolbar);
        CastUtils.addCastMenuItem(getApplicationContext(), toolbar.getMenu(), ViewIds.menuCast);
    }


    private void onNavigateBackClicked(View view) {
        finish();
    }

    /**
     * Re-highlights a channel in the visible strip by handing the first carousel in the outer
     * adapter to highlightAdapterChannel. It does nothing when the strip is hidden or has no
     * adapter.
     */
    private void highlightChannel(String channelId) {
        ModuleAdapter moduleAdapter;
        if (channelsView != null && channelsView.getVisibility() == View.VISIBLE) {
            moduleAdapter = (ModuleAdapter) channelsView.getAdapter();
            if (moduleAdapter == null) {
                return;
            }
            int count = moduleAdapter.getItemCount();
            for (int i = 0; i < count; i++) {
                Module module = moduleAdapter.getModule(i);
                if (module instanceof CarouselModule) {
                    highlightAdapterChannel((CarouselModule) module, channelId, 0, 0);
                    return;
                }
            }
        }
    }

    /**
     * Updates the selection of every channel tile and recomputes the scroll. position counts only
     * ChannelModule entries, so it matches the index the loader used. A match at index 4 with 100
     * px tiles scrolls to 400. Without a match every tile is deselected and the passed scroll, 0
     * from highlightChannel, is applied. The whole adapter is then notified.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void highlightAdapterChannel(CarouselModule carouselModule, String channelId, int position, int scroll) {
        ModuleAdapter moduleAdapter = carouselModule.getAdapter();
        if (moduleAdapter == null || moduleAdapter.isEmpty()) {
            return;
        }
        int count = moduleAdapter.getItemCount();
        Module module;
        for (int i = 0; i < count; i++) {
            module = moduleAdapter.getModule(i);
            if (module instanceof ChannelModule) {
                ChannelModule channelModule = (ChannelModule) module;
                boolean equals = channelModule.getChannel().getContentId().equals(channelId);
                channelModule.setSelected(equals);
                if (equals) {
                    scroll = position * getResources().getDimensionPixelSize(DimenResources.module_channel_selector_item_width);
                }
                position++;
            }
        }

        carouselModule.setScroll(scroll);
        moduleAdapter.notifyDataSetChanged();
    }

    /**
     * Skipped while the controller has no client. Otherwise it refreshes the tracker, loads the
     * channel strip the first time live playback is seen, and refreshes the labels.
     */
    private void refreshStatus() {
        if (controls.getRemoteMediaClient() == null) {
            return;
        }
        playerState.refreshMediaState();
        Logger.debug("ExpandedControls", "state.getStatusCustomData(): " + playerState.getStatusJson());
        Logger.debug("ExpandedControls", "state.getInfoCustomData(): " + playerState.getMediaInfoJson());

        if (!channelsLoaded && playerState.isLive()) {
            showChannelSelector();
        }

        refreshLabels();
    }

    /**
     * The toggle is shown only for live playback. Its text offers the other mode, so while
     * favourites are shown it offers all channels.
     */
    private void updateFavoritesLabel() {
        if (this.playerState.isLive()) {
            this.favoritesView.setVisibility(View.VISIBLE);
        } else {
            this.favoritesView.setVisibility(View.GONE);
        }

        if (Settings.isLivePlayerShowFavorites()) {
            this.favoritesView.setText(LocalizedText.getResourceText(StringResources.live_player_show_all_channels));
        } else {
            this.favoritesView.setText(LocalizedText.getResourceText(StringResources.live_player_show_favorite_channels));
        }
    }


    /**
     * The flag is set first so later status updates do not reload the strip. A new adapter
     * replaces any previous one, and the loader receives the channel id from the tracker to
     * pre-select it.
     */
    private void showChannelSelector() {
        this.channelsLoaded = true;
        String channelId = playerState.getChannelId();
        ModuleAdapter moduleAdapter = new ModuleAdapter();
        moduleAdapter.addModule(new CastExpandedControlsActivity.ChannelModuleLoader(this, channelId, this::hideChannelSelector, this::onChannelSelected));

        channelsView.setAdapter(moduleAdapter);
        channelsView.setVisibility(View.VISIBLE);
    }

    private void hideChannelSelector() {
        this.channelsView.setVisibility(View.GONE);
    }

    /**
     * Feeds the controller's current media status into the common status handler.
     */
    private void refreshRemoteStatus() {
        if (controls.getRemoteMediaClient() != null) {
            onMediaStatusChanged(controls.getRemoteMediaClient().getMediaStatus());
        }
    }

    /**
     * Same handling for status taken from a session event. Sessions without a media client are
     * ignored.
     */
    private void onSessionUpdate(CastSession castSession) {
        RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient != null) {
            onMediaStatusChanged(remoteMediaClient.getMediaStatus());
        }
    }

    /**
     * Derives the buffering flag and spinner from the receiver player state, then refreshes
     * controls and labels. A null status closes the screen.
     */
    private void onMediaStatusChanged(MediaStatus mediaStatus) {
        if (mediaStatus != null) {
            // Player states 5 and 4 are loading and buffering.
            setBuffering(mediaStatus.getPlayerState() == 5 || mediaStatus.getPlayerState() == 4);
            this.progressBar.setVisibility(buffering ? View.VISIBLE : View.GONE);
            updateControlStates();
            refreshLabels();
        } else {
            finish();
        }
    }

    private void refreshLabels() {
        // The channel strip accepts input only while it is visible and the receiver is not
        // buffering.
        channelsView.setEnabled(channelsView.getVisibility() == View.VISIBLE && !buffering);
        // While the shared cast status is not playback or a PIN request, only the loading text is
        // shown. The device label, controls and time labels are left unchanged.
        if (!isPlaybackState()) {
            statusView.setText(LocalizedText.getResourceText(StringResources.cast_loading));
            return;
        }

        CastSession castSession = sessionManager.getCurrentCastSession();
        if (castSession == null) {
            finish();
            return;
        }

        CastDevice castDevice = castSession.getCastDevice();
        // The status line names the receiver when it has a friendly name, and is blank otherwise.
        String deviceName = castDevice == null ? null : castDevice.getFriendlyName();
        if (!TextUtils.isEmpty(deviceName)) {
            statusView.setText(LocalizedText.getFormattedResource(StringResources.cast_casting_to, KeyValue.ofSingle("receiver", deviceName)));
        } else {
            statusView.setText("");
        }

        updateControlStates();
        updateFavoritesLabel();
        updateLiveAndTimeLabels();
    }

    /**
     * Sets the restriction hint, the progress and the two tap targets on the time labels from the
     * live mode. Plain live shows which of timeshift, restart and recording are available. Instant
     * restart and timeshift show seek restrictions. Non-live modes clear the hint. NPVR fills its
     * time labels from the seek bar and the tracker's duration text.
     */
    private void updateLiveAndTimeLabels() {
        boolean instantRestart = playerState.getPlaybackType() == PlaybackType.LIVE_IR;
        boolean timeShift = playerState.getPlaybackType() == PlaybackType.LIVE_TS;

        if (playerState.isLive()) {
            if (playerState.getPlaybackType() == PlaybackType.LIVE) {
                timeshiftRestartView.setText(ChannelHelper.buildRestrictionMessage(playerState.isTimeShiftAvailable(), playerState.isInstantRestartAvailable(), playerState.isRecordingAvailable()));
            } else {
                timeshiftRestartView.setText(ChannelHelper.getSeekRestrictionMessage(playerState.isForwardAvailable(), playerState.isRewindAvailable()));
            }

            updateProgress(playerState.getLiveProgress(), instantRestart, timeShift);
        } else {
            if (playerState.isNpvr()) {
                LiveProgress liveProgress = playerState.getLiveProgress();
                currentTimeView.setText(LiveProgress.formatDuration(seekBar.getProgress()));
                endTimeView.setText(liveProgress.getDurationText());
            }

            timeshiftRestartView.setText(null);
        }

        // The restart icon and click on the current time appear only in plain playback when
        // instant restart is available. The live icon and click on the end time appear only in
        // restart or timeshift, to jump back to live.
        boolean instantRestartAvailable = !instantRestart && !timeShift && playerState.isInstantRestartAvailable();
        currentTimeView.setCompoundDrawablesRelativeWithIntrinsicBounds(instantRestartAvailable ? DrawableIds.ic_player_restart : 0, 0, 0, 0);
        currentTimeView.setOnClickListener(!instantRestartAvailable ? null : this::onRestartClicked);

        boolean liveButtonAvailable = instantRestart || timeShift;
        endTimeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, liveButtonAvailable ? DrawableIds.ic_live_button : 0, 0);
        endTimeView.setOnClickListener(!liveButtonAvailable ? null : this::onLiveButtonClicked);
    }

    /**
     * While time-shifted, the bar's max is the programme duration and its progress is held at 0,
     * the time label shows the current time, and no end time is shown. Otherwise progress and
     * secondary progress follow the live position, with the secondary bar used only in restart or
     * timeshift. In both cases, bar values are not touched while the user is dragging.
     */
    private void updateProgress(LiveProgress liveProgress, boolean instantRestart, boolean timeShift) {
        if (timeShifted) {
            if (!seeking) {
                seekBar.setMax(liveProgress.getDurationSeconds());
                seekBar.setProgress(0);
            }

            currentTimeView.setText(liveProgress.getCurrentTimeText());
            endTimeView.setText(null);
        } else {
            if (!seeking) {
                seekBar.setMax(liveProgress.getDurationSeconds());
                seekBar.setProgress(liveProgress.getProgressPosition());
                currentTimeView.setText(liveProgress.getCurrentTimeText());
                seekBar.setSecondaryProgress(instantRestart || timeShift ? liveProgress.getPlaybackPercent() : 0);
            }

            currentTimeView.setText(liveProgress.getCurrentTimeText());
            endTimeView.setText(timeShift ? null : liveProgress.getSeekableEndText());
        }
    }

    private void onRestartClicked(View v) {
        // Restart needs the channel in the local cache. Without it an error snackbar is shown,
        // with its text looked up from the stream number.
        HuaweiChannel huaweiChannel = ServiceLocator.huaweiService.channel().ott().getCachedChannelById(playerState.getChannelId());
        if (huaweiChannel != null) {
            startChannelPlayback(huaweiChannel, PlaybackType.LIVE_IR);
        } else {
            Snackbar.error(this, LocalizedText.getUserText(AppUtils.getNumberForStream(playerState)));
        }
    }

    private void onLiveButtonClicked(View v) {
        // Returns to plain live for the current channel looked up in the cache.
        startChannelPlayback(ServiceLocator.huaweiService.channel().ott().getCachedChannelById(playerState.getChannelId()), PlaybackType.LIVE);
    }

    /**
     * Sets enablement and dimming from playback state and the tracker's capability flags. It
     * returns early when it runs before bindViews has assigned the views. For VOD every control
     * follows the playback state. For live, play/pause needs timeshift or pause support, skips
     * need their own flags, and seeking needs both forward and rewind and no buffering.
     */
    private void updateControlStates() {
        if (playButton == null) {
            return;
        }

        boolean playbackState = isPlaybackState();
        if (playerState.isVod()) {
            setViewEnabledAlpha(playButton, playbackState);
            setViewEnabledAlpha(forwardView, playbackState);
            setViewEnabledAlpha(rewindView, playbackState);
            updateSeekBarState(!buffering);
        } else {
            setViewEnabledAlpha(playButton, playbackState && (playerState.isTimeShiftAvailable() || playerState.isPauseAvailable()));
            setViewEnabledAlpha(forwardView, playbackState && playerState.isForwardAvailable());
            setViewEnabledAlpha(rewindView, playbackState && playerState.isRewindAvailable());
            updateSeekBarState(!buffering && playerState.isForwardAvailable() && playerState.isRewindAvailable());
        }

        setViewEnabledAlpha(languagesView, playbackState);
    }

    /**
     * Reads the shared cast status holder rather than the media status, so it reflects what other
     * parts of the app recorded for the session.
     */
    private boolean isPlaybackState() {
        return CastStateHolder.getInstance().status == PlaybackStatus.PLAYBACK || CastStateHolder.getInstance().status == PlaybackStatus.PLAYBACK_PIN_REQUEST;
    }

    private void setViewEnabledAlpha(View view, boolean enabled) {
        view.setEnabled(enabled);
        // Disabled views are drawn at 40 % opacity.
        view.setAlpha(enabled ? 1.0f : 0.4f);
    }

    /**
     * Takes the first non-empty image URL from the metadata for both the blurred background and
     * the cover. Without images it shows the live or VOD placeholder and clears the background. If
     * images exist but all URLs are empty, both views keep their current content. The channel logo
     * is shown only for NPVR.
     */
    private void updateMetadata() {
        RemoteMediaClient remoteMediaClient = controls.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }

        MediaInfo mediaInfo = remoteMediaClient.getMediaInfo();
        if (mediaInfo == null) {
            return;
        }

        MediaMetadata metadata = mediaInfo.getMetadata();
        List<WebImage> images = metadata != null ? metadata.getImages() : null;

        if (!AppUtils.isEmptyCollection(images)) {
            String url = null;
            Iterator<WebImage> it = images.iterator();
            while (it.hasNext()) {
                String candidate = it.next().getUrl().toString();
                if (!TextUtils.isEmpty(candidate)) {
                    url = candidate;
                    break;
                }
            }

            if (url != null) {
                blurBackground(url);
                loadCover(url);
            }
        } else {
            coverView.setImageResource(playerState.isLive() ? DrawableIds.placeholder_live : DrawableIds.placeholder_vod);
            backgroundView.setImageDrawable(null);
        }

        if (playerState.getPlaybackType() == PlaybackType.NPVR) {
            channelLogoView.setVisibility(View.VISIBLE);
            ImageLoader.load(getChannelLogoUrl()).placeholder(0).into(channelLogoView);
        } else {
            channelLogoView.setVisibility(View.GONE);
        }
    }

    /**
     * Controller subclass that intercepts three actions. In plain live, play/pause does not pause
     * but starts a timeshift stream of the current channel; other modes clear timeShifted and use
     * the default toggle. Forward and rewind start their animations before the default skip runs.
     */
    private UIMediaController createControls() {
        return new UIMediaController(this) {

            @Override
            protected void onPlayPauseToggleClicked(ImageView imageView) {
                if (playerState.getPlaybackType() == PlaybackType.LIVE) {
                    HuaweiChannel huaweiChannel = ServiceLocator.huaweiService.channel().ott().getCachedChannelById(playerState.getChannelId());
                    if (huaweiChannel != null) {
                        startChannelPlayback(huaweiChannel, PlaybackType.LIVE_TS);
                        return;
                    } else {
                        Snackbar.error(CastExpandedControlsActivity.this, LocalizedText.getUserText(AppUtils.getNumberForStream(playerState)));
                        return;
                    }
                }

                timeShifted = false;
                super.onPlayPauseToggleClicked(imageView);
            }

            @Override
            protected void onForwardClicked(View view, long skipStepMs) {
                forwardView.playAnimation();
                super.onForwardClicked(view, skipStepMs);
            }

            @Override
            protected void onRewindClicked(View view, long skipStepMs) {
                rewindView.playAnimation();
                super.onRewindClicked(view, skipStepMs);
            }
        };
    }

    /**
     * Available channels are switched to plain live. When leaving instant restart or timeshift,
     * the user is asked to confirm first. Unavailable channels open the booking sheet instead.
     */
    private void onChannelSelected(HuaweiChannel huaweiChannel, boolean available) {
        if (available) {
            if (playerState.getPlaybackType() == PlaybackType.LIVE_IR) {
                onInstantRestartPrompt(huaweiChannel);
                return;
            } else if (playerState.getPlaybackType() == PlaybackType.LIVE_TS) {
                onTimeshiftPrompt(huaweiChannel);
                return;
            } else {
                startChannelPlayback(huaweiChannel, PlaybackType.LIVE);
                return;
            }
        }

        showBookingDialog(huaweiChannel);
    }

    /**
     * Only the confirm action is handled; dismissing leaves playback unchanged.
     */
    private void onInstantRestartPrompt(final HuaweiChannel huaweiChannel) {
        DialogUtils.showYesNoSheet(this, LocalizedText.getResourceText(StringResources.player_alert_exit_instantrestart_title), LocalizedText.getResourceText(StringResources.player_alert_exit_instantrestart), view -> {
            onInstantRestartConfirmed(huaweiChannel, view);
        }, null);
    }

    private void onInstantRestartConfirmed(HuaweiChannel huaweiChannel, View view) {
        startChannelPlayback(huaweiChannel, PlaybackType.LIVE);
    }

    private void onTimeshiftPrompt(final HuaweiChannel huaweiChannel) {
        DialogUtils.showYesNoSheet(this, LocalizedText.getResourceText(StringResources.player_alert_exit_timeshift_title), LocalizedText.getResourceText(StringResources.player_alert_exit_timeshift), view -> {
            onTimeshiftExitConfirmed(huaweiChannel, view);
        }, null);
    }

    private void onTimeshiftExitConfirmed(HuaweiChannel huaweiChannel, View view) {
        startChannelPlayback(huaweiChannel, PlaybackType.LIVE);
    }

    /**
     * The booking state comes from checking the channel's OTT and IPTV availability before the
     * sheet is shown.
     */
    private void showBookingDialog(HuaweiChannel huaweiChannel) {
        DialogUtils.showBookingSheet(this,
                new ChannelAvailabilityChecker().loadOttAndIptvChannels(huaweiChannel.getContentId()).evaluateBooking().getBookingState(),
                this::onBookingRequested);
    }

    /**
     * If another screen's state is tracked as existing, it is told by local broadcast to show
     * booking. Otherwise package management is opened directly. This screen closes in both cases.
     */
    private void onBookingRequested(View view) {
        Intent intent = new Intent("ExpandedControlsActivity.BROADCAST");
        intent.putExtra("extra_show_booking", true);
        if (WindowInsetsManager.getInstance().getActivityState() != ActivityState.NOT_EXIST) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else {
            SimplePageActivity.start(this, NavigationAction.SETTINGS_PACKAGE_MANAGEMENT);
        }

        finish();
    }

    /**
     * Rejects channels or modes not allowed for casting with a fixed user-text key. Otherwise it
     * highlights the target tile, shows the spinner and refreshes tokens. Success continues in
     * playChannelStream on the same channel and type, and failure in onStreamStartFailed.
     */
    private void startChannelPlayback(final HuaweiChannel huaweiChannel, PlaybackType playbackType) {
        if (!CastUtils.isCastAllowed(huaweiChannel, playbackType)) {
            Snackbar.error(this, LocalizedText.getUserText("4002007"));
            return;
        }

        highlightChannel(huaweiChannel.getContentId());
        progressBar.setVisibility(View.VISIBLE);
        // Kept so onDestroy can pass it to TaskCanceller.cancelIfPossible.
        tokenRefreshTask =
            ServiceLocator.authManager.async().refreshSam3TokensForCast(
                samTokens -> playChannelStream(huaweiChannel, playbackType, samTokens),
                serviceException -> onStreamStartFailed(serviceException)
        );
    }

    /**
     * Builds a live stream for the channel, applies the remembered languages and picks custom data
     * by mode. Timeshift starts at the end time mapped from the current seek bar progress. Instant
     * restart uses the ongoing-restart data. Any other mode sends no custom data. The load starts
     * at position 0 with autoplay on.
     */
    private void playChannelStream(HuaweiChannel huaweiChannel, PlaybackType playbackType, Unit samTokens) {
        JSONObject customData;
        progressBar.setVisibility(View.GONE);
        PlayerStream playerStream = PlayerStream.forLiveChannel(huaweiChannel);
        applyLanguagePreferences(playerStream);

        if (playbackType == PlaybackType.LIVE) {
            customData = CastUtils.buildCustomData(playerStream);
        } else if (playbackType == PlaybackType.LIVE_TS) {
            customData = CastUtils.buildTimeShiftData(playerStream, playerState.getLiveProgress().getSeekEndTime(seekBar.getProgress()));
        } else {
            customData = playbackType == PlaybackType.LIVE_IR ? CastUtils.buildOngoingInstantRestartData(playerStream) : null;
        }

        castManager.loadMedia(CastUtils.buildMediaInfo(playerStream, customData), 0, true, CastUtils.buildLoadCustomData(), null);
    }

    private void onStreamStartFailed(ServiceException serviceException) {
        // Hides the spinner and shows a debug-only snackbar; the selection highlight is left as it
        // is.
        progressBar.setVisibility(View.GONE);
        Snackbar.debug(this, "Failed to start CC streaming.");
    }

    @Override
    public void onSessionEnded(CastSession castSession, int error) {
        Logger.debug("ExpandedControls", "onSessionEnded");
        // An error code of 0 is reported as a sender-side disconnect, and any other code as a
        // receiver-side one. A bookmark update is scheduled before the screen closes.
        if (error == 0) {
            CastUtils.sendPairingHit(CastHitParameters.Type.SEND_DISCONNECT);
        } else {
            CastUtils.sendPairingHit(CastHitParameters.Type.RECEIVE_DISCONNECT);
        }
        CastUtils.scheduleBookmarkUpdate();
        finish();
    }

    @Override
    public void onSessionEnding(CastSession castSession) {
        Logger.debug("ExpandedControls", "onSessionEnding");
    }

    @Override
    public void onSessionResumeFailed(CastSession castSession, int error) {
        Logger.debug("ExpandedControls", "onSessionResumeFailed");
        // A failed resume is reported as a receiver disconnect, then the screen re-reads the
        // status from the session.
        CastUtils.sendPairingHit(CastHitParameters.Type.RECEIVE_DISCONNECT);
        onSessionUpdate(castSession);
    }

    @Override
    public void onSessionResumed(CastSession castSession, boolean wasSuspended) {
        Logger.debug("ExpandedControls", "onSessionResumed");
        onSessionUpdate(castSession);
    }

    @Override
    public void onSessionResuming(CastSession castSession, String sessionId) {
        Logger.debug("ExpandedControls", "onSessionResuming");
        onSessionUpdate(castSession);
    }

    @Override
    public void onSessionStartFailed(CastSession castSession, int error) {
        Logger.debug("ExpandedControls", "onSessionStartFailed");
        CastUtils.sendPairingHit(CastHitParameters.Type.RECEIVE_DISCONNECT);
        onSessionUpdate(castSession);
    }

    @Override
    public void onSessionStarted(CastSession castSession, String sessionId) {
        Logger.debug("ExpandedControls", "onSessionStarted");
        // Reports the connect, reloads the tracker state through refreshStatus, then applies the
        // session's media status.
        CastUtils.sendPairingHit(CastHitParameters.Type.SEND_CONNECT);
        refreshStatus();
        onSessionUpdate(castSession);
    }

    @Override
    public void onSessionStarting(CastSession castSession) {
        Logger.debug("ExpandedControls", "onSessionStarting");
        onSessionUpdate(castSession);
    }

    @Override
    public void onSessionSuspended(CastSession castSession, int reason) {
        Logger.debug("ExpandedControls", "onSessionSuspended");
        onSessionUpdate(castSession);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirror image of onResume, so listeners are active only while the screen is in front.
        sessionManager.removeSessionManagerListener(this, CastSession.class);
        if (sessionManager.getCurrentCastSession() != null) {
            RemoteMediaClient remoteMediaClient = sessionManager.getCurrentCastSession().getRemoteMediaClient();
            if (remoteMediaClient != null) {
                remoteMediaClient.unregisterCallback(remoteMediaListener);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers the session and media listeners, refreshes labels, enters immersive mode
        // and reinstalls the custom message receiver.
        sessionManager.addSessionManagerListener(this, CastSession.class);
        if (sessionManager.getCurrentCastSession() != null) {
            RemoteMediaClient remoteMediaClient = sessionManager.getCurrentCastSession().getRemoteMediaClient();
            if (remoteMediaClient != null) {
                remoteMediaClient.registerCallback(remoteMediaListener);
            }
        }
        refreshLabels();
        AppUtils.setImmersiveMode(this);
        registerSessionListener();
    }

    @Override
    protected void onDestroy() {
        // Cancels a token refresh still pending from startChannelPlayback, then detaches the
        // controller and the message receiver before the superclass teardown.
        hu.sydator.commons.threading.TaskCanceller.cancelIfPossible(this.tokenRefreshTask);
        UIMediaController mediaController = this.controls;
        if (mediaController != null) {
            mediaController.setPostRemoteMediaClientListener(null);
            this.controls.dispose();
        }
        if (castMessageReceiver != null) {
            castMessageReceiver.setListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onConnectivityChanged(boolean success) {
        // Losing connectivity closes the screen. Regaining it resets the offline-mode timestamp.
        if (!success) {
            finish();
        } else {
            Settings.resetOfflineModeTimestamp();
        }
    }

    /**
     * Attached only for live playback. Android also calls it for programmatic setProgress, so the
     * time label always shows the clock time mapped from the bar, whether dragged or updated.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        currentTimeView.setText(LiveProgress.formatClockTime(playerState.getLiveProgress().getSeekEndTime(progress)));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // seeking is cleared first so the next status update refreshes the bar again. The progress
        // is then mapped to a start time and sent as the seek position.
        seeking = false;
        long seekStartTime = playerState.getLiveProgress().getSeekStartTime(seekBar.getProgress());
        MediaSeekOptions mediaSeekOptions = new MediaSeekOptions.Builder().setPosition(seekStartTime).build();
        if (controls.getRemoteMediaClient() != null) {
            Logger.debug("ExpandedControls", "Seeking to " + seekStartTime);
            controls.getRemoteMediaClient().seek(mediaSeekOptions);
            return;
        }

        Logger.debug("ExpandedControls", "Can't seek to %l, getRemoteMediaClient() is null!!!", seekStartTime);
    }

    private void setBuffering(boolean buffering) {
        this.buffering = buffering;
    }

    /**
     * Resolves the logo URL of the channel named in the media info JSON. A missing channelId key
     * is logged and yields null, as does a channel not in the cache.
     */
    public String getChannelLogoUrl() {
        String str = null;
        try {
            HuaweiChannel channelById = ServiceLocator.huaweiService.channel().ott().getCachedChannelById(playerState.getMediaInfoJson().getString("channelId"));
            if (channelById != null) {
                str = ChannelHelper.formatText(channelById.getChannelLogoUrl());
            }
        } catch (JSONException e) {
            Logger.logException(e);
            str = null;
        }

        return str;
    }

    @Override
    public void onMessage(CastMessage castMessage) {
        // Error handling runs for every message. After it, only the replace-device and PIN-request
        // statuses trigger further action.
        CastUtils.handleErrorMessage(this, castMessage);
        if (PlaybackStatus.fromString(castMessage.getStatus()) == PlaybackStatus.AUTH_REPLACE_DEVICE_NEEDED) {
            startReplaceDeviceFlow();
        } else if (PlaybackStatus.fromString(castMessage.getStatus()) == PlaybackStatus.PLAYBACK_PIN_REQUEST) {
            CastUtils.handlePinChallenge(castManager);
        }
    }


    private void blurBackground(String url) {
        // Requests an 80 × 45 dp rendition, a 16:9 thumbnail, and blurs it with radius 80 for the
        // backdrop.
        ImageLoader.load(ImageUrlBuilder.buildScaledImageUrl(url, (int) AppUtils.dpToPx(80.0f), (int) AppUtils.dpToPx(45.0f))).placeholder(0).parameter("blurRadius", 80).into(backgroundView);
    }

    private void loadCover(String url) {
        // The cover width is the fixed cover dimension on tablets and the full screen width
        // otherwise, with the height always from the cover dimension.
        ImageLoader.load(ImageUrlBuilder.buildScaledImageUrl(url, AppUtils.isTablet() ? getResources().getDimensionPixelSize(DimenResources.expanded_control_cover_width) : getResources().getDisplayMetrics().widthPixels, getResources().getDimensionPixelSize(DimenResources.expanded_control_cover_height))).placeholder(playerState.isLive() ? DrawableIds.placeholder_live : DrawableIds.placeholder_vod).into(coverView);
    }

    @Override
    public void onBackPressed() {
        // From a language sub-sheet, back rebuilds the combined sheet from the current status.
        // Otherwise an open bottom sheet gets the first chance to consume the press, before the
        // default behaviour runs.
        if (bottomSheetOpen) {
            bottomSheetOpen = false;
            showTrackSelectionSheet();
        } else if (!BottomSheet.handleBackPress(this)) {
            super.onBackPressed();
        }
    }
}
