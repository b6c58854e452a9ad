package de.meldalio.entertaintv.smartphone.utils.kissauthhelper

import android.app.Application
import android.content.Context
import de.meldalio.magentatv.secureprovider.permission.PermissionProvider
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.dsl.module

/**
 * Class to start Koin from Java code.
 */
object JavaAppKoin {
    /**
     * Init method to start koin
     *
     * @param myApplication Application registered as a single in Koin
     * @param applicationContext Context registered as a single in Koin
     * @param kissPermissionProvider Provider registered as the [PermissionProvider] single
     */
    @JvmStatic
    fun init(myApplication: Application, applicationContext: Context, kissPermissionProvider: PermissionProvider) =
        startKoin {
            // The first module supplies the app singles; the second supplies the
            // PermissionProvider that PackageAuthenticator resolves through inject().
            modules(
                listOf(
                    module {
                        single<Application> { myApplication }
                        // SecureContentProviderWrapper resolves this Context when it is first
                        // touched, so init must run before that object is used.
                        single<Context> { applicationContext }
                    },
                    module {
                        single<PermissionProvider> { kissPermissionProvider }
                    }
                )
            )

            // Hook for further setup of the started Koin instance
            setupKoin(koin)
        }

    /**
     * Hook to adjust the started Koin instance; currently does nothing.
     */
    private fun setupKoin(koin: Koin) {
    }
}
