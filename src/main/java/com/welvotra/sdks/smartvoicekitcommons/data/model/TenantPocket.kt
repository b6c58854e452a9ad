/*
 * Tenant settings that expose url and apiKey through TenantConfig and convert to and from Tenant.
 * The fields map to the same m-prefixed JSON keys as Tenant's, so field values carry across the
 * conversions unchanged, except xConsumerUsername, which has no field here.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.welvotra.sdks.smartvoicekitcommons.config.TenantConfig

@Keep
data class TenantPocket(
    var id: Int,
    @SerializedName("mApiKey")
    var apiKey: String,
    @SerializedName("mInUse")
    var inUse: Boolean,
    @SerializedName("mName")
    var name: String? = null,
    @SerializedName("mSummary")
    var summary: String? = null,
    @SerializedName("mTtsNuanceLanguage")
    var ttsNuanceLanguage: String,
    @SerializedName("mTtsOsLanguage")
    var ttsOsLanguage: String,
    @SerializedName("mUrl")
    var url: String,
    @SerializedName("mUserId")
    var userId: String
) : TenantConfig {
    override fun apiKey(): String {
        return apiKey
    }

    /**
     * Falls back to the literal Unnamed when name is null.
     */
    fun niceName(): String {
        return name ?: "Unnamed"
    }

    fun toTenant(): Tenant {
        // A fixed literal stands in for xConsumerUsername, so the Tenant -> fromTenant -> toTenant
        // path loses the original value.
        return Tenant(id, name, summary, url, apiKey, userId, "xConsumerUserName", ttsOsLanguage, ttsNuanceLanguage, inUse)
    }

    override fun url(): String {
        return url
    }

    /**
     * Uses the OS TTS language, not the Nuance one.
     */
    fun vocalisationLanguage(): String {
        return ttsOsLanguage
    }

    companion object {
        /**
         * Arguments are positional, so they must follow this class's parameter order, which
         * differs from Tenant's.
         */
        fun fromTenant(tenant: Tenant): TenantPocket {
            return TenantPocket(
                tenant.id,
                tenant.apiKey,
                tenant.isInUse,
                tenant.name,
                tenant.summary,
                tenant.ttsNuanceLanguage,
                tenant.ttsOsLanguage,
                tenant.url,
                tenant.userId
            )
        }
    }
}
