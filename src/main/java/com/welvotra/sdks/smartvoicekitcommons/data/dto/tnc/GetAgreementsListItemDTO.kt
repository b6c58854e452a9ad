/*
 * Gson maps one agreement entry from JSON, and derived getters give the effective agreement and
 * the first text's name and description.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.tnc

import com.google.gson.annotations.SerializedName

class GetAgreementsListItemDTO {
    @field:SerializedName("userAgreement")
    var userAgreement: Boolean? = null

    @field:SerializedName("tncId")
    var tncId: String? = null

    @field:SerializedName("defaultAgreement")
    var defaultAgreement: Boolean? = null

    /**
     * The private setter keeps Kotlin callers from writing this field, while Gson still fills it
     * directly.
     */
    @field:SerializedName("lastChanged")
    var lastChanged: String? = null
        private set

    @field:SerializedName("tncTexts")
    var tncTexts: List<TncTextsDTO>? = null

    /**
     * A user choice wins over the default; for example, user null and default true gives true.
     */
    val userOrDefaultAgreement: Boolean?
        get() = if (userAgreement != null) userAgreement else if (defaultAgreement != null) defaultAgreement else null

    /**
     * Only the first text entry is read, and a null or empty list gives null.
     */
    val tncName: String?
        get() = if (!tncTexts.isNullOrEmpty()) {
            if (tncTexts!!.get(0) != null) {
                tncTexts!!.get(0).displayName
            } else {
                null
            }
        } else {
            null
        }

    val tncDescription: String?
        get() = if (!tncTexts.isNullOrEmpty()) {
            if (tncTexts!!.get(0) != null) {
                tncTexts!!.get(0).text
            } else {
                null
            }
        } else {
            null
        }
}
