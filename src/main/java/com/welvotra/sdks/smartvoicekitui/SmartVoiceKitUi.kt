/*
 * Sets up the voice kit UI as a single object through chainable builder calls, then starts it with
 * initialize. Each builder method runs or forwards its factory lambda to SmartVoiceKitCore,
 * SmartVoiceKitAudioRecorderBuilder or SdkConfig.AppSettings, and returns the same object. The
 * application and the contextual menu items are held here until initialize passes them on, after
 * the core and recorder start. The theme resource is derived from the dark mode and skin settings
 * each time it is read.
 */
package com.welvotra.sdks.smartvoicekitui

import android.app.Application
import com.welvotra.sdks.smartvoicekitaudiorecorder.SmartVoiceKitAudioRecorderBuilder
import com.welvotra.sdks.smartvoicekitcommons.SdkConfig
import com.welvotra.sdks.smartvoicekitcommons.TncIdType
import com.welvotra.sdks.smartvoicekitcommons.data.model.ContextualMenuItem
import com.welvotra.sdks.smartvoicekitcommons.enums.Feature as ConsentItem
import com.welvotra.sdks.smartvoicekitcommons.enums.DarkMode
import com.welvotra.sdks.smartvoicekitcommons.enums.Skin
import com.welvotra.sdks.smartvoicekitcommons.config.AnalyticsConfig
import com.welvotra.sdks.smartvoicekitcommons.config.AuthConfig as ClientHeaderMetadataInjector
import com.welvotra.sdks.smartvoicekitcommons.protocols.UserStore as CviTokenSecureHandler
import com.welvotra.sdks.smartvoicekitcommons.protocols.ExternalAuthService
import com.welvotra.sdks.smartvoicekitcommons.protocols.NetworkClient as LoginCallback
import com.welvotra.sdks.smartvoicekitcommons.protocols.AnalyticsService as NetworkResponseInspector
import com.welvotra.sdks.smartvoicekitcommons.config.SerialNumberConfig as SvkSerialNumberInjector
import com.welvotra.sdks.smartvoicekitcommons.config.TenantConfig
import com.welvotra.sdks.smartvoicekitcommons.config.ThemeMode
import com.welvotra.sdks.smartvoicekitcore.SmartVoiceKitCore
import com.welvotra.sdks.smartvoicekitui.providers.ContextualMenuItemsProvider

object SmartVoiceKitUi {
   /**
    * Must be assigned, directly or through setApplication, before initialize reads it; an earlier
    * read throws UninitializedPropertyAccessException.
    */
   lateinit var application: Application
   val themeResId: Int = 0
      get() {
         // The resolved theme is not stored; it is computed from the current settings on each call
         var resId = field
         if (resId == 0) {
            // AUTO uses the light styles, and MAGENTATV maps to one style in both modes; for
            // example, darkMode ON with skin MAGENTA gives SmartVoiceKitTheme_Magenta_Dark.
            resId = when (SdkConfig.AppSettings.darkMode) {
               DarkMode.ON -> when (SdkConfig.AppSettings.skin) {
                  Skin.ORANGE -> R.style.SmartVoiceKitTheme_Orange_Dark
                  Skin.MAGENTA -> R.style.SmartVoiceKitTheme_Magenta_Dark
                  Skin.MAGENTATV -> R.style.SmartVoiceKitTheme_MagentaTV
               }

               DarkMode.OFF, DarkMode.AUTO -> when (SdkConfig.AppSettings.skin) {
                  Skin.ORANGE -> R.style.SmartVoiceKitTheme_Orange_Light
                  Skin.MAGENTA -> R.style.SmartVoiceKitTheme_Magenta_Light
                  Skin.MAGENTATV -> R.style.SmartVoiceKitTheme_MagentaTV
               }
            }
         }

         return resId
      }

   /**
    * Filled by withContextualMenuItems and handed to ContextualMenuItemsProvider inside
    * initialize.
    */
   private val contextualMenuItems: ArrayList<ContextualMenuItem> = ArrayList()

   /**
    * Needs application to be set first; it registers it with the AppModule, initialises the core
    * and then the audio recorder, themes the analytics config and finally passes on the menu
    * items.
    */
   fun initialize() {
      val appModule = ServiceRegistry.AppModule
      appModule.setApplication(application)
      SmartVoiceKitCore.instance.initialise()
      SmartVoiceKitAudioRecorderBuilder.instance.initialize()

      // AUTO leaves the analytics theme untouched, and the ?. call skips theming when the
      // analytics config is null.
      when (SdkConfig.AppSettings.darkMode) {
         DarkMode.ON -> TncIdType.Analytics.config?.applyTheme(ThemeMode.Dark)
         DarkMode.OFF -> TncIdType.Analytics.config?.applyTheme(ThemeMode.Light)
         else -> {
            //do nothing
         }
      }

      ContextualMenuItemsProvider.setMenuItems(contextualMenuItems)
   }

   //region builder & fluent
   fun analytics(init: SmartVoiceKitUi.() -> AnalyticsConfig): SmartVoiceKitUi {
      TncIdType.Analytics.configure { init(this@SmartVoiceKitUi) }
      return this
   }

   fun loginCallback(init: SmartVoiceKitCore.() -> LoginCallback): SmartVoiceKitUi {
      // Unlike most builders here, init gets the SmartVoiceKitCore receiver that the withNetwork
      // lambda provides, not this object.
      SmartVoiceKitCore.instance.withNetwork { init(this) }
      return this
   }

   fun withConsentFeedbackCheckItems(init: SmartVoiceKitUi.() -> List<ConsentItem>): SmartVoiceKitUi {
      SmartVoiceKitCore.instance.withEnabledFeatures {
         init(this@SmartVoiceKitUi)
      }

      return this
   }

   fun withConsentPageItems(init: SmartVoiceKitUi.() -> List<ConsentItem>): SmartVoiceKitUi {
      // Consent page items go to the core's disabled features, while consent feedback items go to
      // its enabled features.
      SmartVoiceKitCore.instance.withDisabledFeatures {
         init(this@SmartVoiceKitUi)
      }

      return this
   }

   fun withContextualMenuItems(init: SmartVoiceKitUi.() -> List<ContextualMenuItem>): SmartVoiceKitUi {
      // Clearing first means each call replaces the list instead of appending to it; init runs at
      // once, with this object as receiver.
      contextualMenuItems.clear()
      contextualMenuItems.addAll(init())
      return this
   }

   fun setApplication(init: SmartVoiceKitUi.() -> Application): SmartVoiceKitUi {
      // init runs at once and its result is stored before reaching the core; the recorder gets a
      // lambda that reads the property when called, not the value itself.
      application = init()
      SmartVoiceKitCore.instance.withContext(application)
      SmartVoiceKitAudioRecorderBuilder.instance.setApplication { this@SmartVoiceKitUi.application }
      return this
   }

   fun authService(init: SmartVoiceKitUi.() -> ExternalAuthService): SmartVoiceKitUi {
      SmartVoiceKitCore.instance.withExternalAuth { init(this@SmartVoiceKitUi) }
      return this
   }

   fun clientHeaderMetadataInjector(init: SmartVoiceKitAudioRecorderBuilder.() -> ClientHeaderMetadataInjector): SmartVoiceKitUi {
      // init gets the SmartVoiceKitAudioRecorderBuilder receiver from the recorder's own lambda,
      // not this object.
      SmartVoiceKitAudioRecorderBuilder.instance.clientHeaderMetadataInjector { init(this) }
      return this
   }

   fun cviTokenSecureHandler(init: SmartVoiceKitUi.() -> CviTokenSecureHandler): SmartVoiceKitUi {
      SmartVoiceKitCore.instance.withStorage { init(this@SmartVoiceKitUi) }
      return this
   }

   fun withSettingsFlag(init: SmartVoiceKitUi.() -> Boolean): SmartVoiceKitUi {
      // init is evaluated at once, and only its Boolean result is stored in the app settings.
      SdkConfig.AppSettings.setSettingsFlag(init())
      return this
   }

   fun withSettingsSwitch(init: SmartVoiceKitUi.() -> Boolean): SmartVoiceKitUi {
      SdkConfig.AppSettings.setSettingsSwitch(init())
      return this
   }

   fun skin(init: SmartVoiceKitUi.() -> Skin): SmartVoiceKitUi {
      // The stored skin feeds themeResId on its next read; for example, switching from ORANGE to
      // MAGENTA with dark mode OFF gives SmartVoiceKitTheme_Magenta_Light.
      SdkConfig.AppSettings.setSkin(init())
      return this
   }

   fun svkSerialNumberInjector(init: SmartVoiceKitUi.() -> SvkSerialNumberInjector): SmartVoiceKitUi {
      SmartVoiceKitCore.instance.withSerialNumberInjector { init(this@SmartVoiceKitUi) }
      return this
   }

   fun networkResponseInspector(init: SmartVoiceKitUi.() -> NetworkResponseInspector): SmartVoiceKitUi {
      SmartVoiceKitCore.instance.withTelemetry { init(this@SmartVoiceKitUi) }
      return this
   }

   fun tenant(init: SmartVoiceKitUi.() -> TenantConfig): SmartVoiceKitUi {
      SmartVoiceKitCore.instance.withConfiguration { init(this@SmartVoiceKitUi) }
      return this
   }

   //endregion
}
