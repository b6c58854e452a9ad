package com.welvotra.sdks.smartvoicekitui.controllers

import android.app.Activity
import com.welvotra.sdks.smartvoicekitui.SmartVoiceKitUi

/**
 * Gives the activity that shows the kit's screens the kit's theme (skin and dark mode), so that
 * the views inflated afterwards find the kit's theme attributes, also in a host app's activity.
 */
object ConversationEntryController {

    fun attach(activity: Activity) {
        activity.theme.applyStyle(SmartVoiceKitUi.themeResId, true)
    }
}
