/*
 * Fetches the skills catalog through a lazily built SkillsCatalogClient and wraps each response in
 * the CatalogSkillsInfo model.
 */
package com.welvotra.sdks.smartvoicekitui.businesslogic.skillscatalog

import android.content.Context
import com.welvotra.sdks.smartvoicekitcommons.data.model.skills.CatalogSkillsInfo
import com.welvotra.sdks.smartvoicekitcore.api.skillscatalog.SkillsCatalogClient
import io.reactivex.Single

internal class SkillsCatalogServiceImpl(
  baseUrl: String,
  context: Context
) : SkillsCatalogService
{

  override fun getCatalogSkillsInfo(acceptLanguage: String): Single<CatalogSkillsInfo> =
    skillsCatalogClient.getCatalogSkillsInfo(acceptLanguage).map { CatalogSkillsInfo(it) }

  // Built on the first getCatalogSkillsInfo call from the constructor baseUrl, then reused for
  // every later call.
  private val skillsCatalogClient by lazy {
    SkillsCatalogClient.create(
      baseUrl= baseUrl
    )
  }

}
