/*
 * Both calls wrap the text in a TextToSpeechRequestDTO and return the API's Single; create is the
 * only way to build a client.
 */
package com.welvotra.sdks.smartvoicekitcore.api.conversation.audio.response

import com.welvotra.sdks.smartvoicekitcommons.data.dto.conversation.audio.TextToSpeechRequestDTO
import com.welvotra.sdks.smartvoicekitcore.base.BaseClient
import io.reactivex.Single
import java.io.InputStream
import okhttp3.ResponseBody

/**
 * Speech for a text: whole (synthesize) or streamed as it is produced (synthesizeStream).
 */
class TextConversationClient private constructor(private val api: TextToSpeechApi) {

    /**
     * Maps the body to its byte stream; whoever reads that stream must close it to release the
     * body.
     */
    fun synthesize(text: String): Single<InputStream> = api.invokeTts(TextToSpeechRequestDTO(text)).map { it.byteStream() }

    fun synthesizeStream(text: String): Single<ResponseBody> = api.streamTts(TextToSpeechRequestDTO(text))

    companion object {
        fun create(baseUrl: String) =
            TextConversationClient(BaseClient.createRetrofit(baseUrl).create(TextToSpeechApi::class.java))
    }
}
