/*
 * Wraps a lazily created TncClient to read the user's agreements, record acceptance or refusal of
 * one, and delete the user profile.
 */
package com.welvotra.sdks.smartvoicekitui.businesslogic.tnc

import android.content.Context
import com.welvotra.sdks.smartvoicekitcommons.data.dto.tnc.SaveAgreementsDTO
import com.welvotra.sdks.smartvoicekitcommons.data.model.tnc.UserAgreementListItem
import com.welvotra.sdks.smartvoicekitcore.api.tnc.TncClient
import io.reactivex.Completable
import io.reactivex.Single

internal class TncServiceImpl(
  baseUrl: String,
  context: Context
) : TncService
{

  // The first map takes the agreements list out of the response, the second converts each entry
  // into a UserAgreementListItem in the same order.
  override fun getUserAgreements(): Single<List<UserAgreementListItem>> = tncClient.getUserAgreements()
    .map { it.agreements }
    .map { it.map(::UserAgreementListItem) }

  // The id and the choice travel together in one SaveAgreementsDTO.
  override fun saveAgreement(tncId: String, accepted: Boolean): Completable =
    tncClient.save(SaveAgreementsDTO(tncId,accepted))

  override fun deleteUserProfile(): Completable = tncClient.deleteUserProfile()

  private val tncClient by lazy {
    TncClient.create(
      baseUrl= baseUrl
    )
  }

}
