/*
 * Declares a Retrofit call that asks the server which audio formats speech-to-text accepts, and
 * delivers them as one parsed Single.
 */
package com.welvotra.sdks.smartvoicekitcore.api.conversation.audio.request

import com.welvotra.sdks.smartvoicekitcommons.data.dto.conversation.audio.SpeechToTextSupportedFormatsDTO
import io.reactivex.Single
import retrofit2.http.GET

interface SpeechToTextInfoApi {
    @GET("cvi/dm/api/v1/invoke/format/stt")
    fun getSupportedAudioFormats(): Single<SpeechToTextSupportedFormatsDTO>
}
