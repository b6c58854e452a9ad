package com.welvotra.sdks.smartvoicekitcommons.utils

import android.content.Context

/**
 * The application context, for the kit's parts that get none handed in.
 */
object ContextHolder {
    var context: Context? = null
        private set

    fun init(context: Context) {
        this.context = context.applicationContext
    }
}
