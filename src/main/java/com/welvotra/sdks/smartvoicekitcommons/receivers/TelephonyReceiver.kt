/*
 * Handles phone-state broadcasts by registering a CallStateListener with the TelephonyManager for
 * call-state events, but only when the action matches and READ_PHONE_STATE is granted.
 */
package com.welvotra.sdks.smartvoicekitcommons.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

import com.welvotra.sdks.smartvoicekitcommons.permissions.new_.Permission
import com.welvotra.sdks.smartvoicekitcommons.permissions.new_.hasPermission

internal class TelephonyReceiver : BroadcastReceiver() {

    private var callStateListener: CallStateListener? = null

    override fun onReceive(context: Context, intent: Intent) {

        // The listener is created before the action check, so any broadcast builds it, and later
        // calls on the same receiver reuse this one instance.
        if (callStateListener == null) {
            callStateListener = CallStateListener()
        }

        if (intent.action != TelephonyManager.ACTION_PHONE_STATE_CHANGED) {
            return
        }

        if (!context.hasPermission(Permission.READ_PHONE_STATE)) {
            return
        }

        (context.getSystemService(
            Context.TELEPHONY_SERVICE
        ) as TelephonyManager)
            .listen(
                callStateListener, PhoneStateListener.LISTEN_CALL_STATE
            )
    }
}
