/*
 * Enumerates where a row sits in a group, each constant carrying a string returned by toString and
 * an int code used for reverse lookup through valueOf(Int).
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

enum class ConversationResponseRowPosition constructor(private val stringValue: String, private val intValue: Int) {
    SINGLE("single", 0),
    FIRST("first", 100),
    MIDDLE("middle", 200),
    LAST("last", 300);

    fun GetValue(): Int {
        return intValue
    }

    override fun toString(): String {
        return stringValue
    }

    companion object {
        /**
         * Filled once from all constants, keyed by their int codes.
         */
        private val _map = HashMap<Int, ConversationResponseRowPosition>()

        init {
            for (t in ConversationResponseRowPosition.values()) {
                _map.put(t.intValue, t)

            }
        }

        /**
         * Returns null for any unlisted code: valueOf(200) gives MIDDLE, valueOf(150) gives null.
         */
        fun valueOf(value: Int): ConversationResponseRowPosition? {
            return _map[value]
        }
    }

}
