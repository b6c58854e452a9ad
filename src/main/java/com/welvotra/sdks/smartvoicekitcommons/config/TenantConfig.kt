package com.welvotra.sdks.smartvoicekitcommons.config

/**
 * The voice backend the kit talks to: its base URL and the tenant's API key.
 */
interface TenantConfig {
    fun apiKey(): String
    fun url(): String
}
