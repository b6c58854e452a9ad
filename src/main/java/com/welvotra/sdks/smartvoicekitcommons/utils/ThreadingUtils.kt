/*
 * Provides one lazily started background HandlerThread, plus handlers that post to it and to the
 * main looper; the first access to backgroundHandler starts the thread.
 */
package com.welvotra.sdks.smartvoicekitcommons.utils

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

private val handlerThread: HandlerThread by lazy {
    HandlerThread("SVKBackgroundThread")
        .also { it.start() }
}

fun backgroundThread(): HandlerThread = handlerThread

internal val uiHandler: Handler by lazy {
    Handler(Looper.getMainLooper())
}

internal val backgroundHandler: Handler by lazy {
    Handler(backgroundThread().looper)
}
