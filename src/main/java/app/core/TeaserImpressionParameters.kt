/*
 * Turns a set of queued teaser items into teaser-impression analytics parameters, listing module
 * tracking keys before the labels of items without modules.
 */
package app.core

import app.detail.modules.ModuleProvider
import de.meldalio.entertaintv.services.model.analytics.ati.TeaserImpressionHitParameters
import util.GroupedItem

/**
 * Prepare infos to be tracked based on the given item list inventory.
 */
class TeaserImpressionParameters(private val teaserInventory: Set<TaskQueue.QueueItem>) :
    HitParametersProvider<TeaserImpressionHitParameters> {

    override fun getHitParameters(): TeaserImpressionHitParameters {
        val modulesList = teaserInventory
            .filter { it.key.modules.isNotEmpty() }
            .map { IndexedValue(it.priority, it.key.modules.filterIsInstance<ModuleProvider>().map { provider -> provider.trackingKey }) }
            .map { (priority, titles) -> buildList { titles.forEach { add(GroupedItem(priority, it)) } } }
            .run {
                // reduceRight throws on an empty list, hence the guard.
                if (isNotEmpty()) {
                    // reduceRight starts with the last list as accumulator and appends each
                    // earlier one, so lists A, B, C join as C + B + A.
                    reduceRight { left, right -> right + left }
                } else {
                    emptyList()
                }
            }
        val otherList = teaserInventory
            .filter { it.key.modules.isEmpty() }
            .map { GroupedItem(it.priority, it.label) }
        return TeaserImpressionHitParameters.of(modulesList + otherList)
    }
}
