/*
 * Combines two Retrofit interfaces: agreements go through TncApi, profile deletion through
 * UserApi, and each method returns the API's result unchanged.
 */
package com.welvotra.sdks.smartvoicekitcore.api.tnc

import com.welvotra.sdks.smartvoicekitcommons.data.dto.tnc.GetAgreementsResponseDTO
import com.welvotra.sdks.smartvoicekitcommons.data.dto.tnc.SaveAgreementsDTO
import com.welvotra.sdks.smartvoicekitcore.api.user.UserApi
import com.welvotra.sdks.smartvoicekitcore.base.BaseClient
import io.reactivex.Completable
import io.reactivex.Single

/**
 * The user's agreements to the terms; deleting the profile deletes the user at the backend.
 */
class TncClient private constructor(private val api: TncApi, private val userApi: UserApi) {

    fun getUserAgreements(): Single<GetAgreementsResponseDTO> = api.getUserAgreements()

    fun save(request: SaveAgreementsDTO): Completable = api.saveAgreements(request)

    /**
     * The same UserApi call that UserClient.deleteUser makes.
     */
    fun deleteUserProfile(): Completable = userApi.deleteUser()

    companion object {
        fun create(baseUrl: String): TncClient {
            // One Retrofit builds both interfaces, so they share its base URL and settings.
            val retrofit = BaseClient.createRetrofit(baseUrl)
            return TncClient(retrofit.create(TncApi::class.java), retrofit.create(UserApi::class.java))
        }
    }
}
