/*
 * Declares two Retrofit POSTs to the same text-to-speech endpoint with the same request body; they
 * differ only in how the audio response body is read.
 */
package com.welvotra.sdks.smartvoicekitcore.api.conversation.audio.response

import com.welvotra.sdks.smartvoicekitcommons.data.dto.conversation.audio.TextToSpeechRequestDTO
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Streaming

@JvmSuppressWildcards
interface TextToSpeechApi {

    @POST("cvi/voice/api/v1/tts")
    fun invokeTts(@Body request: TextToSpeechRequestDTO): Single<ResponseBody>

    @Streaming
    @POST("cvi/voice/api/v1/tts")
    fun streamTts(@Body request: TextToSpeechRequestDTO): Single<ResponseBody>
}
