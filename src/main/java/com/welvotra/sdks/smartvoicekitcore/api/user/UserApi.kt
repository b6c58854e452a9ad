/*
 * Declares the Retrofit endpoints for the current user: listing profiles, updating one profile by
 * id, deleting the user and reading user info, each as an RxJava Single or Completable that sends
 * its request when subscribed.
 */
package com.welvotra.sdks.smartvoicekitcore.api.user

import com.welvotra.sdks.smartvoicekitcommons.data.dto.user.UserInfoDTO
import com.welvotra.sdks.smartvoicekitcommons.data.dto.user.UserProfileDTO
import com.welvotra.sdks.smartvoicekitcommons.data.dto.user.UserProfileUpdateDTO

import io.reactivex.Completable
import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

internal interface UserApi {
    @GET("user/api/v1/profile")
    fun getUserProfiles(): Single<Map<String, List<UserProfileDTO>>>

    @PUT("user/api/v1/profile/{id}")
    fun updateUserProfile(
        @Path("id") id: String,
        @Body updateDto: UserProfileUpdateDTO
    ): Single<UserProfileDTO>

    /**
     * Carries no result value; success is signalled only by completion.
     */
    @DELETE("user/api/v1")
    fun deleteUser(): Completable

    @GET("user/api/v1")
    fun getUserInfo(): Single<UserInfoDTO>
}
