/*
 * Holds basic user fields; each one is nullable and defaults to null.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.user

data class UserInfoDTO(
    val flags: List<String>? = null,
    val name: String? = null,
    val id: String? = null,
    val email: String? = null
)
