/*
 * Wraps AudioManager's focus API around one fixed request: transient gain for assistant speech, so
 * other audio pauses briefly rather than stopping. Callers request before listening or speaking
 * and abandon after; instances come from the companion.
 */
package com.welvotra.sdks.smartvoicekitcommons.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import com.welvotra.sdks.smartvoicekitcommons.utils.SingletonHolder

/**
 * Holds the audio focus while the kit listens or speaks, so that other audio pauses meanwhile.
 */
class AudioFocusHelper private constructor(context: Context) {

    private val audioManager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANT)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build()
        )
        .build()

    /**
     * True only when the system grants focus at once; a failed request gives false.
     */
    fun requestFocus(): Boolean =
        audioManager.requestAudioFocus(focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED

    /**
     * Passes the same request object, which the system needs to match the focus being released.
     */
    fun abandonFocus() {
        audioManager.abandonAudioFocusRequest(focusRequest)
    }

    companion object : SingletonHolder<AudioFocusHelper, Context>(::AudioFocusHelper)
}
