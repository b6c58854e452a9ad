/*
 * Reads a package's signing certificate with GET_SIGNING_CERTIFICATES; the factory uses this
 * resolver from Android P onward.
 */
package secure.access

import android.annotation.TargetApi
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build

@TargetApi(Build.VERSION_CODES.P)
class SignatureModernResolver : SignatureResolver {
    override fun resolveSignature(context: Context, packageName: String): Signature {
        val packageInfo = context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
        // With several signers, the first current signer is returned. Otherwise index 0 of the
        // rotation history is returned, which is the original certificate. A null signingInfo
        // throws.
        return if (packageInfo.signingInfo!!.hasMultipleSigners()) {
            // case: multiple signers for package
            packageInfo.signingInfo!!.apkContentsSigners[0]
        } else {
            // case: single signer for package
            packageInfo.signingInfo!!.signingCertificateHistory[0]
        }
    }
}
