package com.welvotra.sdks.smartvoicekitcommons.utils

/**
 * The branch of a when that has nothing to do, named so that it reads as meant.
 */
object ExhaustiveWhenHandler {
    fun doNothing() = Unit

    fun noOp() = Unit
}

fun doNothing() = Unit
