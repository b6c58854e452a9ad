/*
 * Sends the request with the session id and parses the body with Gson itself, not through a
 * Retrofit converter.
 */
package com.welvotra.sdks.smartvoicekitcore.api.conversation.text

import com.google.gson.Gson
import com.welvotra.sdks.smartvoicekitcommons.data.dto.TextInvokeResultDTO
import com.welvotra.sdks.smartvoicekitcommons.data.dto.conversation.text.TextRequestDTO
import com.welvotra.sdks.smartvoicekitcore.base.BaseClient
import io.reactivex.Single

/**
 * Sends a text request and reads the answer, keeping its raw JSON in rawJson.
 */
class TextConversationClient private constructor(private val api: TextConversationApi) {

    /**
     * A null sessionId goes out as an empty string; the body is read to a string once, since a
     * response body can be read only once.
     */
    fun sendText(request: TextRequestDTO, sessionId: String?): Single<TextInvokeResultDTO> =
        api.sendText(request, sessionId.orEmpty()).map { body ->
            val json = body.string()
            Gson().fromJson(json, TextInvokeResultDTO::class.java).apply { rawJson = json }
        }

    companion object {
        fun create(baseUrl: String) =
            TextConversationClient(BaseClient.createRetrofit(baseUrl).create(TextConversationApi::class.java))
    }
}
