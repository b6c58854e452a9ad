/*
 * Runs audio playback as an Android service driven by start intents, media-button events,
 * audio-focus changes and player callbacks. Each start command builds a fresh player, then
 * branches on the intent action to load a track, toggle, pause, seek or finish. Playback changes
 * go through updateActiveState, which starts or stops a one-second progress ticker, rebuilds the
 * notification and media-session state, and registers or unregisters the headset receiver. All
 * mutable state sits in the companion object State, so it is static and outlives any single
 * service instance. Play, pause, progress, error and finish events go out on EventBus.
 */
package com.welvotra.sdks.smartvoicekitcommons.mediaservice

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.KeyEvent
import android.webkit.URLUtil

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.media.app.NotificationCompat.MediaStyle
import androidx.media.session.MediaButtonReceiver

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.gson.Gson
import com.welvotra.sdks.smartvoicekitcommons.FeedDrawables
import com.welvotra.sdks.smartvoicekitcommons.SdkConfig
import com.welvotra.sdks.smartvoicekitcommons.extensions.isAtLeastOreo
import com.welvotra.sdks.smartvoicekitcommons.rx.EventBus
import com.welvotra.sdks.smartvoicekitcommons.rx.MediaEvent

/**
 * Foreground media service that orchestrates playback across Android versions.
 */
class MediaService : Service(), PlaybackCallback, AudioManager.OnAudioFocusChangeListener {

    /**
     * Returning null means no client can bind, so the service is driven only through intents
     * handled in onStartCommand.
     */
    override fun onBind(intent: Intent): Nothing? = null

    override fun onCreate() {
        super.onCreate()

        // Gives the notification a large icon before loadArtwork has produced one; because artwork
        // lives in State, this replaces whatever the previous instance left.
        artwork = BitmapFactory.decodeResource(resources, FeedDrawables.placeholder_square)

        mediaSession = MediaSessionCompat(this, "SVKMediaService").apply {
            setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS)
            // The callback sends media-button intents to dispatchMediaButton first, then lets the
            // default handling run as well.
            setCallback(object : MediaSessionCompat.Callback() {
                override fun onMediaButtonEvent(mediaButtonEvent: Intent): Boolean {
                    dispatchMediaButton(mediaButtonEvent)
                    return super.onMediaButtonEvent(mediaButtonEvent)
                }
            })
        }

        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Below Oreo audioFocusHelper stays null, and requestAudioFocus and releaseAudioFocus use
        // audioManager directly instead.
        if (isAtLeastOreo()) {
            audioFocusHelper = AudioFocusHelper(applicationContext)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the player, drops foreground and abandons audio focus before the session is
        // released; mediaSession keeps pointing at the released session until the next onCreate
        // replaces it.
        shutdownPlayer()
        mediaSession?.isActive = false
        mediaSession?.release()
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // Every start command runs initPlayer first, so the action below is handled against the
        // player it has just created.
        initPlayer()

        // A service started with startForegroundService must call startForeground soon afterwards;
        // this blank notification covers that for every action except PLAYPAUSE.
        if (isAtLeastOreo() && intent.action != "com.simplemobiletools.musicplayer.action.PLAYPAUSE") {
            startForegroundNotification()
        }

        // A null or unknown action matches no branch and goes straight to media-button handling.
        when (intent.action) {
            "com.simplemobiletools.musicplayer.action.PLAY_TRACK" -> playTrackFromIntent(intent)
            "com.simplemobiletools.musicplayer.action.PAUSE" -> pausePlayback()
            "com.simplemobiletools.musicplayer.action.PLAYPAUSE" -> togglePlayPause()
            "com.simplemobiletools.musicplayer.action.FINISH" -> finishService()
            "com.simplemobiletools.musicplayer.action.FINISH_IF_NOT_PLAYING" -> stopIfNotPlaying()
            "com.simplemobiletools.musicplayer.action.SET_PROGRESS" -> seekFromIntent(intent)
        }

        // Passes ACTION_MEDIA_BUTTON intents on to the session callback; the non-null assertion
        // relies on onCreate having run before onStartCommand.
        MediaButtonReceiver.handleIntent(mediaSession!!, intent)

        // The system will not recreate this service on its own after killing it; only a new start
        // intent brings it back.
        return Service.START_NOT_STICKY
    }

    private fun initPlayer() {
        // The notification update is posted to the main looper, so it runs after this start
        // command returns and reads the new player's state.
        updateNotification()
        player = PlayerFactory(applicationContext)
            .create(PlayerType.EXO_PLAYER)
        // Clears any pending resume left over from an earlier audio-focus loss.
        resumeOnFocusGain = false
        player?.init()
        // Registered after init so onReady, onError, onBuffering and onCompletion reach this
        // service.
        player?.setListener(this)
    }

    private fun shutdownPlayer() {
        player?.stop()
        // Nulling the player first makes State.isPlaying false, so updateActiveState and the
        // notification show the paused state.
        player = null
        updateActiveState(false)
        stopForeground(true)
        stopSelf()
        releaseAudioFocus()
    }

    private fun seekFromIntent(intent: Intent) {
        if (player != null) {
            // When the extra is absent, the default is the current position divided by 1000, so
            // 45300 becomes 45; that value goes unchanged to player.seekTo.
            val target = intent.getIntExtra("progress", State.currentPosition() / 1000)
            seekTo(target)
        }
    }

    private fun playTrackFromIntent(intent: Intent) {
        val serializedSong = intent.getStringExtra("song")
        // Gson returns null for a missing extra, and a null song differs from a non-null
        // currentSong, so it is loaded as Song.empty().
        val song = Gson().fromJson(serializedSong, Song::class.java)
        // Matching the song already held toggles play and pause instead of reloading it.
        if (song != currentSong) {
            currentSong = song
            prepareSong(song ?: Song.empty())
            mediaSession?.isActive = true
        } else {
            togglePlayPause()
        }
    }

    private fun pausePlayback() {
        player?.pause()
        updateActiveState(false)
        postEvent(MediaEvent.PauseEvent)
    }

    private fun startPlayback() {
        // Nothing plays until a song has been set through playTrackFromIntent.
        if (currentSong == null) {
            return
        }
        player?.play()
        requestAudioFocus()
        // Starts the progress ticker, marks the session active and listens for headset unplug and
        // becoming-noisy broadcasts.
        updateActiveState(true)
        postEvent(MediaEvent.PlayEvent)
    }

    private fun seekTo(position: Int) {
        player?.seekTo(position)
        // Seeking resumes playback even when the player was paused.
        startPlayback()
    }

    private fun togglePlayPause() {
        // Reads the player's own playing flag, not any state kept in this service.
        if (State.isPlaying) {
            pausePlayback()
        } else {
            startPlayback()
        }
    }

    private fun stopIfNotPlaying() {
        if (!State.isPlaying) {
            finishService()
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun startForegroundNotification() {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "music_player_channel"
        // Falls back to an empty channel name when the SDK has none configured; re-creating a
        // channel with an existing ID does not add a second one.
        val channelName = SdkConfig.AppSettings.notificationChannelName() ?: ""

        NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW).apply {
            enableLights(false)
            enableVibration(false)
            notificationManager.createNotificationChannel(this)
        }

        val builder = NotificationCompat.Builder(applicationContext, channelId).apply {
            setContentTitle("")
            setContentText("")
            setSmallIcon(FeedDrawables.ic_album)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            setPriority(NotificationCompat.PRIORITY_MAX)
            setChannelId(channelId)
            setCategory(Notification.CATEGORY_SERVICE)
        }

        // updateNotification posts with the same ID, so later updates replace this placeholder.
        startForeground(11235, builder.build())
    }

    private fun broadcastProgress(position: Int) {
        // With no player the reported duration is 1, not 0.
        val duration = player?.getDuration() ?: 1
        EventBus.post(MediaEvent.ProgressEvent(State.isPlaying, position, duration))
    }

    private fun updateActiveState(active: Boolean) {
        updateProgressTicker(active)
        updateNotification()
        mediaSession?.isActive = active
        // Registration happens on every activation; unregistering a receiver that is not
        // registered throws IllegalArgumentException, which is caught and logged below.
        if (active) {
            registerReceiver(headsetPlugReceiver, IntentFilter(Intent.ACTION_HEADSET_PLUG).apply {
                addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
            })
        } else {
            try {
                unregisterReceiver(headsetPlugReceiver)
            } catch (e: IllegalArgumentException) {
                Log.e("MediaService", e.message)
            }
        }
    }

    private fun refreshPlaybackState() {
        if (player != null) {
            // With a current song, only the artwork load runs and the return skips
            // updateActiveState; the elvis branch runs only when there is no song.
            currentSong?.apply {
                loadArtwork(this)
                return
            } ?: apply {
                artwork = null
                broadcastProgress(State.currentPosition())
            }
        }
        // Reached when there is no player or no current song.
        updateActiveState(State.isPlaying)
    }

    private fun resumeAfterFocusGain() {
        // focusState still holds the change before this gain, so gaining after a duck only
        // restores volume; after a transient loss while playing, resumeOnFocusGain is true and
        // playback restarts.
        if (focusState == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            restoreVolume()
        } else if (resumeOnFocusGain) {
            startPlayback()
        }
        // Cleared on every gain so a later gain does not resume playback a second time.
        resumeOnFocusGain = false
    }

    private fun pauseOnFocusLoss() {
        if (State.isPlaying) {
            // Remembers that this pause came from losing focus, so the next gain resumes it.
            resumeOnFocusGain = true
            pausePlayback()
        } else {
            resumeOnFocusGain = false
        }
    }

    private fun duckVolume() {
        player?.setVolume(0.3f)
        // 0.3 is 30% volume; a later gain restores it.
        resumeOnFocusGain = State.isPlaying
    }

    private fun restoreVolume() {
        player?.setVolume(1f)
    }

    private fun requestAudioFocus() {
        // On Oreo and later the request goes through AudioFocusHelper with this service as
        // listener; older versions use the stream-based AudioManager call.
        if (isAtLeastOreo()) {
            audioFocusHelper?.requestFocus(this)
        } else {
            audioManager?.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        }
    }

    private fun releaseAudioFocus() {
        if (isAtLeastOreo()) {
            audioFocusHelper?.abandonFocus()
        } else {
            audioManager?.abandonAudioFocus(this)
        }
    }

    private fun updateProgressTicker(running: Boolean) {
        if (running) {
            // The runnable posts progress and then re-posts itself every 1000 ms until the ticker
            // is stopped.
            progressHandler.post(object : Runnable {
                override fun run() {
                    broadcastProgress(State.currentPosition())
                    // Clears any other pending ticker first, so repeated calls with running true
                    // leave only one chain posting progress.
                    progressHandler.removeCallbacksAndMessages(null)
                    progressHandler.postDelayed(this, 1000)
                }
            })
        } else {
            progressHandler.removeCallbacksAndMessages(null)
        }
    }

    private fun postEvent(event: MediaEvent) {
        EventBus.post(event)
    }

    private fun finishService() {
        // Listeners get a zero position before FinishEvent; stopSelf then leads to onDestroy,
        // which shuts the player down.
        broadcastProgress(0)
        postEvent(MediaEvent.FinishEvent)
        stopSelf()
    }

    private fun dispatchMediaButton(intent: Intent) {
        if (intent.action == Intent.ACTION_MEDIA_BUTTON) {
            val keyEvent = intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
            // Only key releases count, so one press does not act twice; PAUSE toggles, so it
            // resumes when already paused, and other keys are left to the default session
            // handling.
            if (keyEvent.action == KeyEvent.ACTION_UP) {
                when (keyEvent.keyCode) {
                    KeyEvent.KEYCODE_MEDIA_PLAY -> startPlayback()
                    KeyEvent.KEYCODE_MEDIA_PAUSE -> togglePlayPause()
                }
            }
        }
    }

    private fun createActionIntent(action: String): PendingIntent {
        val intent = Intent(this, ControlActionsListener::class.java)
        intent.action = action
        // Every action shares request code 0; the intents differ by action, so each action gets
        // its own PendingIntent.
        return PendingIntent.getBroadcast(applicationContext, 0, intent, PendingIntent.FLAG_IMMUTABLE)
    }

    private fun updateNotification() {
        // Runs on the main thread and reads state when it runs, not when it was posted.
        Handler(Looper.getMainLooper()).post {
            val title = currentSong?.title ?: ""
            val artist = currentSong?.subtitle ?: ""
            val isPlaying = State.isPlaying
            val playPauseIcon = if (isPlaying) FeedDrawables.pause else FeedDrawables.play
            // Wall-clock time minus the position is when playback notionally started, so the
            // chronometer counts from the track position: at 1000000 ms with position 30000, when
            // is 970000 and it shows 0:30.
            val playbackElapsed = if (isPlaying) {
                System.currentTimeMillis() - State.currentPosition()
            } else {
                0L
            }

            // Both branches give the same ID; only Oreo and later need the channel to exist.
            val channelId = if (isAtLeastOreo()) {
                val channelName = SdkConfig.AppSettings.notificationChannelName() ?: ""
                NotificationChannel(
                    "music_player_channel",
                    channelName,
                    NotificationManager.IMPORTANCE_LOW
                ).apply {
                    enableLights(false)
                    enableVibration(false)
                    (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                        .createNotificationChannel(this)
                }
                "music_player_channel"
            } else {
                "music_player_channel"
            }

            // Swiping the notification away sends this broadcast, and
            // NotificationDismissedReceiver stops the service.
            val deleteIntent = Intent(this, NotificationDismissedReceiver::class.java).apply {
                action = "com.simplemobiletools.musicplayer.action.NOTIFICATION_DISMISSED"
            }
            val deletePendingIntent = PendingIntent.getBroadcast(
                this,
                0,
                deleteIntent,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val builder = NotificationCompat.Builder(applicationContext, channelId).apply {
                setContentTitle(title)
                setContentText(artist)
                setSmallIcon(FeedDrawables.ic_album)
                setLargeIcon(artwork)
                setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                setPriority(NotificationCompat.PRIORITY_MAX)
                setWhen(playbackElapsed)
                setShowWhen(isPlaying)
                setUsesChronometer(isPlaying)
                setOngoing(isPlaying)
                setChannelId(channelId)
                setCategory(Notification.CATEGORY_SERVICE)
                // Index 0 is the single play/pause action added below, shown in the compact view.
                setStyle(MediaStyle().setShowActionsInCompactView(0))
                setDeleteIntent(deletePendingIntent)
                addAction(
                    playPauseIcon,
                    "_pause_",
                    createActionIntent("com.simplemobiletools.musicplayer.action.PLAYPAUSE")
                )
            }

            // Every update promotes the service to foreground again with the current notification.
            startForeground(11235, builder.build())

            //To be able to swipe the notification again, make it not foreground every time playback stops
            Handler(Looper.getMainLooper()).postDelayed({
                // Re-reads the player 200 ms later rather than using the captured isPlaying; false
                // keeps the notification posted while dropping foreground.
                if (!State.isPlaying) {
                    stopForeground(false)
                }
            }, 200)

            // The session gets the same playing or paused state and position as the notification,
            // at normal speed.
            val playbackState = if (isPlaying) {
                PlaybackStateCompat.STATE_PLAYING
            } else {
                PlaybackStateCompat.STATE_PAUSED
            }

            try {
                mediaSession?.apply {
                    setPlaybackState(
                        PlaybackStateCompat.Builder()
                            .setState(playbackState, State.currentPosition().toLong(), 1f)
                            .build()
                    )
                }
            } catch (error: IllegalStateException) {
                // A failed playback state update is ignored.
            }
        }
    }

    private fun loadArtwork(song: Song?) {
        song?.let {
            val artworkUrl = it.imageUrl
            // A valid URL is fetched by Glide; anything else is treated as the name of a drawable
            // in the app package.
            if (URLUtil.isValidUrl(artworkUrl)) {
                val options = Glide.with(applicationContext)
                    .asBitmap()
                    .load(it.imageUrl)
                    .listener(object : RequestListener<Bitmap> {
                        override fun onResourceReady(
                            resource: Bitmap,
                            model: Any,
                            target: Target<Bitmap>?,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            artwork = resource
                            updateNotification()
                            // Returning false lets Glide go on with its normal handling after
                            // artwork is stored.
                            return false
                        }

                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Bitmap>,
                            isFirstResource: Boolean
                        ): Boolean {
                            // On a failed load the placeholder comes back, and the notification is
                            // rebuilt with it.
                            artwork = BitmapFactory.decodeResource(applicationContext.resources, FeedDrawables.placeholder_square)
                            updateNotification()
                            return false
                        }
                    })

                // Starts a 256 by 256 load; the returned future is not waited on, so the result
                // arrives only through the listener above.
                options.submit(256, 256)
            } else {
                // For an imageUrl of cover this looks up @drawable/cover; getIdentifier returns 0
                // when no such resource exists.
                val identifier = applicationContext.resources.getIdentifier(
                    "@drawable/$artworkUrl",
                    null,
                    applicationContext.packageName
                )
                // This branch does not refresh the notification; the next updateNotification picks
                // up the new artwork.
                artwork = if (identifier > 0) {
                    application.resources.getDrawable(identifier, null).toBitmap()
                } else {
                    application.resources.getDrawable(FeedDrawables.placeholder_square, null).toBitmap()
                }
            }
        }
    }

    private fun prepareSong(song: Song) {
        try {
            // Any exception from parsing, loading or focus is caught and logged, and currentSong
            // stays set to the song.
            streamUri = Uri.parse(song.url)
            player?.load(song.url)
            requestAudioFocus()
            refreshPlaybackState()
        } catch (e: Exception) {
            Log.e("MediaService", e.message)
        }
    }

    override fun onError(error: Throwable) {
        // Clearing the song means the same song sent again is loaded afresh instead of toggled.
        currentSong = null
        postEvent(MediaEvent.ErrorEvent)
        finishService()
    }

    override fun onReady() {
        requestAudioFocus()
        // Activation follows the player's state at the moment it reports ready.
        updateActiveState(State.isPlaying)
        postEvent(MediaEvent.PlayEvent)
        updateNotification()
    }

    override fun onBuffering() {
        postEvent(MediaEvent.SkipEvent)
    }

    override fun onCompletion() {
        // Clearing the song first makes startPlayback a no-op until a new track arrives.
        currentSong = null
        finishService()
    }

    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> resumeAfterFocusGain()
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> duckVolume()
            AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> pauseOnFocusLoss()
        }
        // Stored after handling, so the next change sees the one before it.
        focusState = focusChange
    }

    /**
     * Shared service state; playback state is read from the current player.
     */
    companion object State {
        /**
         * These fields are static; the outer service reads and writes them directly.
         */
        private var currentSong: Song? = null
        private var artwork: Bitmap? = null
        private var player: AudioPlayer? = null
        private var audioManager: AudioManager? = null
        private var audioFocusHelper: AudioFocusHelper? = null
        private var resumeOnFocusGain = false
        private var streamUri: Uri? = null
        private var mediaSession: MediaSessionCompat? = null
        private var focusState = 0
        private val headsetPlugReceiver = HeadsetPlugReceiver()
        /**
         * Binds to the looper of the thread that first touches State, which in the code shown is
         * the main thread in onCreate.
         */
        private val progressHandler = Handler()

        /**
         * False when there is no player.
         */
        val isPlaying: Boolean
            get() = player?.isPlaying() == true

        /**
         * Reports 0 when there is no player.
         */
        private fun currentPosition(): Int = player?.position ?: 0
    }
}
