package com.welvotra.sdks.smartvoicekitcommons.protocols

/**
 * Session-level configuration that the host gives the kit.
 */
interface Session
