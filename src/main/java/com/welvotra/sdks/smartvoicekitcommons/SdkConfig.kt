package com.welvotra.sdks.smartvoicekitcommons

import android.content.Context
import com.welvotra.sdks.smartvoicekitcommons.enums.Skin

/**
 * The kit's configuration as its parts read it; the settings themselves are held by AppSettings.
 */
object SdkConfig {

    @JvmField
    val AppSettings = com.welvotra.sdks.smartvoicekitcommons.AppSettings

    val appSettings get() = AppSettings

    /**
     * The kit's login token, as stored after the last login.
     */
    val token: String?
        get() = AppSettings.getUserStore().token

    /**
     * Whether an answer of the "default-fallback" skill counts as not understood.
     */
    var useDefaultFallback = false

    /**
     * Opens the host's page about feedback, when the host gives one.
     */
    var feedbackLinkHandler: ((Context) -> Unit)? = null

    @get:JvmName("skinValue")
    val skin: Skin
        get() = AppSettings.skin

    fun getSkin(): Skin = AppSettings.getSkin()
}
