/*
 * Pairs a vote with its vote type, both required non-null strings.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.history

data class VoteRequestBodyDTO(val vote: String, val voteType: String)
