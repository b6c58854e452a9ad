package com.welvotra.sdks.smartvoicekitui.businesslogic.skillscatalog

import com.welvotra.sdks.smartvoicekitcommons.data.model.skills.CatalogSkillsInfo
import io.reactivex.Single

/**
 * The catalogue of the assistant's skills, in the given language.
 */
interface SkillsCatalogService {
    fun getCatalogSkillsInfo(acceptLanguage: String): Single<CatalogSkillsInfo>
}
