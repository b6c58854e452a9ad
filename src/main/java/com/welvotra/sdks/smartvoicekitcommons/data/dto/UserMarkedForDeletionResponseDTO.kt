package com.welvotra.sdks.smartvoicekitcommons.data.dto

/**
 * The DTO class for the data returned when the user is marked for deletion.
 * @property code specifies the error code of type String.
 * @property message specifies the error message of type String.
 * @property smarthubTraceId specifies the smarthub trace id of type String.
 */
data class UserMarkedForDeletionResponseDTO (
    val code: String? = null,
    val message: String? = null,
    val smarthubTraceId: String? = null
)
