/*
 * Models the named secrets passed through the secure provider, each with a nullable value and an
 * expiry time. fromUri parses a URI: the host must match the provider authority, the path names
 * the object, and query parameters supply value and expiry. create maps the name to a subtype and
 * falls back to an empty object for any unknown name.
 */
package de.meldalio.magentatv.secureprovider

import android.net.Uri
import java.io.Serializable

sealed class SecureObject(val value: String?, val expiresAt: Long) : Serializable {
    companion object {
        private const val AUTHORITY = "de.meldalio.magentatv.SecureContentProvider"

        private const val PARAMETER_VALUE = "value"
        const val PARAMETER_EXPIRES_AT = "expiresAt"

        const val NAME_EMPTY_OBJECT = "empty"
        const val NAME_VOD_TOKEN = "auth.access_token"
        const val NAME_JWT_TOKEN = "auth.jwt"

        fun create(name: String?, value: String?, expiresAt: Long): SecureObject {
            return when (name) {
                NAME_VOD_TOKEN -> VodToken(value, expiresAt)
                NAME_JWT_TOKEN -> JwtToken(value, expiresAt)
                else -> EmptyObject()
            }
        }

        fun fromUri(uri: Uri?): SecureObject {
            val authority = uri?.host
            val name = uri?.path?.replace("/", "")
            val value = uri?.getQueryParameter(PARAMETER_VALUE)
            val expiresAtString = uri?.getQueryParameter(PARAMETER_EXPIRES_AT)
            val expiresAt = if (uri == null || expiresAtString == null) {
                -1L
            } else {
                // A non-numeric expiresAt makes toLong throw NumberFormatException.
                expiresAtString.toLong()
            }
            return if (authority != AUTHORITY) {
                EmptyObject()
            } else {
                create(name, value, expiresAt)
            }
        }
    }

    abstract val name: String

    fun needRefresh(nextHeartbeatTime: Long): Boolean {
        // For example, expiresAt 100 with nextHeartbeatTime 200 gives true, and an EmptyObject
        // always gives true because its value is null.
        return expiresAt < nextHeartbeatTime || value.isNullOrEmpty()
    }

    class EmptyObject : SecureObject(null, -1) {
        override val name: String = SecureObject.NAME_EMPTY_OBJECT
    }

    class VodToken(value: String? = null, expiresAt: Long = -1) : SecureObject(value, expiresAt) {
        override val name: String = NAME_VOD_TOKEN
    }

    class JwtToken(value: String? = null, expiresAt: Long = -1) : SecureObject(value, expiresAt) {
        override val name: String = NAME_JWT_TOKEN
    }
}
