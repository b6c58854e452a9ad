/*
 * Loads a smartcard by id through a lazily created SmartcardsClient and converts the response to
 * the Smartcard model, so subscribers always get a success value, whether the fetch or the
 * conversion fails.
 */
package com.welvotra.sdks.smartvoicekitui.businesslogic.smartcards

import android.content.Context
import com.welvotra.sdks.smartvoicekitcommons.data.model.Smartcard
import com.welvotra.sdks.smartvoicekitcommons.logging.Logger
import com.welvotra.sdks.smartvoicekitcore.api.smartcards.SmartcardsClient
import io.reactivex.Single

internal class SmartcardsServiceImpl(
  baseUrl: String,
  context: Context
) : SmartcardsService {

  // On failure the error is logged and an empty smartcard is emitted instead
  override fun getSmartcardById(id: String): Single<Smartcard> =
    smartcardsClient.getSmartcardById(id)
      .map { Smartcard(it) }.onErrorReturn { e ->
        Logger.logError(e)
        Smartcard()
      }

  /**
   * Created on first use from the constructor baseUrl and shared by all later lookups.
   */
  private val smartcardsClient by lazy {
    SmartcardsClient.create(
      baseUrl = baseUrl
    )
  }

}
