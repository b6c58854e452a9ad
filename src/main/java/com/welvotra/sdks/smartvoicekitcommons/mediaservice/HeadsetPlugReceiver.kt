/*
 * Asks playback to pause when a wired headset is unplugged or audio is about to become noisy, by
 * sending the pause action through sendIntent.
 */
package com.welvotra.sdks.smartvoicekitcommons.mediaservice

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import com.welvotra.sdks.smartvoicekitcommons.extensions.sendIntent

class HeadsetPlugReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    // Skips the sticky headset broadcast that arrives on registration, so registering alone never
    // pauses.
    if (!isInitialStickyBroadcast && intent.action == Intent.ACTION_HEADSET_PLUG) {
      val state = intent.getIntExtra("state", -1)
      // A state of 0 means unplugged. A value of 1, or -1 when the extra is missing, leaves
      // playback alone.
      if (state == 0) {
        context.sendIntent("com.simplemobiletools.musicplayer.action.PAUSE")
      }
    } else if (intent.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
      context.sendIntent("com.simplemobiletools.musicplayer.action.PAUSE")
    }
  }
}
