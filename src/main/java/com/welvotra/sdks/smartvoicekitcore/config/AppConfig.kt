package com.welvotra.sdks.smartvoicekitcore.config

import android.content.Context
import com.welvotra.sdks.smartvoicekitcommons.protocols.ExternalAuthService
import com.welvotra.sdks.smartvoicekitcore.AuthenticationManager
import com.welvotra.sdks.smartvoicekitcore.SmartVoiceKitCore
import com.welvotra.sdks.smartvoicekitcore.instances.CoreInstances
import org.json.JSONObject

/**
 * What the core's network clients are built with.
 */
object AppConfig {

    /**
     * Rewrites a raw recognition answer before it is read, when the host sets one.
     */
    fun interface RawResultMapper {
        fun map(json: JSONObject): JSONObject
    }

    var rawResultMapper: RawResultMapper? = null

    /**
     * A fixed Authorization value for a backend behind basic authentication; none by default.
     */
    private var credentials: String? = null

    fun getContext(): Context = SmartVoiceKitCore.context

    fun getAuthProvider(): AuthenticationManager = AuthenticationManager

    fun getLoginManager(): AuthenticationManager = AuthenticationManager

    fun getCredentials(): String? = credentials

    fun getExternalAuthService(): ExternalAuthService? = CoreInstances.externalAuthService
}
