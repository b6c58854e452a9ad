/*
 * Gson-mapped tenant record whose JSON keys use m-prefixed names. TenantPocket converts to and
 * from it, and only this record carries mXConsumerUsername.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only id has a default, so every other field must be passed; name and summary are the only
 * nullable ones.
 */
data class Tenant(
    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("mName")
    var name: String?,
    @SerializedName("mSummary")
    var summary: String?,
    @SerializedName("mUrl")
    var url: String,
    @SerializedName("mApiKey")
    var apiKey: String,
    @SerializedName("mUserId")
    var userId: String,
    @SerializedName("mXConsumerUsername")
    var xConsumerUsername: String,
    @SerializedName("mTtsOsLanguage")
    var ttsOsLanguage: String,
    @SerializedName("mTtsNuanceLanguage")
    var ttsNuanceLanguage: String,
    @SerializedName("mInUse")
    var isInUse: Boolean,
)
