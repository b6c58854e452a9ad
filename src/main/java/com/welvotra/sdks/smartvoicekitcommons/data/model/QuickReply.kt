/*
 * Describes one quick-reply button and its QuickReplyAction, mapped from a QuickReplyDTO.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

import com.welvotra.sdks.smartvoicekitcommons.data.dto.QuickReplyDTO

data class QuickReply(
		val type: String = "button",
		val tooltip: String?,
		val title: String?,
		val iconUrl: String?,
		val action: QuickReplyAction
) {
	constructor(replyDTO: QuickReplyDTO) : this(
		type = replyDTO.type,
		tooltip = replyDTO.tooltip,
		title = replyDTO.title,
		iconUrl = replyDTO.iconUrl,
		action = QuickReplyAction(replyDTO.action)
	)

	/**
	 * Compares every field, including the nested action through its own equals.
	 */
	override fun equals(other: Any?): Boolean {
		return (other != null && other is QuickReply && (this.type == other.type &&
						this.tooltip == other.tooltip &&
						this.title == other.title &&
						this.iconUrl == other.iconUrl &&
						this.action == other.action))
	}

	/**
	 * Only title feeds the hash, which stays consistent with equals since equal replies share a
	 * title; a null title hashes to 0.
	 */
	override fun hashCode(): Int {
		var result = 0
		result += title?.hashCode() ?: 0
		return result * 31
	}
}
