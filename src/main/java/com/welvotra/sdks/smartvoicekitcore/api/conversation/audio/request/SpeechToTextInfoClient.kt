/*
 * Wraps SpeechToTextInfoApi behind a private constructor, so instances come only from create;
 * getSupportedFormats returns the API's Single unchanged.
 */
package com.welvotra.sdks.smartvoicekitcore.api.conversation.audio.request

import com.welvotra.sdks.smartvoicekitcommons.data.dto.conversation.audio.SpeechToTextSupportedFormatsDTO
import com.welvotra.sdks.smartvoicekitcore.base.BaseClient
import io.reactivex.Single

/**
 * The audio formats that the speech recognition takes, and its default one.
 */
class SpeechToTextInfoClient private constructor(private val api: SpeechToTextInfoApi) {

    fun getSupportedFormats(): Single<SpeechToTextSupportedFormatsDTO> = api.getSupportedAudioFormats()

    companion object {
        // Each create call asks BaseClient.createRetrofit for a Retrofit on baseUrl and builds the
        // API from it.
        fun create(baseUrl: String) =
            SpeechToTextInfoClient(BaseClient.createRetrofit(baseUrl).create(SpeechToTextInfoApi::class.java))
    }
}
