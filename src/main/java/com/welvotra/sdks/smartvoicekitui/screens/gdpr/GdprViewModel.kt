package com.welvotra.sdks.smartvoicekitui.screens.gdpr

import androidx.lifecycle.ViewModel
import com.welvotra.sdks.smartvoicekitui.gdpr.UserAgreement

/**
 * Loads the user's agreements for the agreements screen through UserAgreement.
 */
class GdprViewModel : ViewModel() {

    fun loadAgreements(callback: UserAgreement.AgreementsCallback) = UserAgreement.fetchAgreements(callback)
}
