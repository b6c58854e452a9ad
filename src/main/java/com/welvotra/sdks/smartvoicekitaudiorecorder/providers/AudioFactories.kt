/*
 * setup stores the application in the companion; playerFactory then wraps that application's
 * MediaPlayerHandler in a new AudioPlayer, while streamFactory needs no setup.
 */
package com.welvotra.sdks.smartvoicekitaudiorecorder.providers

import android.app.Application
import com.welvotra.sdks.smartvoicekitaudiorecorder.player.AudioPlayer
import com.welvotra.sdks.smartvoicekitaudiorecorder.player.StreamingAudioPlayer
import com.welvotra.sdks.smartvoicekitcommons.managers.MediaPlayerHandler

/**
 * Builds the players of spoken answers; setup gives them the application.
 */
class AudioFactories {
    companion object {
        private lateinit var application: Application

        fun setup(application: Application) {
            this.application = application
        }

        /**
         * Throws UninitializedPropertyAccessException if called before setup, since application is
         * lateinit.
         */
        fun playerFactory(): AudioPlayer = AudioPlayer(MediaPlayerHandler.getInstance(application))

        fun streamFactory(): StreamingAudioPlayer = StreamingAudioPlayer()
    }
}
