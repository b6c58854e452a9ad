package com.welvotra.sdks.smartvoicekitcommons.extensions

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * Shows the text, or hides the view (keeping its room) when there is none.
 */
fun TextView.setTextOrHide(value: CharSequence?) {
    text = value
    visibility = if (value.isNullOrBlank()) View.INVISIBLE else View.VISIBLE
}

/**
 * Shows the text, or removes the view from the layout when there is none.
 */
fun TextView.setTextOrGone(value: CharSequence?) {
    text = value
    visibility = if (value.isNullOrBlank()) View.GONE else View.VISIBLE
}

/**
 * Sets the given margins, leaving the others as they are.
 */
fun View.setMargins(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        it.setMargins(left ?: it.leftMargin, top ?: it.topMargin, right ?: it.rightMargin, bottom ?: it.bottomMargin)
        layoutParams = it
    }
}

fun setMargins(view: View, left: Int, top: Int, right: Int, bottom: Int) = view.setMargins(left, top, right, bottom)

/**
 * The same margin on every side.
 */
fun ViewGroup.MarginLayoutParams.setMargins(all: Int) = setMargins(all, all, all, all)
