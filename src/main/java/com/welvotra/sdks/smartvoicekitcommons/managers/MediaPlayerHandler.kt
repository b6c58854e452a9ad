/*
 * Keeps at most one MediaPlayer at a time, releasing any previous player before a file or resource
 * starts and running the caller's callback when playback completes or stop is called. Instances
 * come only from the companion, since the constructor is private.
 */
package com.welvotra.sdks.smartvoicekitcommons.managers

import android.content.Context
import android.media.MediaPlayer
import com.welvotra.sdks.smartvoicekitcommons.utils.SingletonHolder
import java.io.IOException

class MediaPlayerHandler private constructor(private val context: Context) {
    companion object : SingletonHolder<MediaPlayerHandler, Context>(::MediaPlayerHandler)

    private var player: MediaPlayer? = null

    @Throws(IOException::class)
    fun playFile(filePath: String, callback: (() -> Unit)?) {
        // The old player is released and cleared first, so a failure below leaves no released
        // player referenced.
        player?.release()
        player = null
        val newPlayer = MediaPlayer()
        try {
            newPlayer.apply {
                setDataSource(filePath)
                setOnCompletionListener(CompletionCallback(filePath, callback))
                prepare()
                start()
            }
        } catch (e: Exception) {
            // The partly set-up player is released before rethrowing, so the caller gets the
            // exception and player stays null.
            newPlayer.release()
            throw e
        }
        // Stored only after start succeeds.
        player = newPlayer
    }

    fun playResource(resId: Int, callback: (() -> Unit)?) {
        player?.release()
        // create prepares the player itself, so start follows directly; if it returns null, the
        // apply block is skipped and nothing plays.
        player = MediaPlayer.create(context, resId)
        player?.apply {
            setOnCompletionListener {
                // The player releases itself at completion before the callback runs.
                player?.release()
                callback?.invoke()
            }
            start()
        }
    }

    fun stop(callback: (() -> Unit)?) {
        player?.release()
        // The callback runs right away, whether or not anything was playing.
        callback?.invoke()
    }
}
