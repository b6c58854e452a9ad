package com.welvotra.sdks.smartvoicekitui.businesslogic.tnc

import com.welvotra.sdks.smartvoicekitcommons.data.model.tnc.UserAgreementListItem
import io.reactivex.Completable
import io.reactivex.Single

/**
 * The user's terms and conditions agreements, and the deletion of the user's profile.
 */
interface TncService {
    fun getUserAgreements(): Single<List<UserAgreementListItem>>
    fun saveAgreement(tncId: String, accepted: Boolean): Completable
    fun deleteUserProfile(): Completable
}
