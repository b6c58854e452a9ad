/*
 * Loads the skills catalog for the current language and keeps the first successful result in
 * memory, so later loads skip the service.
 */
package com.welvotra.sdks.smartvoicekitui.providers

import android.content.Context
import com.welvotra.sdks.smartvoicekitcommons.data.model.skills.CatalogSkillInfo
import com.welvotra.sdks.smartvoicekitcommons.data.model.skills.CatalogSkillsInfo
import com.welvotra.sdks.smartvoicekitcommons.managers.LanguageProvider
import com.welvotra.sdks.smartvoicekitcommons.utils.SingletonHolder
import com.welvotra.sdks.smartvoicekitui.businesslogic.skillscatalog.SkillsCatalogService
import io.reactivex.Single
import io.reactivex.functions.Function

class SkillsCatalogManager private constructor(private val context: Context) {
    /**
     * Resolved lazily, so ServicesProvider is looked up only on the first fetch.
     */
    private val skillsCatalogService: SkillsCatalogService by lazy {
        ServicesProvider.getInstance(context).getSkillsCatalogService()
    }
    private object SkillsMapper : Function<CatalogSkillsInfo, List<CatalogSkillInfo>> {
        override fun apply(
            t: CatalogSkillsInfo
        ): List<CatalogSkillInfo> {
            // A null skills list becomes an empty one.
            return t.skills.orEmpty()
        }
    }
    /**
     * Any non-null cache, even an empty list, is reused, and the language is read only on a miss.
     */
    fun loadCatalogSkills(): Single<List<CatalogSkillInfo>> {
        val cached = catalogSkillInfo
        return if (cached != null) {
            Single.just(cached)
        } else {
            return fetchCatalogSkillsInfo(LanguageProvider.getLanguageTag(context))
        }
    }

    private var catalogSkillInfo: ArrayList<CatalogSkillInfo>? = null

    private fun fetchCatalogSkillsInfo(lang: String): Single<List<CatalogSkillInfo>> {
        // On failure the cache stays null, so the next call fetches again; on success it is
        // refilled and the caller gets a copy.
        return skillsCatalogService.getCatalogSkillsInfo(lang).map(SkillsMapper).doOnSuccess { catalogSkillsInfo ->
            catalogSkillInfo?.clear()
            if (catalogSkillInfo == null) {
                catalogSkillInfo = ArrayList()
            }

            catalogSkillsInfo?.let { catalogSkillInfo?.addAll(it) }
        }.map {
            (catalogSkillInfo ?: arrayListOf()).toList()
        }
    }

    companion object : SingletonHolder<SkillsCatalogManager, Context>(::SkillsCatalogManager)
}
