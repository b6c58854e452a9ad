/*
 * Declares Retrofit GETs for the skill catalog and for the user's skills. The two catalog calls
 * pass the language as an Accept-Language header, not as a query parameter.
 */
package com.welvotra.sdks.smartvoicekitcore.api.skillscatalog

import com.welvotra.sdks.smartvoicekitcommons.data.dto.skills.CatalogSkillsCategoriesDTO
import com.welvotra.sdks.smartvoicekitcommons.data.dto.skills.CatalogSkillsInfoDTO
import com.welvotra.sdks.smartvoicekitcommons.data.dto.skills.SkillDTO
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Header

@JvmSuppressWildcards
interface SkillsCatalogApi {

    @GET("cvi/skill-catalog/api/v1/skill")
    fun getCatalogSkillsInfo(
        @Header("Accept-Language") acceptLanguage: String
    ): Single<CatalogSkillsInfoDTO>

    @GET("cvi/skill-catalog/api/v1/category")
    fun getCatalogSkillsCategories(
        @Header("Accept-Language") acceptLanguage: String
    ): Single<CatalogSkillsCategoriesDTO>

    /**
     * This call sends no Accept-Language header, and its response is parsed directly into a list
     * of SkillDTO.
     */
    @GET("cvi/skillregistry/api/v1/skill/user")
    fun getSkills(): Single<List<SkillDTO>>
}
