/*
 * Groups quick-reply buttons mapped from a QuickRepliesDTO; the local wasClicked flag takes no
 * part in equality or hashing.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

import com.welvotra.sdks.smartvoicekitcommons.data.dto.QuickRepliesAlignment
import com.welvotra.sdks.smartvoicekitcommons.data.dto.QuickRepliesDTO

data class QuickReplies(
		var wasClicked: Boolean = false,
		val type: String? = "quickReplies",
		val itemAlignment: QuickRepliesAlignment = QuickRepliesAlignment.vertical,
		val replies: List<QuickReply>? = mutableListOf()
) {
	/**
	 * wasClicked starts false, and a null dto type overrides the default.
	 */
	constructor(dto: QuickRepliesDTO?) : this(
		type = dto?.type,
		itemAlignment = dto?.itemAlignment ?: QuickRepliesAlignment.vertical,
		replies = dto?.replies?.map { QuickReply(it) }
	)

	override fun equals(other: Any?): Boolean {
		return (other != null && other is QuickReplies && (this.type == other.type &&
						this.itemAlignment == other.itemAlignment &&
						this.replies == other.replies))
	}

	override fun hashCode(): Int {
		var result = 0
		// Reply hashes are summed then multiplied by 31, so hashes 3 and 5 give 8 * 31 = 248.
		result += this.replies?.map { it.hashCode() }?.sum() ?: 0
		return result * 31
	}
}
