/*
 * Wraps a list of SttResultDTO entries, which is empty by default.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto

data class SttResultsDTO(
    val data: List<SttResultDTO> = listOf()
)
