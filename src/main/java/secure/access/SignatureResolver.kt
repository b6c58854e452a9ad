package secure.access

import android.content.Context
import android.content.pm.Signature
import android.os.Build

/**
 * Knows how to extract the signature of an application. The resolving
 * process changed with the introduction of a new APK signature scheme
 * as part of Android P. A [SignatureResolver] encapsulates the
 * resolving of the signature depending on the current android version.
 */
interface SignatureResolver {

    /**
     * Resolve the signature of the application described
     * by the passed [packageName] using the passed [context].
     *
     * @param context the context to resolve the signature
     * @param packageName the name of the package where the signature
     * should be extracted
     */
    fun resolveSignature(context: Context, packageName: String): Signature

    /**
     * Each resolver is built lazily on first use, so a process only creates the one its SDK level
     * selects.
     */
    object SignatureResolverFactory {

        /**
         * Default lazy is synchronized, so concurrent callers get the same instance.
         */
        private val modernResolverLazy = lazy {
            SignatureModernResolver()
        }

        private val legacyResolverLazy = lazy {
            SignatureLegacyResolver()
        }

        private val modernResolver: SignatureResolver by modernResolverLazy
        private val legacyResolver: SignatureResolver by legacyResolverLazy

        /**
         * Create the [SignatureResolver] needed for the running android version.
         * The current version is specified in the passed [sdkLevel].
         *
         * @param sdkLevel the android sdk level used by the running device
         * @return the corresponding [SignatureResolver]
         */
        fun forSdkLevel(sdkLevel: Int): SignatureResolver =
            when (sdkLevel >= Build.VERSION_CODES.P) {
                // API 28 (P) and above use the signing-certificate API. Any lower value falls back
                // to GET_SIGNATURES.
                true -> {
                    modernResolver
                }

                false -> {
                    legacyResolver
                }
            }
    }
}
