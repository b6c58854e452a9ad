/*
 * Holds an optional title and description, both mutable and defaulting to null.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model.tnc

data class GdprDeleteAgreement(var title: String? = null, var description: String? = null)
