package com.welvotra.sdks.smartvoicekitcommons.data.dto

/**
 * The error DTO class for the data returned when the user is marked for deletion.
 * @property error contains the details of the error returned for the user marked for deletion.
 */
data class UserMarkedForDeletionErrorDTO(
    val error: UserMarkedForDeletionResponseDTO? = null
)
