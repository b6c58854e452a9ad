package com.welvotra.sdks.smartvoicekitcommons.protocols

/**
 * Persistent storage that the host gives the kit.
 */
interface StorageProvider
