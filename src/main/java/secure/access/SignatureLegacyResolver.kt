/*
 * Reads a package's first signature with GET_SIGNATURES; the factory uses this resolver below
 * Android P.
 */
package secure.access

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build

@TargetApi(Build.VERSION_CODES.O)
class SignatureLegacyResolver : SignatureResolver {
    @SuppressLint("PackageManagerGetSignatures")
    override fun resolveSignature(context: Context, packageName: String): Signature {
        // Throws NameNotFoundException for an unknown package; only index 0 is returned.
        return context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures!![0]
    }
}
