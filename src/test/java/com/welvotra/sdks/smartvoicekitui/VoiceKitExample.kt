package com.welvotra.sdks.smartvoicekitui

import androidx.appcompat.app.AppCompatActivity
import com.welvotra.sdks.smartvoicekitcommons.data.dto.login.TokenDTO
import com.welvotra.sdks.smartvoicekitcommons.data.model.TenantPocket
import com.welvotra.sdks.smartvoicekitcommons.protocols.ExternalAuthService
import com.welvotra.sdks.smartvoicekitcommons.protocols.UserStore
import com.welvotra.sdks.smartvoicekitui.screens.conversation.ConversationFragment
import io.reactivex.Single

/** The README's "Voice kit example", as the tests run it: a host app sets the kit up and opens its conversation screen. */
object VoiceKitExample {

    /** The host's sign-in, whose token the kit exchanges for its own at login. */
    class HostSignIn : ExternalAuthService {
        override fun getTokenSingle(): Single<TokenDTO> = Single.just(TokenDTO("host-token"))
        override fun clearSession() = Unit
        override fun stopSession() = Unit
    }

    /** Where the host keeps the kit's token. */
    class TokenStore : UserStore {
        override var token: String? = null
        override val isTokenPresent get() = token != null
        override val isTokenExpired = false
        override fun storeToken(token: String) { this.token = token }
        override fun clear() { token = null }
    }

    fun openConversation(host: AppCompatActivity, backendUrl: String) {
        SmartVoiceKitUi
            .setApplication { host.application }
            .tenant { TenantPocket(1, "tenant-key", true, "Stub", null, "de-DE", "de-DE", backendUrl, "user") }
            .authService { HostSignIn() }
            .cviTokenSecureHandler { TokenStore() }
            .initialize()
        host.setTheme(SmartVoiceKitUi.themeResId)
        host.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, ConversationFragment.newInstance(false, false))
            .commitNow()
    }
}
