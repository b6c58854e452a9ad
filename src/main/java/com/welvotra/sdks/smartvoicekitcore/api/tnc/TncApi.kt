/*
 * Retrofit interface for the terms agreements: one path, read with GET and written with PUT.
 */
package com.welvotra.sdks.smartvoicekitcore.api.tnc

import com.welvotra.sdks.smartvoicekitcommons.data.dto.tnc.GetAgreementsResponseDTO
import com.welvotra.sdks.smartvoicekitcommons.data.dto.tnc.SaveAgreementsDTO
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT

/**
 * The terms the user agrees to, and the answers given.
 */
@JvmSuppressWildcards
internal interface TncApi {
    @GET("user/api/v1/tnc/agreements")
    fun getUserAgreements(): Single<GetAgreementsResponseDTO>

    /**
     * Sends SaveAgreementsDTO as the body; the Completable carries no answer body.
     */
    @PUT("user/api/v1/tnc/agreements")
    fun saveAgreements(@Body request: SaveAgreementsDTO): Completable
}
