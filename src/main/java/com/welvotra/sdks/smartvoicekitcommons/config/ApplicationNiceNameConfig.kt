package com.welvotra.sdks.smartvoicekitcommons.config

/**
 * The host application's name as the kit shows it.
 */
interface ApplicationNiceNameConfig
