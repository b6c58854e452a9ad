package com.welvotra.sdks.smartvoicekitaudiorecorder.utils

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat

object ResourceUtils {
    fun getColor(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)
}

/**
 * Runs the action on each tap of the view.
 */
fun View.onClick(action: () -> Unit) {
    setOnClickListener { action() }
}
