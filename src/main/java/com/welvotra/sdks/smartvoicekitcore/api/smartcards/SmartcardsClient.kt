/*
 * Fetches one smartcard through SmartcardsApi and parses the body itself with Gson rather than
 * through a Retrofit converter.
 */
package com.welvotra.sdks.smartvoicekitcore.api.smartcards

import com.google.gson.Gson
import com.welvotra.sdks.smartvoicekitcommons.data.dto.history.SmartcardResponseDTO
import com.welvotra.sdks.smartvoicekitcore.base.BaseClient
import io.reactivex.Single

/**
 * Reads a smartcard by id, keeping its raw JSON.
 */
class SmartcardsClient private constructor(private val api: SmartcardsApi) {

    /**
     * The body is read to a string once; that same string is both parsed and stored as rawJson.
     */
    fun getSmartcardById(id: String): Single<SmartcardResponseDTO> =
        api.getSmartcardById(id).map { body ->
            val json = body.string()
            Gson().fromJson(json, SmartcardResponseDTO::class.java).apply { rawJson = json }
        }

    companion object {
        fun create(baseUrl: String) = SmartcardsClient(BaseClient.createRetrofit(baseUrl).create(SmartcardsApi::class.java))
    }
}
