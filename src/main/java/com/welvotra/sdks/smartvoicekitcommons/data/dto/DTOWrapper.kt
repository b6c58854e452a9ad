/*
 * Returns the value of the first entry of a map that wraps one payload.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto

/**
 * An empty map throws NoSuchElementException from first().
 */
fun <T> Map<String, T>.data(): T {
    return this.toList().first().second
}
