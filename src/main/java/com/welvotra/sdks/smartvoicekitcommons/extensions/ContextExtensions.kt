package com.welvotra.sdks.smartvoicekitcommons.extensions

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.core.content.ContextCompat

/**
 * A drawable by resource id, or else the drawable that the theme gives the attr; null when neither
 * resolves.
 */
fun Context.contextDrawable(drawable: Int? = null, attr: Int? = null): Drawable? {
    if (drawable != null) return ContextCompat.getDrawable(this, drawable)
    if (attr != null) {
        val value = TypedValue()
        if (theme.resolveAttribute(attr, value, true) && value.resourceId != 0) {
            return ContextCompat.getDrawable(this, value.resourceId)
        }
    }
    return null
}

/**
 * Sends the action to this app's own components only.
 */
fun Context.sendIntent(action: String) {
    sendBroadcast(Intent(action).setPackage(packageName))
}
