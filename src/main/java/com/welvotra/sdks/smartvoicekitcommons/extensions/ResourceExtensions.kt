package com.welvotra.sdks.smartvoicekitcommons.extensions

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.core.content.ContextCompat
import kotlin.math.roundToInt

/**
 * Density-independent pixels to pixels, and back.
 */
val Int.dpToPx: Float
    get() = this * Resources.getSystem().displayMetrics.density

fun Int.dpToPx(): Int = dpToPx.roundToInt()

val Int.dp: Int
    get() = dpToPx()

fun dp(value: Int): Int = value.dpToPx()

fun Int.toDp(): Int = (this / Resources.getSystem().displayMetrics.density).roundToInt()

/**
 * The colour of a resource that is either a colour or a theme attr giving one.
 */
private fun Context.colorOf(id: Int): Int =
    if (resources.getResourceTypeName(id) == "attr") {
        val value = TypedValue()
        theme.resolveAttribute(id, value, true)
        if (value.resourceId != 0) ContextCompat.getColor(this, value.resourceId) else value.data
    } else ContextCompat.getColor(this, id)

/**
 * The drawable of a resource that is either a drawable or a theme attr giving one.
 */
private fun Context.drawableOf(id: Int): Drawable? =
    if (resources.getResourceTypeName(id) == "attr") contextDrawable(attr = id)
    else ContextCompat.getDrawable(this, id)

/**
 * A colour by resource id, or else the one that the root or attr (a colour or theme attr) gives.
 */
fun Context.resolveColor(colorRes: Int? = null, root: Int? = null, attr: Int? = null, attrId: Int? = null): Int =
    colorOf(colorRes ?: root ?: attr ?: attrId ?: throw IllegalArgumentException("no colour given"))

fun Context.resolveColour(id: Int): Int = colorOf(id)

fun Context.getColorCompat(id: Int): Int = colorOf(id)

/**
 * A drawable by resource id, or else the one that the attr or root (a drawable or theme attr) gives.
 */
fun Context.resolveDrawable(drawableRes: Int? = null, attr: Int? = null, root: Int? = null, attrId: Int? = null, fallbackDrawable: Int? = null): Drawable? =
    drawableOf(drawableRes ?: attr ?: root ?: attrId ?: fallbackDrawable ?: throw IllegalArgumentException("no drawable given"))

fun Context.getDrawableCompat(id: Int): Drawable? = drawableOf(id)

fun dimen(context: Context, id: Int): Float = context.resources.getDimension(id)

/**
 * A dimension by resource id, or the one a theme attr gives.
 */
fun Context.resolveDimension(id: Int): Float =
    if (resources.getResourceTypeName(id) == "attr") {
        val value = TypedValue()
        theme.resolveAttribute(id, value, true)
        value.getDimension(resources.displayMetrics)
    } else resources.getDimension(id)

fun Context.contextColor(variableName: Int): Int = colorOf(variableName)

/**
 * The font that the theme attr gives, or null.
 */
fun Context.resolveFont(fontAttr: Int): android.graphics.Typeface? {
    val value = TypedValue()
    if (!theme.resolveAttribute(fontAttr, value, true) || value.resourceId == 0) return null
    return androidx.core.content.res.ResourcesCompat.getFont(this, value.resourceId)
}
