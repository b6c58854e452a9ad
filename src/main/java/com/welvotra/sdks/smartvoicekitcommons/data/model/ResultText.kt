/*
 * Wraps an optional result text, mapped from a ResultTextDTO.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

import com.welvotra.sdks.smartvoicekitcommons.data.dto.history.ResultTextDTO

data class ResultText(
        var text: String? = null

) {
    constructor(resultTextDTO: ResultTextDTO?) : this(
            text = resultTextDTO?.text
    )

    /**
     * Returns a new instance holding the same text.
     */
    fun copy(): ResultText{
        return ResultText(text)
    }

}
