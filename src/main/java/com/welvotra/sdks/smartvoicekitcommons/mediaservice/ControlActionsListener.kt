/*
 * Receives broadcasts and forwards the play-pause and finish actions by sending the same action
 * string through sendIntent. Intents with no action or any other action are ignored.
 */
package com.welvotra.sdks.smartvoicekitcommons.mediaservice

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.welvotra.sdks.smartvoicekitcommons.extensions.sendIntent

class ControlActionsListener : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    val action = intent.action ?: return
    when (intent.action) {
      "com.simplemobiletools.musicplayer.action.PLAYPAUSE" -> context.sendIntent(action)
      "com.simplemobiletools.musicplayer.action.FINISH" -> context.sendIntent(action)
    }
  }
}
