package com.welvotra.sdks.smartvoicekitcommons

/**
 * Thrown when the kit is started without a service that the host must give.
 */
class PropertyNotInitialisedException(propertyName: String, typeName: String) :
    IllegalStateException("$propertyName is not set: give the kit a $typeName before initialising it")
