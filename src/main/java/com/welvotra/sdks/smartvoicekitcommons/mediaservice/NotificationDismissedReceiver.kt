/*
 * Stops MediaService when its playback notification is swiped away, since the notification's
 * delete intent targets this receiver.
 */
package com.welvotra.sdks.smartvoicekitcommons.mediaservice

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class NotificationDismissedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        context.stopService(Intent(context, MediaService::class.java))
    }
}
