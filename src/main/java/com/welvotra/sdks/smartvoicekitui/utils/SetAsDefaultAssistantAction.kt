/*
 * When invoked, passes the activity's application context to DefaultAssistantHelper.setAsDefault,
 * so only that context is used.
 */
package com.welvotra.sdks.smartvoicekitui.utils

import androidx.appcompat.app.AppCompatActivity

internal class SetAsDefaultAssistantAction(
    private val activity: AppCompatActivity
) : () -> Unit {

    override fun invoke() {
        val appContext = activity.applicationContext
        DefaultAssistantHelper.setAsDefault(appContext)
    }

}
