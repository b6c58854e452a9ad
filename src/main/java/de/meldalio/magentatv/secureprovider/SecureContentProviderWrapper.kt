/*
 * Stores secure objects in a private SharedPreferences file, keeping each value under the object's
 * name and its expiry under the name plus ".expiresAt". put, insert and delete write
 * asynchronously through apply, while query and get read both keys back as a one-row cursor or a
 * rebuilt object. The context is injected from Koin when this object first initializes, so Koin
 * must already be started.
 */
package de.meldalio.magentatv.secureprovider

import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import org.koin.core.KoinComponent
import org.koin.core.inject

object SecureContentProviderWrapper : KoinComponent {

    private val appContext: Context by inject()
    private val prefs: SharedPreferences = appContext.getSharedPreferences("SecureContentProvider.db", Context.MODE_PRIVATE)

    fun getKey(secureObject: SecureObject): String {
        return secureObject.name
    }

    // The expiry is stored next to the value under "<name>.expiresAt"
    fun put(secureObject: SecureObject): Uri? {
        prefs.edit()
            .putString(secureObject.name, secureObject.value)
            .putLong(secureObject.name + "." + SecureObject.PARAMETER_EXPIRES_AT, secureObject.expiresAt)
            .apply()
        // Always returns null, as no URI is built for the stored entry.
        return null
    }

    fun insert(secureObject: SecureObject): Int {
        put(secureObject)
        return 1
    }

    fun delete(secureObject: SecureObject): Int {
        prefs.edit()
            .remove(secureObject.name)
            .remove(secureObject.name + "." + SecureObject.PARAMETER_EXPIRES_AT)
            .apply()
        return 1
    }

    fun query(secureObject: SecureObject): Cursor {
        // A missing entry reads as an empty value with an expiry of -1.
        val value = prefs.getString(secureObject.name, "")
        val expiresAt: Long = prefs.getLong(secureObject.name + "." + SecureObject.PARAMETER_EXPIRES_AT, -1)
        return MatrixCursor(arrayOf(secureObject.name, SecureObject.PARAMETER_EXPIRES_AT)).apply { addRow(listOf(value, expiresAt)) }
    }

    fun get(secureObject: SecureObject): SecureObject {
        val value = prefs.getString(secureObject.name, "")
        val expiresAt: Long = prefs.getLong(secureObject.name + "." + SecureObject.PARAMETER_EXPIRES_AT, -1)
        return SecureObject.create(secureObject.name, value, expiresAt)
    }
}
