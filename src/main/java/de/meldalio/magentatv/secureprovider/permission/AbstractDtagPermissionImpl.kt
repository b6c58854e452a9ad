/*
 * Grants a permission to one package whose signing certificate has a known SHA-1 fingerprint.
 * checkCallerPermission hashes the caller's signature bytes and compares both the package name and
 * the fingerprint. It runs the supplied body only when both match, and logs the compared values
 * either way.
 */
package de.meldalio.magentatv.secureprovider.permission

import android.content.pm.Signature
import android.util.Log
import de.meldalio.magentatv.secureprovider.SecureContentProvider
import java.math.BigInteger
import java.security.MessageDigest
import java.util.Locale

abstract class AbstractDtagPermissionImpl(val packageName: String, private val signature: BigInteger, val description: String): DtagPermission {

    private val tag  = SecureContentProvider::class.java.simpleName
    /**
     * All calls on this object share one MessageDigest, which is not thread-safe, so digest runs
     * inside a synchronized block.
     */
    private val sha1 = MessageDigest.getInstance("SHA1")

    // Colon-separated, upper-case hex pairs
    private fun convertToHex(i: BigInteger) =
            i.toString(16).chunked(2).joinToString(":") { String(it.toByteArray()) }.uppercase(Locale.GERMANY)

    // Runs bodyFunction only if both the caller package and its SHA-1 signature fingerprint match
    override fun <T> checkCallerPermission(callerPackage: String, callerSignature: Signature, bodyFunction: () -> T): T? {

        // Signum 1 reads the digest as an unsigned magnitude, so it can equal a fingerprint parsed
        // from hex.
        val otherSignature = BigInteger(1, synchronized(sha1) { sha1.digest(callerSignature.toByteArray()) })
        val result = if(callerPackage == packageName && otherSignature == signature) bodyFunction() else null

        Log.d(tag, "         caller package: $callerPackage")
        Log.d(tag, "     permission package: $packageName")
        Log.d(tag, "     caller fingerprint: ${convertToHex(otherSignature)}")
        Log.d(tag, " permission fingerprint: ${convertToHex(signature)}")

        return result
    }
}
