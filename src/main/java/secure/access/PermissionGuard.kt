/*
 * Gates content-provider calls by the caller's signature. The URI path names an object type, and
 * the PermissionProvider from Koin supplies the permission for that type and caller. That
 * permission decides whether bodyFunction runs. Signatures come from the resolver the factory
 * picks once for the device SDK level.
 */
package secure.access

import android.content.Context
import android.content.pm.Signature
import android.net.Uri
import android.os.Build
import de.meldalio.magentatv.secureprovider.permission.PermissionProvider
import org.koin.core.component.KoinComponent

object PermissionGuard : KoinComponent {

    private val signatureResolver: SignatureResolver =
        SignatureResolver.SignatureResolverFactory.forSdkLevel(Build.VERSION.SDK_INT)

    /**
     * Resolved from Koin on first use, so Koin must already be started when the first check runs.
     */
    private val permissionProvider by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<PermissionProvider>(PermissionProvider::class, null, null)
    }

    private fun getSignature(context: Context, packageName: String): Signature {
        return signatureResolver.resolveSignature(context, packageName)
    }

    fun <T> checkPermission(uri: Uri, context: Context, callingPackage: String, bodyFunction: () -> T): T? {
        // All slashes are removed; for example, path "/auth.jwt" becomes "auth.jwt".
        val objectType = uri.path?.replace("/", "")
        val signature = getSignature(context, callingPackage)
        // Returns null without running bodyFunction when the URI has no path or no permission
        // exists for the type and caller.
        return permissionProvider.getPermission(objectType ?: return null, callingPackage)
            ?.checkCallerPermission(callingPackage, signature, bodyFunction)
    }

    fun isSamePackage(context: Context, callingPackage: String): Boolean {
        val providerPackage = context.packageName
        // True only when the provider package and the calling package resolve to equal signatures.
        return getSignature(context, providerPackage) == getSignature(context, callingPackage)
    }
}
