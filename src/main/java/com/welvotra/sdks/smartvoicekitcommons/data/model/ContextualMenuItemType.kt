package com.welvotra.sdks.smartvoicekitcommons.data.model

/**
 * Constant names are what ContextualMenuItem.fromType expects.
 */
enum class ContextualMenuItemType {
    CODE,
    SHARE,
    DELETE,
    FEEDBACK,
    REPLAY
}
