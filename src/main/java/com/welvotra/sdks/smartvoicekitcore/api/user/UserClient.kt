/*
 * Wraps UserApi behind a private constructor; every method returns the API's Single or Completable
 * unchanged, and create builds the API from a Retrofit on baseUrl.
 */
package com.welvotra.sdks.smartvoicekitcore.api.user

import com.welvotra.sdks.smartvoicekitcommons.data.dto.user.UserInfoDTO
import com.welvotra.sdks.smartvoicekitcommons.data.dto.user.UserProfileDTO
import com.welvotra.sdks.smartvoicekitcommons.data.dto.user.UserProfileUpdateDTO
import com.welvotra.sdks.smartvoicekitcore.base.BaseClient
import io.reactivex.Completable
import io.reactivex.Single

/**
 * The user's account and profiles.
 */
class UserClient private constructor(private val api: UserApi) {

    /**
     * Profiles arrive grouped as a map from a string key to a list.
     */
    fun getUserProfiles(): Single<Map<String, List<UserProfileDTO>>> = api.getUserProfiles()

    /**
     * The answer is the profile as the server returns it.
     */
    fun updateUserProfile(id: String, update: UserProfileUpdateDTO): Single<UserProfileDTO> = api.updateUserProfile(id, update)

    fun deleteUser(): Completable = api.deleteUser()

    fun getUserInfo(): Single<UserInfoDTO> = api.getUserInfo()

    companion object {
        fun create(baseUrl: String) = UserClient(BaseClient.createRetrofit(baseUrl).create(UserApi::class.java))
    }
}
