package com.welvotra.sdks.smartvoicekitui.businesslogic.smartcards

import com.welvotra.sdks.smartvoicekitcommons.data.model.Smartcard
import io.reactivex.Single

/**
 * Fetches the smartcard that an answer names.
 */
interface SmartcardsService {
    fun getSmartcardById(id: String): Single<Smartcard>
}
