/*
 * Declares the Retrofit call that posts a text request within a session and returns the raw
 * response body, unparsed.
 */
package com.welvotra.sdks.smartvoicekitcore.api.conversation.text

import com.welvotra.sdks.smartvoicekitcommons.data.dto.conversation.text.TextRequestDTO
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

@JvmSuppressWildcards
interface TextConversationApi {

    /**
     * sessionId is added to the URL as a query pair, for example ?sessionId=abc.
     */
    @POST("cvi/dm/api/v1/invoke/text/json")
    fun sendText(@Body request: TextRequestDTO, @Query("sessionId") sessionId: String): Single<ResponseBody>
}
