/*
 * Adapts an optional Kotlin lambda into a MediaPlayer completion listener, ignoring the player it
 * receives.
 */
package com.welvotra.sdks.smartvoicekitcommons.managers

import android.media.MediaPlayer

internal class CompletionCallback(filePath: String, private val callback: (() -> Unit)?) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer?) {
        callback?.invoke()
    }
}
