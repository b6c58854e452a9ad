/*
 * Wraps one required external token string in an immutable value object.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.login

data class UserLoginRequestDTO (
        val externalToken: String
)
