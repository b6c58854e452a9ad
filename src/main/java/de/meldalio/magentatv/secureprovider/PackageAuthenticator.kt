/*
 * Runs a body only for callers that a permission registry allows. The URI path, with slashes
 * removed, picks the registry entry for the calling package, and that entry gets the caller's
 * signature and the body. The signature strategy is fixed once from the device SDK level, and the
 * registry is injected from Koin.
 */
package de.meldalio.magentatv.secureprovider

import android.content.Context
import android.content.pm.Signature
import android.net.Uri
import android.os.Build
import de.meldalio.magentatv.secureprovider.permission.PermissionRegistry
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Authenticates a calling package by its signature.
 *
 * It depends on Koin to get the [PermissionRegistry].
 */
object PackageAuthenticator : KoinComponent {

    private val strategy = SignatureStrategy.Factory.forSdkVersion(Build.VERSION.SDK_INT)

    private val permissionRegistry: PermissionRegistry by inject()

    private fun signatureOf(context: Context, packageName: String): Signature {
        return strategy.signatureFor(context, packageName)
    }

    fun <T> runIfAuthorized(uri: Uri, context: Context, callingPackage: String, bodyFunction: () -> T?): T? {
        val key = uri.path?.replace("/", "")
        val signature = signatureOf(context, callingPackage)
        return permissionRegistry.get(key, callingPackage)?.run(callingPackage, signature, bodyFunction)
    }

    fun isSamePackage(context: Context, callingPackage: String): Boolean {
        // Compares signatures, not names, so two packages with equal signatures count as the same.
        return signatureOf(context, context.packageName) == signatureOf(context, callingPackage)
    }
}
