/*
 * Starts global Koin injection with two modules: the Application and Context as singletons, and
 * the permission provider plus a push-settings view-model factory. Call startKoin only once,
 * before anything is injected.
 */
package app.di

import android.app.Application
import android.content.Context
import app.core.ServiceLocator
import de.meldalio.magentatv.secureprovider.permission.PermissionProvider
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.core.module.Module
import org.koin.dsl.module
import viewmodel.PushSettingsViewModel

object KoinBootstrap {

    /**
     * Null until startKoin has configured the modules.
     */
    private var koinApp: Koin? = null

    @JvmStatic
    fun startKoin(
        myApplication: Application,
        applicationContext: Context,
        thirdPartyPermissionProvider: ThirdPartyPermissionProvider
    ): KoinApplication {

        // Koin runs this block synchronously, so all modules are registered before the
        // KoinApplication is returned.
        return org.koin.core.context.startKoin {
            configureKoin(myApplication, applicationContext, thirdPartyPermissionProvider, this)
        }
    }

    private fun configureKoin(
        myApplication: Application,
        applicationContext: Context,
        thirdPartyPermissionProvider: ThirdPartyPermissionProvider,
        koinConfig: KoinApplication
    ) {
        // Declare all modules
        koinConfig.modules(
            modules = listOf(
                module { declareCoreModule(myApplication, applicationContext, this) },
                module { declarePermissionModule(thirdPartyPermissionProvider, this) }
            )
        )

        // Keep the Koin instance
        koinApp = koinConfig.koin
    }

    private fun declareCoreModule(
        myApplication: Application,
        applicationContext: Context,
        module: Module
    ) {
        // Registered under its own type, so get<Context>() resolves to applicationContext below,
        // not to this.
        module.single { myApplication }
        module.single { applicationContext }
    }

    private fun declarePermissionModule(
        thirdPartyPermissionProvider: ThirdPartyPermissionProvider,
        module: Module
    ) {
        // Bound under the PermissionProvider interface, so consumers request that type rather than
        // the concrete class.
        module.single<PermissionProvider> { thirdPartyPermissionProvider }

        module.viewModel {
            // Read on each view-model creation, not at startup, so ServiceLocator must hold these
            // services only before first use.
            val offlineModeService = ServiceLocator.offlineModeService
            val huaweiService = ServiceLocator.huaweiService
            PushSettingsViewModel(offlineModeService, huaweiService)
        }
    }
}
