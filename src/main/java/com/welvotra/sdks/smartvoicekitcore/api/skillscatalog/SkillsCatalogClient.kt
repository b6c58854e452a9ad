/*
 * Wraps SkillsCatalogApi behind a private constructor; create builds it from a Retrofit on
 * baseUrl.
 */
package com.welvotra.sdks.smartvoicekitcore.api.skillscatalog

import com.welvotra.sdks.smartvoicekitcommons.data.dto.skills.CatalogSkillsInfoDTO
import com.welvotra.sdks.smartvoicekitcore.base.BaseClient
import io.reactivex.Single

/**
 * The skills catalog, in the asked language.
 */
class SkillsCatalogClient private constructor(private val api: SkillsCatalogApi) {

    /**
     * acceptLanguage is passed through unchanged; the API interface decides how it is sent.
     */
    fun getCatalogSkillsInfo(acceptLanguage: String): Single<CatalogSkillsInfoDTO> = api.getCatalogSkillsInfo(acceptLanguage)

    companion object {
        fun create(baseUrl: String) =
            SkillsCatalogClient(BaseClient.createRetrofit(baseUrl).create(SkillsCatalogApi::class.java))
    }
}
