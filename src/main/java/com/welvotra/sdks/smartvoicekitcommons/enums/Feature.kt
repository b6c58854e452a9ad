package com.welvotra.sdks.smartvoicekitcommons.enums

/**
 * A feature of the platform that the host can switch on or off by name.
 */
class Feature(val name: String)
