package com.welvotra.sdks.smartvoicekitcommons.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.core.content.ContextCompat
import com.welvotra.sdks.smartvoicekitcommons.mediaservice.sendCommand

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
 * Hands the action to the media service, which carries out its playback commands.
 */
fun Context.sendIntent(action: String) {
    sendCommand(action)
}
