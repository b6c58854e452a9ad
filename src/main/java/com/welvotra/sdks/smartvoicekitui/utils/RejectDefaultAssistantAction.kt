/*
 * When invoked, stores true under the rejected-default assistant preference key, taking the
 * preferences from the activity's application context rather than the activity.
 */
package com.welvotra.sdks.smartvoicekitui.utils

import androidx.appcompat.app.AppCompatActivity
import com.welvotra.sdks.smartvoicekitcommons.utils.PreferenceStore

internal class RejectDefaultAssistantAction(
    private val activity: AppCompatActivity
) : () -> Unit {

    override fun invoke() {
        val appContext = activity.applicationContext
        PreferenceStore.put(
            PreferenceStore.getPreferences(appContext),
            "pref_assistant_user_rejected_default",
            true
        )
    }

}
