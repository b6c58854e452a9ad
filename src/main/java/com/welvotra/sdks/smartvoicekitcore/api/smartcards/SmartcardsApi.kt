/*
 * Fetches one card by id through Retrofit, returning the unparsed response body as an RxJava
 * Single.
 */
package com.welvotra.sdks.smartvoicekitcore.api.smartcards

import io.reactivex.Single

import okhttp3.ResponseBody

import retrofit2.http.GET
import retrofit2.http.Path

interface SmartcardsApi {
    @GET("cvi/user/api/v1/card/{id}")
    fun getSmartcardById(@Path("id") id: String): Single<ResponseBody>
}
