package com.welvotra.sdks.smartvoicekitcommons.rx

/**
 * An event that the kit's screens send each other through RxBus and EventBus; its callback is what
 * the receiver runs for it.
 */
open class RxEvent(val callback: (() -> Unit)? = null)
