/*
 * Pairs a value with its integer position, exposed to Java as plain fields.
 */
package de.meldalio.entertaintv.smartphone.utils

data class IndexedValue<T>(@JvmField val value: T, @JvmField val index: Int)
