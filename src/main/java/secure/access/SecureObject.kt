/*
 * Models typed secure values that carry an expiry. Objects are built either from a type string or
 * from a content URI whose host, path and query parameters supply the authority, type, value and
 * expiresAt. Unknown types and other authorities yield SecureObjectEmpty.
 */
package secure.access

import android.net.Uri
import java.io.Serializable

/**
 * The private constructor limits subclasses to the nested ones below.
 */
abstract class SecureObject private constructor(
    val value: String?,
    val expiresAt: Long
) : Serializable {

    companion object {

        /**
         * Example: "auth.jwt" gives SecureObjectJwt, while null or any unlisted type gives
         * SecureObjectEmpty, which drops value and expiry.
         */
        fun create(type: String?, value: String?, expiresAt: Long) = when (type) {
            "auth.jwt" -> SecureObjectJwt(value, expiresAt)
            "auth.climig" -> SecureObjectClimig(value, expiresAt)
            "auth.access_token" -> SecureObjectAccessToken(value = value, expiresAt = expiresAt)
            else -> SecureObjectEmpty()
        }

        fun fromUri(value: Uri?): SecureObject {
            val authority = value?.host
            val type = value?.path?.replace("/", "")
            val data = value?.getQueryParameter("value")
            // A missing expiresAt becomes -1, and a non-numeric one throws NumberFormatException.
            val expiresAt = value?.getQueryParameter("expiresAt")?.toLong() ?: -1L
            // Only this authority is accepted; any other host, or a null URI, gives
            // SecureObjectEmpty.
            when (authority == "de.meldalio.magentatv.SecureContentProvider") {
                true -> return create(type, data, expiresAt)
                false -> return SecureObjectEmpty()
            }
        }
    }

    abstract val type: String

    class SecureObjectEmpty : SecureObject(null, -1L) {
        override val type: String = "empty"
    }

    class SecureObjectJwt(value: String? = null, expiresAt: Long = -1L) : SecureObject(value, expiresAt) {
        override val type: String = "auth.jwt"
    }

    class SecureObjectClimig(value: String? = null, expiresAt: Long = -1L) : SecureObject(value, expiresAt) {
        override val type: String = "auth.climig"
    }

    class SecureObjectAccessToken(
        value: String?,
        expiresAt: Long
    ) : SecureObject(value, expiresAt) {
        override val type: String = "auth.access_token"
    }
}
