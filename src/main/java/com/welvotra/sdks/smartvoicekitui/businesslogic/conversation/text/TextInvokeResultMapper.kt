/*
 * Adapts the TextInvokeResult constructor into an RxJava Function, so a Single of
 * TextInvokeResultDTO can be mapped to the model with one reused stateless instance.
 */
package com.welvotra.sdks.smartvoicekitui.businesslogic.conversation.text

import com.welvotra.sdks.smartvoicekitcommons.data.dto.TextInvokeResultDTO
import com.welvotra.sdks.smartvoicekitcommons.data.model.TextInvokeResult
import io.reactivex.functions.Function

internal class TextInvokeResultMapper : Function<TextInvokeResultDTO, TextInvokeResult> {
    override fun apply(t: TextInvokeResultDTO): TextInvokeResult =
        TextInvokeResult(t)

    companion object {
        val instance = TextInvokeResultMapper()
    }
}
