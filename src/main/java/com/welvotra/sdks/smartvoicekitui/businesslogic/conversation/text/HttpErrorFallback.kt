/*
 * Turns selected HTTP failures of a text request into ordinary results. When the exception is an
 * HttpException whose status is in the list held by TextConversationServiceImpl, the error body is
 * parsed as a TextInvokeResultDTO and emitted as a success. Every other error passes through
 * unchanged.
 */
package com.welvotra.sdks.smartvoicekitui.businesslogic.conversation.text

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.welvotra.sdks.smartvoicekitcommons.data.dto.TextInvokeResultDTO
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import retrofit2.HttpException

internal class HttpErrorFallback : Function<Throwable, SingleSource<out TextInvokeResultDTO>> {

    override fun apply(t: Throwable): SingleSource<out TextInvokeResultDTO> {
        if (t is HttpException) {
            if (TextConversationServiceImpl.getRetryableStatusCodes().contains(t.code())) {
                // Reading the error body consumes it. A missing body gives null, and the parse
                // below then throws.
                val json = t.response()?.errorBody()?.string()

                // A null body or malformed JSON throws a RuntimeException, and JSON null parses to
                // a null DTO. Either way fallback is null, so the original error is kept.
                val fallback = try {
                    val jsonElement = JsonParser().parse(json)

                    Gson().fromJson(jsonElement, TextInvokeResultDTO::class.java)
                } catch (e: RuntimeException) {
                    null
                }

                if (fallback != null) return Single.just(fallback)
            }
        }

        return Single.error(t)
    }

    companion object {
        /**
         * The class has no fields, so one shared instance serves every stream.
         */
        val instance = HttpErrorFallback()
    }
}
