/*
 * Exposes a content provider in which each data operation works on a SecureObject built from the
 * request URI. Reads through getType and query go through PermissionGuard.checkPermission with the
 * caller's package. Insert, update and delete reach SecureContentStore only when
 * PermissionGuard.isSamePackage accepts the caller. Otherwise insert returns the URI unchanged,
 * and update and delete return -1. Projection, selection, arguments, sort order and content values
 * are never read.
 */
package de.meldalio.magentatv.secureprovider

import secure.access.PermissionGuard
import secure.access.SecureContentStore
import secure.access.SecureObject
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

class SecureContentProvider : ContentProvider() {

    /**
     * The !! assertions throw when there is no context or no calling package, whereas the write
     * methods return early in that case.
     */
    override fun getType(uri: Uri): String? = PermissionGuard.checkPermission(uri, context!!, callingPackage!!) {
        SecureContentStore.getKey(SecureObject.fromUri(uri))
    }

    override fun onCreate(): Boolean = true

    override fun insert(uri: Uri, values: ContentValues?): Uri? = if(context != null && callingPackage != null) {
        if(PermissionGuard.isSamePackage(context!!, callingPackage!!)) (SecureContentStore.put(SecureObject.fromUri(uri)))
        else uri
    } else uri

    override fun query(
            uri: Uri,
            projection: Array<String>?,
            selection: String?,
            selectionArgs: Array<String>?,
            sortOrder: String?
    ): Cursor? = PermissionGuard.checkPermission(uri, context!!, callingPackage!!) {
        SecureContentStore.query(SecureObject.fromUri(uri))
    }

    override fun update(
            uri: Uri,
            values: ContentValues?,
            selection: String?,
            selectionArgs: Array<String>?
    ): Int {
        if(context == null || callingPackage == null) return -1
        if(!PermissionGuard.isSamePackage(context!!, callingPackage!!)) return -1
        return SecureContentStore.insert(SecureObject.fromUri(uri))
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        if(context == null || callingPackage == null) return -1
        if(!PermissionGuard.isSamePackage(context!!, callingPackage!!)) return -1
        return SecureContentStore.delete(SecureObject.fromUri(uri))
    }

    companion object
}
