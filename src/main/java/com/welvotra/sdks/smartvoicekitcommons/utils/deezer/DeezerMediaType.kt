package com.welvotra.sdks.smartvoicekitcommons.utils.deezer

import java.util.HashMap

enum class DeezerMediaType(private val mStringValue: String, private val mIntValue: Int) {

    RADIO("radio", 0),
    RADIO_OF_USER("user", 1),
    RADIO_BY_GENRE("radio/radio", 2),
    RADIO_FLOW("flow", 3),
    /**
     * Single-item types step by 100, while radio variants use 0 to 3.
     */
    TRACK("track", 100),
    ARTIST("artist", 200),
    ALBUM("album", 300),
    PLAYLIST("playlist", 400);

    /**
     * Retrieve the int value of the enum constant.
     */
    fun GetValue(): Int {
        return mIntValue
    }

    /**
     * Retrieve the String value of the enum constant.
     */
    override fun toString(): String {
        return mStringValue
    }

    companion object {
        // Map of int values to their enum constants
        private val _map = HashMap<Int, DeezerMediaType>()

        /**
         * Keys are the int values; if two constants shared one, only the later would remain.
         */
        init {
            for (deezerMediaType in DeezerMediaType.values())
                _map[deezerMediaType.mIntValue] = deezerMediaType
        }
    }
}
