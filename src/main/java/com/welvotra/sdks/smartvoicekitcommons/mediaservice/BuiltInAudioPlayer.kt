/*
 * Plays one audio URL through Android's MediaPlayer and reports its progress to an optional
 * PlaybackCallback. load creates the player lazily, resets it, sets the source and prepares it
 * asynchronously. preparedListener then starts playback and signals ready, and completion and
 * error events go to the callback. On error the player is released and cleared, so the next call
 * that runs init builds a new one. The companion gets instances through SingletonHolder over the
 * private constructor.
 */
package com.welvotra.sdks.smartvoicekitcommons.mediaservice

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.PowerManager
import android.util.Log
import com.welvotra.sdks.smartvoicekitcommons.utils.SingletonHolder

class BuiltInAudioPlayer private constructor(private val context: Context) : AudioPlayer {

  var listener: PlaybackCallback? = null
    private set
  /**
   * Null until init runs, and null again after an error. While it is null, play, seekTo and
   * setVolume do nothing.
   */
  private var player: MediaPlayer? = null

  override fun setListener(listener: PlaybackCallback?) {
    this.listener = listener
  }

  override val position: Int
    get() = player?.currentPosition ?: 0

  private val preparedListener = object : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer) {
      mp.start()
      listener?.onReady()
    }
  }

  private val completionListener = object : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer?) {
      listener?.onCompletion()
    }
  }

  private val errorListener = object : MediaPlayer.OnErrorListener {
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
      // Releases the failed player and nulls the field, so the null check in init lets it create a
      // replacement.
      with(player) {
        this?.reset()
        this?.release()
        player = null
      }
      listener?.onError(Throwable("what: $what / extra: $extra"))
      return false
    }
  }

  /**
   * Falls back to 1 rather than 0 when there is no player.
   */
  override fun getDuration(): Int = player?.duration ?: 1

  override fun init() {
    if (player != null) return
    player = MediaPlayer().apply {
      setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK)
      setAudioStreamType(AudioManager.STREAM_MUSIC)
      setOnPreparedListener(preparedListener)
      setOnCompletionListener(completionListener)
      setOnErrorListener(errorListener)
    }
  }

  override fun isPlaying(): Boolean = player?.isPlaying == true

  override fun pause() {
    // init here makes sure a player exists before pausing; play does not call it.
    init()
    player?.pause()
  }

  override fun play() {
    player?.start()
  }

  override fun seekTo(position: Int) {
    player?.seekTo(position)
  }

  override fun setVolume(volume: Float) {
    player?.setVolume(volume, volume)
  }

  override fun stop() {
    init()
    player?.stop()
  }

  override fun load(url: String) {
    init()
    try {
      val uri = Uri.parse(url)
      // Reported before preparation starts; onReady follows from preparedListener once
      // prepareAsync finishes.
      listener?.onBuffering()
      with(player) {
        // reset puts the player back in the idle state, which setDataSource requires after an
        // earlier load or playback.
        this?.reset()
        this?.setDataSource(this@BuiltInAudioPlayer.context, uri)
        this?.prepareAsync()
      }
    } catch (e: Exception) {
      listener?.onError(e)
      Log.e(BuiltInAudioPlayer::class.java.simpleName, e.message)
    }
  }

  companion object : SingletonHolder<BuiltInAudioPlayer, Context>(::BuiltInAudioPlayer)
}
