/*
 * On any call state other than idle, that is ringing or off-hook, sends a pause action through the
 * held context.
 */
package com.welvotra.sdks.smartvoicekitcommons.receivers

import com.welvotra.sdks.smartvoicekitcommons.extensions.sendIntent
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import com.welvotra.sdks.smartvoicekitcommons.utils.ContextHolder

/**
 * Pauses the kit's audio while a call rings or is taken.
 */
internal class CallStateListener : PhoneStateListener() {

    override fun onCallStateChanged(state: Int, phoneNumber: String?) {
        if (state != TelephonyManager.CALL_STATE_IDLE) {
            // When no context is held, the state change is ignored.
            ContextHolder.context?.let {
                it.sendIntent("com.simplemobiletools.musicplayer.action.PAUSE")
            }
        }
    }
}
