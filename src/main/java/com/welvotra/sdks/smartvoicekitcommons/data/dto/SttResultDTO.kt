/*
 * Pairs a text result with its confidence value; both are required.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto

data class SttResultDTO(
    val confidence: Double,
    val text: String
)
