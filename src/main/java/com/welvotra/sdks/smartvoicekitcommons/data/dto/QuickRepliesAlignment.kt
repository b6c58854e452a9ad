package com.welvotra.sdks.smartvoicekitcommons.data.dto

/**
 * Constant names are the JSON values, so Gson reads them as they are.
 */
enum class QuickRepliesAlignment {
    vertical
}
