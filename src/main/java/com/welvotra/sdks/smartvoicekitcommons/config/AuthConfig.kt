package com.welvotra.sdks.smartvoicekitcommons.config

/**
 * Headers that the host adds to every request of the kit, e.g. its client metadata.
 */
interface AuthConfig {
    fun headers(): Map<String, String>
}
