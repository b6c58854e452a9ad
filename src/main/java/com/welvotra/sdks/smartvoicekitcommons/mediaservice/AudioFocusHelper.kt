/*
 * Requests and abandons audio focus through AudioFocusRequest, for media usage and music content.
 * requestFocus keeps the request it builds, and abandonFocus needs that same request. So
 * abandonFocus does nothing before the first requestFocus.
 */
package com.welvotra.sdks.smartvoicekitcommons.mediaservice

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import androidx.annotation.RequiresApi

/**
 * The media service's audio focus from Oreo on: full focus for music, with each change reported to
 * the listener.
 */
@RequiresApi(Build.VERSION_CODES.O)
class AudioFocusHelper(context: Context) {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var focusRequest: AudioFocusRequest? = null

    fun requestFocus(listener: AudioManager.OnAudioFocusChangeListener) {
        val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            )
            .setOnAudioFocusChangeListener(listener)
            .build()
        // A later request replaces the stored one, so abandonFocus releases only the latest
        // request.
        focusRequest = request
        // The grant-or-fail result is dropped here; callers learn of focus changes only through
        // the listener.
        audioManager.requestAudioFocus(request)
    }

    fun abandonFocus() {
        focusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
    }
}
