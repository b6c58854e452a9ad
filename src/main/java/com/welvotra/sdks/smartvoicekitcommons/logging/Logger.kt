/*
 * Writes debug messages and errors to the Android log under the same tag as ErrorLogger. log and
 * logError both forward to error, and ErrorLogger is reachable from here as well.
 */
package com.welvotra.sdks.smartvoicekitcommons.logging

import android.util.Log

/**
 * The kit's log, under one tag.
 */
object Logger {
    private const val TAG = "SmartVoiceKit"

    fun debug(message: Any?) {
        // Kotlin's toString on a nullable value means a null message logs as the text "null".
        Log.d(TAG, message.toString())
    }

    fun error(throwable: Throwable) {
        Log.e(TAG, throwable.message, throwable)
    }

    fun log(throwable: Throwable) = error(throwable)

    fun logError(throwable: Throwable) = error(throwable)

    fun d(throwable: Throwable, message: String?) {
        Log.d(TAG, message, throwable)
    }

    /**
     * The error log, reachable as Logger.ErrorLogger too.
     */
    val ErrorLogger = com.welvotra.sdks.smartvoicekitcommons.logging.ErrorLogger
}
