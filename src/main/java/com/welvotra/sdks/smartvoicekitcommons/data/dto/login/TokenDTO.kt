/*
 * Wraps one required token string; equality compares only that string.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.login

data class TokenDTO (
        val token: String
)
