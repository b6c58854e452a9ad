/*
 * Pairs an action type with its value string, copied from a QuickReplyActionDTO.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

import com.welvotra.sdks.smartvoicekitcommons.data.dto.QuickReplyActionDTO
import com.welvotra.sdks.smartvoicekitcommons.data.dto.QuickReplyActionType

data class QuickReplyAction(
		var type: QuickReplyActionType,
		val value: String
) {
	constructor(quickReplyActionDTO: QuickReplyActionDTO): this(
		type = quickReplyActionDTO.type,
		value = quickReplyActionDTO.value
	)

	override fun equals(other: Any?): Boolean =
		(other != null && other is QuickReplyAction && (this.type == other.type &&
						this.value == other.value))

	/**
	 * Hashes value alone, so equal actions match and changing the mutable type leaves the hash
	 * unchanged.
	 */
	override fun hashCode(): Int {
		var result = 0
		result += value.hashCode()
		return  result * 31
	}
}
