package com.welvotra.sdks.smartvoicekitcommons.mediaservice

import android.content.Context
import android.content.Intent
import com.google.gson.Gson

/**
 * The track of a media card: its texts, the address of its stream and of its image.
 */
data class Song(val title: String, val subtitle: String, val url: String, val imageUrl: String) {
    companion object {
        fun empty() = Song("", "", "", "")
    }
}

/**
 * Hands the media service an action, with the track to play or the position to seek to in
 * milliseconds.
 */
fun Context.sendCommand(action: String, song: Song? = null, progress: Int? = null) {
    val intent = Intent(this, MediaService::class.java).setAction(action)
    song?.let { intent.putExtra("song", Gson().toJson(it)) }
    progress?.let { intent.putExtra("progress", it) }
    startService(intent)
}
