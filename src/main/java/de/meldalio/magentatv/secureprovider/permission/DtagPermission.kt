/*
 * Defines a permission that reports whether it is read or write level and runs a body only for an
 * approved caller, returning T? otherwise.
 */
package de.meldalio.magentatv.secureprovider.permission

import android.content.pm.Signature

interface DtagPermission {
    fun permissionLevel(): PermissionLevel
    fun <T> checkCallerPermission(callerPackage: String, callerSignature: Signature, bodyFunction: () -> T): T?

    sealed class PermissionLevel {
        object ReadLevel: PermissionLevel()
        object WriteLevel: PermissionLevel()
    }
}
