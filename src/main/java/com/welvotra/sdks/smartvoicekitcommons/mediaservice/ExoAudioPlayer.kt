/*
 * Plays an audio URL through ExoPlayer behind the same AudioPlayer calls as the MediaPlayer
 * version. init builds the player lazily and attaches one listener, which maps the ready, ended
 * and buffering states and any errors onto the PlaybackCallback. load wraps the URL in an HTTP
 * progressive source, prepares it and sets playWhenReady, so playback starts by itself once enough
 * is buffered. pause and play only switch that flag.
 */
package com.welvotra.sdks.smartvoicekitcommons.mediaservice

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.welvotra.sdks.smartvoicekitcommons.utils.SingletonHolder

class ExoAudioPlayer private constructor(private val context: Context) : AudioPlayer {
  var listener: PlaybackCallback? = null
    private set
  /**
   * Null until init runs. seekTo, setVolume and stop do nothing before a load, play or pause.
   */
  private var player: SimpleExoPlayer? = null

  override fun setListener(listener: PlaybackCallback?) {
    this.listener = listener
  }

  override val position: Int
    get() {
      // ExoPlayer gives milliseconds as a Long, which is narrowed to the Int that the interface
      // uses.
      return player?.currentPosition?.toInt() ?: 0
    }

  private val playerListener = object : Player.Listener {
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
      // States other than these three, such as idle, are not passed on.
      when (playbackState) {
        Player.STATE_READY -> listener?.onReady()
        Player.STATE_ENDED -> listener?.onCompletion()
        Player.STATE_BUFFERING -> listener?.onBuffering()
        else -> Unit
      }
    }

    override fun onPlayerError(error: PlaybackException) {
      listener?.onError(error)
    }
  }

  override fun getDuration(): Int {
    // Falls back to 1 when there is no player.
    return player?.duration?.toInt() ?: 1
  }

  override fun init() {
    if (player != null) return
    player = SimpleExoPlayer.Builder(context).build()
    player?.addListener(playerListener)
  }

  override fun isPlaying(): Boolean {
    return player?.isPlaying == true
  }

  override fun pause() {
    init()
    player?.playWhenReady = false
  }

  override fun play() {
    init()
    player?.playWhenReady = true
  }

  override fun seekTo(position: Int) {
    player?.seekTo(position.toLong())
  }

  override fun setVolume(volume: Float) {
    player?.volume = volume
  }

  override fun stop() {
    player?.stop()
  }

  override fun load(url: String) {
    init()
    val uri = Uri.parse(url)
    val mediaSource = MediaSourceFactory().createMediaSource(uri)
    player?.prepare(mediaSource)
    player?.playWhenReady = true
  }

  /**
   * Creates a new HTTP data source factory on each call, with "svk" as the user agent, and wraps
   * the URI as a progressive single-stream source.
   */
  class MediaSourceFactory {
    fun createMediaSource(uri: Uri): MediaSource {
      val dataSourceFactory = DefaultHttpDataSource.Factory().setUserAgent("svk")
      return ProgressiveMediaSource
        .Factory(dataSourceFactory)
        .createMediaSource(MediaItem.fromUri(uri))
    }
  }

  companion object : SingletonHolder<ExoAudioPlayer, Context>(::ExoAudioPlayer)
}
