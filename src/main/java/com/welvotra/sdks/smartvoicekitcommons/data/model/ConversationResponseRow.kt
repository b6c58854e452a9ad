/*
 * Describes one message row with a type and a position, overriding the data class equality and
 * hash so that position is left out of both.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

data class ConversationResponseRow(var message: String?,
                                   var extra: String? = null,
                                   var type: ConversationResponseRowType,
                                   var position: ConversationResponseRowPosition) {
    fun copy(): ConversationResponseRow {
        return ConversationResponseRow(message, extra, type, position)
    }

    /**
     * A FIRST row and a LAST row with the same message, extra and type compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other is ConversationResponseRow) {
            return message == other.message
                    && extra == other.extra
                    && type == other.type
        }
        return false
    }

    override fun hashCode(): Int {
        // Folds message, extra and type with the 31 multiplier, matching the fields equals
        // compares; a null part counts as 0.
        var result = message?.hashCode() ?: 0
        result = 31 * result + (extra?.hashCode() ?: 0)
        result = 31 * result + type.hashCode()
        return result
    }
}
