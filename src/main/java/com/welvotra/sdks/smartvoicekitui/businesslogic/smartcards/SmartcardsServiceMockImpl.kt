/*
 * Serves smartcards without the network: a fixed JSON document held in a string is parsed with
 * Gson into a Smartcard and emitted through a Single. Parsing runs when getSmartcardById is
 * called, not at subscription, so every call builds a new Smartcard from the same data and any
 * parse error is thrown by the call itself.
 */
package com.welvotra.sdks.smartvoicekitui.businesslogic.smartcards

import android.content.Context
import com.google.gson.Gson
import com.welvotra.sdks.smartvoicekitcommons.data.model.Smartcard
import com.welvotra.sdks.smartvoicekitcore.api.smartcards.SmartcardsClient
import io.reactivex.Single

internal class SmartcardsServiceMockImpl(
  baseUrl: String,
  context: Context
) : SmartcardsService {

  private val smartcardsClient by lazy {
    SmartcardsClient.create(
      baseUrl = baseUrl
    )
  }

  private val mockSmartcardJson: String
  init {
    // The keys must match the Smartcard fields Gson maps to, because Gson ignores unknown keys and
    // leaves missing fields at their defaults without failing.
    mockSmartcardJson = "{\"id\":\"9b501aa1-b449-4652-b128-8c81aff8efa0\"," +
            "\"type\":\"GENERIC_DEFAULT\"," +
            "\"version\":1," +
            "\"created\":\"2020-02-21T15:58:10.519+01:00\"," +
            "\"device\":{\"clientId\":\"<CLIENT_ID>\",\"deviceName\":\"default-fallback\"}," +
            "\"data\":{\"layout\":\"generic\",\"typeDescription\":\" \",\"titleText\":\"Heure actuelle\",\"text\":\"15:58  \",\"subText\":\"vendredi, 21. février 2020\",\"moreText\":\"Paris, France\",\"iconUrl\":\"https:\\/\\/picture.example\\/skill-clock\\/calendar_time.png\"}" +
            "}"
  }

  // Always returns the same sample smartcard, whatever the id
  override fun getSmartcardById(id: String): Single<Smartcard> =
    Single.just(Gson().fromJson(mockSmartcardJson, Smartcard::class.java))

}
