/*
 * Wraps an ExoPlayer in a FrameLayout that holds a surface or texture render view with a subtitle
 * overlay above it, and exposes the player as a MediaController.MediaPlayerControl. A
 * PlaybackState object keeps position, window, play-when-ready, volume, scale type and audio/text
 * choices across player lifetimes. storePlayerState copies these out of the live player, and
 * applyPlayerSettings and applyTrackSelection push them into a newly built one. initPlayer creates
 * the player once a StreamSource is set, and releasePlayer tears it down on hide, restart or a new
 * source. Listeners added through the view are kept in sets so that each new player receives them
 * again.
 */
package hu.sydator.commons.widgets.exowrapper;

import a3.w_2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.h_2;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.u0_2;
import com.google.android.exoplayer2.ui.SubtitleView;

import hu.sydator.commons.widgets.exowrapper.components.AspectAwareSurfaceView;
import hu.sydator.commons.widgets.exowrapper.components.AspectAwareTextureView;
import hu.sydator.commons.widgets.exowrapper.components.AspectDelegate;

import java.util.HashSet;
import java.util.Set;

import media.BitrateHelper;
import media.ComponentFactory;
import media.PlaybackRequest;
import media.StreamSource;

import playback.PlaybackState;
import playback.Styleable;

import q4.m_2;

import wrapper.ExoPlayerWrapper;

public class ExoPlayerView extends FrameLayout implements MediaController.MediaPlayerControl {

    protected w_2 bandwidthMeter;
    /**
     * Defaults to 30000 in the constructor and is passed to each PlaybackRequest built by
     * createPlaybackRequest.
     */
    protected long controllerTimeout;
    protected AspectDelegate aspectAwareDelegate;
    u0_2 mediaSourceFactory;
    protected ExoPlayerWrapper.ControllerListener controllerListener;
    protected boolean hideOnTimeout;
    protected StreamSource streamSource;
    /**
     * When true, initPlayer clears pendingSeekPosition after using it once; when false, the same
     * resume position is applied on every player rebuild.
     */
    protected boolean resetPosition;
    /**
     * Holds the TIME_UNSET sentinel while no resume position is pending; setResumePosition sets
     * it.
     */
    protected long pendingSeekPosition;
    /**
     * Tracks whether the SurfaceView's surface currently exists; setSurfaceOrTexture hands that
     * surface to the player only while this is true.
     */
    protected boolean surfaceReady;
    /**
     * Outlives the player: it is replaced by setStreamSource and onRestoreInstanceState, and read
     * back whenever a new player is created.
     */
    protected PlaybackState playbackState;
    /**
     * Last size reported by videoListener; both stay 0 until the first report, which keeps
     * setScaleType from computing a ratio.
     */
    protected int videoWidth;
    protected int videoHeight;
    protected View renderView; // shall be a SurfaceView, TextureView, or one of its AspectAware variant
    protected SubtitleView subtitleView;
    /**
     * Read from the epv_threadsafe attribute; when true, aspect updates and savePlayerState are
     * posted to the view's message queue instead of running on the calling thread.
     */
    protected boolean threadSafe;
    protected m_2 dataSourceFactory;
    protected ExoPlayer player;
    protected boolean enableDecoderFallback;
    /**
     * Kept apart from the player so that initPlayer can register every entry on each newly built
     * player; since these are HashSets, adding the same listener twice has no extra effect.
     */
    protected Set<Player.Listener> playerListeners = new HashSet<>();
    protected Set<b3.b_2> videoListeners = new HashSet<>();
    protected ComponentFactory componentFactory;
    /**
     * Internal listener registered on each new player ahead of the caller's listeners.
     */
    private final b3.b_2 videoListener;
    private final ExoPlayerWrapper exoPlayer;
    private final Player.Listener playerListener;

    public ExoPlayerView(Context context) {
        this(context, null);
    }

    public ExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Sets defaults and builds the three internal listeners before the edit-mode check, so they
     * exist even in a layout preview; the component factory, styled attributes and child views are
     * set up only outside edit mode.
     */
    public ExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // defaults
        bandwidthMeter = new a3.c_2();
        pendingSeekPosition = -9223372036854775807L /* C.TIME_UNSET */;
        controllerTimeout = 30000;
        playbackState = new PlaybackState();

        videoListener = new b3.b_2() {
            @Override
            public void onVideoSizeChanged(b3.b_2.a_2 eventTime, u4.w_2 videoSize) {
                // Stores the reported size, then takes the ratio as width over height; 1920x1080
                // gives 1920/1080 ≈ 1.778, and a height of 0 gives 1 so there is no division by
                // zero.
                videoWidth = videoSize.f;
                videoHeight = videoSize.g;

                float aspectRatio = videoSize.g == 0 ? 1 : videoSize.f / (float) videoSize.g;
                updateAspectRatio(aspectRatio, playbackState.getScaleType());
            }
        };

        // Adapter that exposes this view's current player, listener sets and playbackState through
        // the ExoPlayerWrapper API; its overrides record seeks, track choices and play-when-ready
        // into playbackState so they survive a player rebuild.
        exoPlayer = new ExoPlayerWrapper() {
            @Override
            public m_2 getTrackSelector() {
                // Returns the field as it stands, so it is null between releasePlayer and the next
                // initPlayer.
                return dataSourceFactory;
            }

            @Override
            public ExoPlayer getPlayer() {
                return player;
            }

            @Override
            public ExoPlayerWrapper.ControllerListener getControllerListener() {
                return controllerListener;
            }

            @Override
            public void I(Player.Listener listener) {
                // Routes registration through the view, so the listener is also kept in
                // playerListeners and re-added to later players.
                addPlayerListener(listener);
            }

            @Override
            public void u(Player.Listener listener) {
                removePlayerListener(listener);
            }

            @Override
            public void seekTo(long positionMs) {
                // Records the target after delegating, so applyPlayerSettings seeks back to it
                // when the player is recreated.
                super.seekTo(positionMs);
                playbackState.setPosition(positionMs);
            }

            @Override
            public void seekTo(int windowIndex, long positionMs) {
                super.seekTo(windowIndex, positionMs);
                playbackState.setWindowIndex(windowIndex);
                playbackState.setPosition(positionMs);
            }

            @Override
            public void selectTrack(int trackType, int trackIndex) {
                // Only types 1 and 3, the audio and text types used by applyTrackSelection, are
                // remembered; any other type is passed on without being stored.
                switch (trackType) {
                    case 1:
                        playbackState.setAudioTrack(trackIndex);
                        break;
                    case 3:
                        playbackState.setTextTrack(trackIndex);
                        break;
                }
                super.selectTrack(trackType, trackIndex);
            }

            @Override
            public void D(boolean playWhenReady) {
                super.D(playWhenReady);
                playbackState.setPlayWhenReady(playWhenReady);
            }

            @Override
            public boolean isPlaying() {
                // Asks the live player when one exists; otherwise it falls back to the wrapper's
                // i(), m() and T() checks, and the T() override below yields 0 when there is no
                // player.
                return player != null ? player.isPlaying() : i() == 3 && m() && T() == 0;
            }

            @Override
            public int T() {
                return player != null ? player.T() : 0;
            }
        };

        playerListener = new Player.Listener() {
            @Override
            public void onPlayerError(PlaybackException error) {
                // Snapshots state when playback fails so that a later restart can resume from it;
                // an exception thrown while saving is caught here and does not leave this
                // callback.
                try {
                    savePlayerState();
                } catch (Exception ignored) {

                }
            }

            @Override
            public void onTracksChanged(Tracks trackGroups) {
                // Reapplies the stored audio and text choices whenever the track list changes.
                applyTrackSelection();
            }

            @Override
            public void onCues(g4.e_2 cueGroup) {
                if (subtitleView != null) {
                    // Pushes the cue list into the overlay; cues are dropped when no subtitle view
                    // was created.
                    subtitleView.setCues(cueGroup.f);
                }
            }
        };

        // Edit-mode previews stop here and leave componentFactory, renderView and subtitleView
        // null.
        if (isInEditMode()) {
            return;
        }
        componentFactory = new ComponentFactory(context);

        // read styled attrs
        int surfaceType = 0;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, Styleable.ExoPlayerView, defStyleAttr, defStyleRes);
            threadSafe = a.getBoolean(Styleable.ExoPlayerView_epv_threadsafe, false);
            surfaceType = a.getInt(Styleable.ExoPlayerView_epv_surface_type, 0);
            a.recycle();
        }

        setKeepScreenOn(true);
        setBackgroundColor(Color.BLACK);

        // surfaceType 0, which is also the value when no attributes are given, selects an
        // AspectAwareSurfaceView; any other value selects an AspectAwareTextureView.
        if (surfaceType == 0) {
            AspectAwareSurfaceView surfaceView = new AspectAwareSurfaceView(context);
            // Keeps surfaceReady in step with the surface lifetime and, if a player exists at that
            // moment, passes the new surface to player.e or calls player.A on destruction; a
            // surface created before the player is attached later by setSurfaceOrTexture.
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    surfaceReady = true;
                    if (player != null) {
                        player.e(holder.getSurface());
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    surfaceReady = false;
                    if (player != null) {
                        player.A();
                    }
                }
            });
            renderView = surfaceView;
            aspectAwareDelegate = surfaceView.getAspectAwareDelegate();

        } else {
            // A TextureView needs no readiness flag here, because setSurfaceOrTexture passes the
            // view itself to player.Y.
            AspectAwareTextureView textureView = new AspectAwareTextureView(context);
            renderView = textureView;
            aspectAwareDelegate = textureView.getAspectAwareDelegate();
        }

        // The render view is added first so the subtitle view added next is drawn above it; both
        // fill the frame.
        addView(renderView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        subtitleView = new SubtitleView(context);
        subtitleView.e();
        subtitleView.f();
        addView(subtitleView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // actual player will be initialized in the visibility change
    }

    private void updateAspectRatio(final float aspectRatio, final int scaleType) {
        // Called from videoListener and setScaleType; with threadSafe set, the change is deferred
        // through post, otherwise it is applied on the current thread.
        if (threadSafe) {
            post(() -> applyAspectRatio(aspectRatio, scaleType));
        } else {
            applyAspectRatio(aspectRatio, scaleType);
        }
    }

    private void applyAspectRatio(float aspectRatio, int scaleType) {
        aspectAwareDelegate.setAspectRatio(aspectRatio, scaleType);
    }

    /**
     * Attaches the render view according to its type and requires a non-null player; a SurfaceView
     * is skipped until its surface is ready, and null, as passed by releasePlayer, clears both the
     * surface and the texture on the player.
     */
    private void setSurfaceOrTexture(View renderView) {
        if (renderView instanceof SurfaceView) {
            if (surfaceReady) {
                player.e(((SurfaceView) renderView).getHolder().getSurface());
            }
        } else if (renderView instanceof TextureView) {
            player.Y((TextureView) renderView);
        } else if (renderView == null) {
            player.e(null);
            player.Y(null);
        }
    }

    public ExoPlayerView addVideoListener(b3.b_2 listener) {
        // A null listener is ignored; a non-null one is stored for future players and also
        // registered on the current player if there is one. Returns this for chaining.
        if (listener != null) {
            videoListeners.add(listener);
            if (player != null) {
                player.h(listener);
            }
        }
        return this;
    }

    public ExoPlayerView addPlayerListener(Player.Listener listener) {
        if (listener != null) {
            playerListeners.add(listener);
            if (player != null) {
                player.I(listener);
            }
        }
        return this;
    }

    public PlaybackRequest createPlaybackRequest() {
        // The request receives this view and the current controllerTimeout, which is 30000 unless
        // changed by setControllerTimeout.
        return new PlaybackRequest(this)
                .setTimeout(controllerTimeout);
    }

    // wraps requests for player creation
    protected void initPlayer() {
        // no media source, no player
        if (streamSource == null) {
            return;
        }

        // A player is built only when none exists; an existing player is kept and only has its
        // render target reattached below.
        if (player == null) {

            // recreate the dataSourceFactory
            q4.a_2.b_2 selectionFactory = new q4.a_2.b_2();
            // Rebuilt on every player build, since releasePlayer sets it to null.
            dataSourceFactory = new m_2(getContext(), selectionFactory);

            // video renderer
            a3.d_2 renderersFactory = new a3.d_2(getContext());
            if (enableDecoderFallback) {
                renderersFactory.i();
            }

            // The builder gets the selection factory field, the bandwidth meter, a component from
            // componentFactory and the stream source, then the custom media source factory, or a
            // default one when none was set.
            ExoPlayer.Builder builder = new ExoPlayer.Builder(getContext(), renderersFactory)
                    .v(dataSourceFactory)
                    .t(bandwidthMeter)
                    .r(componentFactory.create())
                    .u(streamSource);

            // custom media source factory
            if (mediaSourceFactory != null) {
                builder.s(mediaSourceFactory);
            } else {
                builder.s(new h_2.b_2().a());
            }

            player = builder.i();

            // Internal listeners go on first, then every caller listener from the sets, so a
            // rebuilt player has the same listeners as the one that was released.
            player.h(videoListener);
            player.I(playerListener);

            for (Player.Listener listener : playerListeners) {
                player.I(listener);
            }
            for (b3.b_2 listener : videoListeners) {
                player.h(listener);
            }

            // ready to roll
            MediaSource mediaSource = streamSource.createMediaSource();

            // With no pending position, the source is set without a start position. Otherwise
            // playbackState is moved to that position too, so the later seek in
            // applyPlayerSettings lands on the same spot. For example, setResumePosition(60000,
            // true) starts the first player at 60000 ms and then clears the value, while false
            // makes every rebuild start at 60000 again.
            if (pendingSeekPosition == -9223372036854775807L /* C.TIME_UNSET */) {
                player.t(mediaSource);

            } else {
                if (playbackState != null) {
                    playbackState.setPosition(pendingSeekPosition);
                }
                player.setMediaSource(mediaSource, pendingSeekPosition);

                // reset the pending seek if required
                if (resetPosition) {
                    pendingSeekPosition = -9223372036854775807L /* C.TIME_UNSET */;
                }
            }

            player.o();
        }

        // Runs for both new and reused players, so a surface created after the player still gets
        // attached.
        setSurfaceOrTexture(renderView);

        // show the current cues when text is available (28: text command)
        if (subtitleView != null && player.isCommandAvailable(28)) {
            subtitleView.setCues(player.O().f);
        }
    }

    // cleans up the player
    protected void releasePlayer() {
        // Detaches the render target before pausing and releasing, then drops the player and the
        // selection factory so that the next initPlayer rebuilds both; the stream source is
        // released even when no player existed.
        if (player != null) {
            setSurfaceOrTexture(null);
            player.pause();
            player.release();
            player = null;
            // reset factories, for new source build
            this.dataSourceFactory = null;
        }
        if (streamSource != null) {
            streamSource.release();
        }
    }

    public void restart() {
        // Rebuilds the player while keeping position, volume and track choices.
        restartPlayer(true);
    }

    /**
     * State must be stored before releasePlayer, which nulls the player it is read from; with
     * false, the new player takes whatever playbackState already holds. Stored settings are
     * applied first, then tracks.
     */
    public void restartPlayer(boolean retainPlaybackState) {
        if (retainPlaybackState) {
            storePlayerState();
        }

        releasePlayer();

        // create a new player and position it
        initPlayer();
        applyPlayerSettings();
        applyTrackSelection();
    }

    // builder setup methods

    public ExoPlayerView removeVideoListener(b3.b_2 listener) {
        // Removes the listener from the set and from the live player, so later players will not
        // get it either.
        videoListeners.remove(listener);
        if (player != null) {
            player.C(listener);
        }
        return this;
    }

    public ExoPlayerView removePlayerListener(Player.Listener listener) {
        playerListeners.remove(listener);
        if (player != null) {
            player.u(listener);
        }
        return this;
    }

    public ExoPlayerView setStreamSource(StreamSource streamSource) {
        // A fresh PlaybackState tagged with the source's hashCode drops the previous position and
        // tracks, and lets onRestoreInstanceState reject saved state from another source; the new
        // source plays only after the next initPlayer.
        this.streamSource = streamSource;
        this.playbackState = new PlaybackState();
        if (this.streamSource != null) {
            this.playbackState.setSourceHash(streamSource.hashCode());
        }

        // make sure the current player is unloaded and the new source is loaded
        releasePlayer();
        return this;
    }

    public ExoPlayerView setResumePosition(long position, boolean isSurfaceUpdate) {
        // isSurfaceUpdate is stored as resetPosition: true makes the position apply to the next
        // player build only, false keeps it for every rebuild.
        pendingSeekPosition = position;
        resetPosition = isSurfaceUpdate;
        return this;
    }

    public ExoPlayerView setControllerTimeout(long timeout, boolean hide) {
        controllerTimeout = timeout;
        hideOnTimeout = hide;
        return this;
    }

    /**
     * This setter and the factory, decoder-fallback and bandwidth-meter setters below affect only
     * the next player built by initPlayer, not a running one.
     */
    public ExoPlayerView setComponentFactory(ComponentFactory componentFactory) {
        this.componentFactory = componentFactory;
        return this;
    }

    public ExoPlayerView setMediaSourceFactory(u0_2 factory) {
        this.mediaSourceFactory = factory;
        return this;
    }

    public ExoPlayerView setDecoderFallback(boolean enableFallback) {
        this.enableDecoderFallback = enableFallback;
        return this;
    }

    public ExoPlayerView setBandwidthMeter(w_2 bandwidthMeter) {
        this.bandwidthMeter = bandwidthMeter;
        return this;
    }

    public ExoPlayerView setControllerListener(ExoPlayerWrapper.ControllerListener listener) {
        this.controllerListener = listener;
        return this;
    }

    protected void applyPlayerSettings() {
        // Seeks to the stored window and position, then restores play-when-ready and passes the
        // stored volume to player.d; does nothing without a player.
        if (player != null) {
            player.seekTo(playbackState.getWindowIndex(), playbackState.getPosition());
            player.D(playbackState.getPlayWhenReady());
            player.d(playbackState.getVolume());
        }
    }

    protected void applyTrackSelection() {
        // audio (1) and text (3) track types
        exoPlayer.selectTrack(1, playbackState.getAudioTrack());
        exoPlayer.selectTrack(3, playbackState.getTextTrack());
    }

    // view lifecycle events

    @Override
    public void onRestoreInstanceState(Parcelable state) {

        // playback state hashCode match check
        PlaybackState newState = ((ExoPlayerViewSavedState) state).getState();
        // Saved state is adopted only when a source is set and its hash equals the saved source
        // hash; otherwise the current playbackState stays. The cast expects state produced by
        // onSaveInstanceState.
        if (streamSource != null && newState != null && streamSource.hashCode() == newState.getSourceHash()) {
            playbackState = newState;
        }

        super.onRestoreInstanceState(((ExoPlayerViewSavedState) state).getSuperState());

        // trigger init workflow immediately, not waiting for the surface to be recreated and notify us
        initPlayer();
        applyPlayerSettings();
        applyTrackSelection();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Refreshes playbackState from the live player before it is parcelled together with the
        // superclass state.
        savePlayerState();
        return new ExoPlayerViewSavedState(super.onSaveInstanceState(), playbackState);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (isInEditMode()) {
            return;
        }
        // A visible window builds or reuses the player and reapplies stored settings; any other
        // visibility stores state first, because releasePlayer discards the player.
        boolean becameVisible = visibility == View.VISIBLE;
        if (becameVisible) {
            initPlayer();
            applyPlayerSettings();
            applyTrackSelection();
        } else { // store state and release player
            storePlayerState();
            releasePlayer();
        }
        super.onWindowVisibilityChanged(visibility);
    }

    protected void savePlayerState() {
        // Variant of storePlayerState that defers to the message queue when threadSafe is set; the
        // error callback and onSaveInstanceState use it.
        if (threadSafe) {
            post(this::storePlayerState);
        } else {
            storePlayerState();
        }
    }

    @Override
    public void pause() {
        // The flag is recorded even without a player, so the next player starts paused through
        // applyPlayerSettings.
        playbackState.setPlayWhenReady(false);
        if (player != null) {
            player.D(false);
        }
    }

    protected void storePlayerState() {
        if (player != null) {
            // When player.b0() is true, the stored position becomes the unset sentinel rather than
            // the current position.
            if (player.b0()) {
                playbackState.setPosition(-9223372036854775807L /* C.TIME_UNSET */);
            } else {
                playbackState.setPosition(player.getCurrentPosition());
            }
            playbackState.setWindowIndex(player.Q());
            playbackState.setPlayWhenReady(player.m());
            playbackState.setVolume(player.v());

            // Track indices are read back only when dataSourceFactory and its j() result are
            // non-null; otherwise the previously stored choices are kept.
            if (dataSourceFactory != null && dataSourceFactory.j() != null) {
                playbackState.setAudioTrack(exoPlayer.getSelectedTrack(1));
                playbackState.setTextTrack(exoPlayer.getSelectedTrack(3));
            }
        }
    }

    // media controller methods

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        // False without a player, and also whenever player.S() is true.
        return player != null && !player.S();
    }

    @Override
    public boolean canSeekForward() {
        return player != null && !player.S();
    }

    @Override
    public int getAudioSessionId() {
        return player != null ? player.getAudioSessionId() : 0;
    }

    public long getBitrate() {
        return BitrateHelper.getBitrate(this);
    }

    @Override
    public int getBufferPercentage() {
        return player != null ? player.p() : 0;
    }

    public ComponentFactory getComponentFactory() {
        return componentFactory;
    }

    @Override
    public int getCurrentPosition() {
        // Falls back to the last stored position when there is no player; the long is narrowed to
        // int, so positions past Integer.MAX_VALUE ms, about 24.8 days, wrap around.
        return (int) (player != null ? player.getCurrentPosition() : playbackState.getPosition());
    }

    @Override
    public int getDuration() {
        // 0 without a player; otherwise the duration is narrowed to int.
        return player != null ? (int) player.getDuration() : 0;
    }

    public ExoPlayerWrapper getExoPlayer() {
        return exoPlayer;
    }

    public View getRenderView() {
        return renderView;
    }

    public int getScaleType() {
        return playbackState.getScaleType();
    }

    @Override
    public boolean isPlaying() {
        // Reports player.m() rather than the wrapper's isPlaying, and false without a player.
        return player != null && player.m();
    }

    @Override
    public void seekTo(int i) {
        // The position is stored first so it is kept when no player exists, and is then used for
        // the seek.
        playbackState.setPosition(i);
        if (player != null) {
            player.seekTo(playbackState.getPosition());
        }
    }

    public void setScaleType(int scaleType) {
        playbackState.setScaleType(scaleType);
        // Recomputes the ratio only once a size is known, so 1280x720 gives 1.778; before any size
        // report, only the scale type is stored.
        if (videoHeight > 0 && videoWidth > 0) {
            updateAspectRatio((float) videoWidth / (float) videoHeight, playbackState.getScaleType());
        }
    }

    @Override
    public void start() {
        // Recorded even without a player, so the next player starts playing through
        // applyPlayerSettings.
        this.playbackState.setPlayWhenReady(true);
        if (player != null) {
            player.D(true);
        }
    }

    public float getVolume() {
        return playbackState.getVolume();
    }

    public void setVolume(float volume) {
        // Clamped into 0..1, so 1.5 becomes 1 and -0.2 becomes 0, before it is stored and sent to
        // player.d.
        volume = Math.max(0, Math.min(volume, 1));
        playbackState.setVolume(volume);

        if (player != null) {
            player.d(playbackState.getVolume());
        }
    }

    public SubtitleView getSubtitleView() {
        return subtitleView;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }
}
