package com.welvotra.sdks.smartvoicekitui

/**
 * Where the kit's classes find their services.
 */
object ServiceRegistry {
    val AppModule = com.welvotra.sdks.smartvoicekitui.di.AppModule

    val commandEntryProcessor get() = AppModule.conversationProcessor()
}
