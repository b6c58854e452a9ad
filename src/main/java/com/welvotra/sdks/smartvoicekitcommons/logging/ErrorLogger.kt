/*
 * Writes errors to the Android log at error level under one tag, with the stack trace when given a
 * throwable.
 */
package com.welvotra.sdks.smartvoicekitcommons.logging

import android.util.Log

/**
 * Logs the kit's errors.
 */
object ErrorLogger {
    private const val TAG = "SmartVoiceKit"

    fun logError(throwable: Throwable) {
        Log.e(TAG, throwable.message, throwable)
    }

    fun logMessage(message: String) {
        Log.e(TAG, message)
    }

    fun log(message: String) = logMessage(message)
}
