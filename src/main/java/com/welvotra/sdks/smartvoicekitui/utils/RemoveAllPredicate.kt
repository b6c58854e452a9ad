/*
 * Tests whether an index is contained in the given collection.
 */
package com.welvotra.sdks.smartvoicekitui.utils

internal class RemoveAllPredicate(
    private val values: Collection<Any?>
) : (Int) -> Boolean {

    override operator fun invoke(idx: Int): Boolean = values.contains(idx)

}
