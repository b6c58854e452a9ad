package com.welvotra.sdks.smartvoicekitcommons.mediaservice

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.i1
import com.google.android.exoplayer2.y0
import com.google.android.exoplayer2.source.d0
import com.google.android.exoplayer2.source.l0
import com.google.android.exoplayer2.upstream.s
import com.welvotra.sdks.smartvoicekitcommons.utils.SingletonHolder

/**
 * Single shared instance through SingletonHolder; the player is built lazily by init and kept.
 */
class ExoAudioPlayer private constructor(private val context: Context) : AudioPlayer {
  var listener: PlaybackCallback? = null
    private set
  private var player: i1? = null

  override fun setListener(listener: PlaybackCallback?) {
    this.listener = listener
  }

  override val position: Int
    get() {
      return player?.p()?.toInt() ?: 0
    }

  private val playerListener = object : y0.a {
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
      // Any other state code produces no callback.
      when (playbackState) {
        3 -> listener?.onReady() // ready
        4 -> listener?.onCompletion() // ended
        2 -> listener?.onBuffering() // buffering
        else -> Unit
      }
    }

    override fun onPlayerError(error: ExoPlaybackException) {
      listener?.onError(error)
    }
  }

  override fun getDuration(): Int {
    // Reports 1, not 0, when no player exists.
    return player?.i()?.toInt() ?: 1
  }

  override fun init() {
    if (player != null) return
    player = i1.b(context).u()
    player?.l(playerListener)
  }

  override fun isPlaying(): Boolean {
    return player?.n0() == true
  }

  /**
   * pause and play create the player if needed; seekTo, setVolume and stop do nothing without one.
   */
  override fun pause() {
    init()
    player?.G0(false)
  }

  override fun play() {
    init()
    player?.G0(true)
  }

  override fun seekTo(position: Int) {
    player?.w(position.toLong())
  }

  override fun setVolume(volume: Float) {
    player?.L0(volume)
  }

  override fun stop() {
    player?.M0(true)
  }

  /**
   * Playback begins right after loading, with no separate play call.
   */
  override fun load(url: String) {
    init()
    val uri = Uri.parse(url)
    val mediaSource = MediaSourceFactory().createMediaSource(uri)
    player?.w0(mediaSource)
    player?.G0(true)
  }

  class MediaSourceFactory {
    fun createMediaSource(uri: Uri): d0 {
      val dataSourceFactory = s("svk")
      return l0
        .b(dataSourceFactory)
        .f(uri)
    }
  }

  companion object : SingletonHolder<ExoAudioPlayer, Context>(::ExoAudioPlayer)
}
