/*
 * Stores SecureObject values in a private SharedPreferences file, keyed by the object's type. The
 * expiry is kept under the type plus ".expiresAt". The Context is fetched lazily from Koin, but
 * prefs reads it during object initialization, so Koin must provide a Context before this object
 * is first touched.
 */
package secure.access

import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import org.koin.core.component.KoinComponent

object SecureContentStore : KoinComponent {

    private val context: Context by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<Context>(Context::class, null, null)
    }

    private val prefs: SharedPreferences = context.getSharedPreferences("SecureContentProvider.db", Context.MODE_PRIVATE)

    fun getKey(secureObject: SecureObject): String {
        return secureObject.type
    }

    fun put(secureObject: SecureObject): Uri? {
        // apply() writes asynchronously, and the method returns null in every case.
        prefs.edit()
            .putString(secureObject.type, secureObject.value)
            .putLong(secureObject.type + ".expiresAt", secureObject.expiresAt)
            .apply()
        return null
    }

    fun insert(secureObject: SecureObject): Int {
        put(secureObject)
        // Always reports one inserted object, including for the "empty" type.
        return 1 // number of inserted objects
    }

    fun query(secureObject: SecureObject): Cursor {
        // Builds a single-row cursor whose first column is named after the type; a missing entry
        // yields "" and -1.
        val cursor = MatrixCursor(arrayOf(secureObject.type, "expiresAt"))
        cursor.addRow(
            listOf(
                prefs.getString(secureObject.type, ""),
                prefs.getLong(secureObject.type + ".expiresAt", -1L)
            )
        )
        return cursor
    }

    fun delete(secureObject: SecureObject): Int {
        prefs.edit().remove(secureObject.type).remove(secureObject.type + ".expiresAt").apply()
        // Reports one deletion whether or not the keys existed.
        return 1 // number of deleted objects
    }
}
