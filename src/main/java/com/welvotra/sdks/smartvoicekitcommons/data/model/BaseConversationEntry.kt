/*
 * Base conversation entry with a mutable id, timestamp and collapse flag, all marked @Transient;
 * subclasses must implement copy().
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

abstract class BaseConversationEntry(
    @Transient
    open var id: String,
    @Transient
    open var timestamp: Long,
    @Transient
    open var isCollapsed: Boolean = true
) {
    abstract fun copy(): BaseConversationEntry
}
