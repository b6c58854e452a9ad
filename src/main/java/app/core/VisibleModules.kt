package app.core

import app.detail.modules.ModuleProvider
import module.adapter.ModuleAdapter
import de.meldalio.entertaintv.smartphone.modules.modules.details.EpisodeDetailsModule
import de.meldalio.entertaintv.smartphone.utils.ModuleListConverter
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.min

/**
 * Abstracts the logic and complexity of searching for visible modules
 */
object VisibleModules {

    /**
     * Calls block for each ModuleProvider in the visible slice of the adapter's modules. It passes
     * the module's position among all ModuleProviders.
     */
    @JvmStatic
    fun forEachVisibleModule(
        moduleAdapter: ModuleAdapter,
        visibleRange: IntRange,
        block: (IndexedValue<ModuleProvider>, Int) -> Unit
    ) {
        // A range of 0..0 counts as nothing visible and skips all work.
        if (visibleRange.first == 0 && visibleRange.last == 0) {
            return  // quick exit
        }

        // incrementAndGet makes positions 1-based: the first ModuleProvider maps to 1 and the
        // third to 3. Modules with equal hash codes collapse to the later position.
        val counter = AtomicInteger(0)

        //  Don't know which positions are currently visible... Find all modules first and count occurrence.
        val list = ModuleListConverter.toWidgetList(moduleAdapter)

        //  Pair each module with its global layout position, then map the module's hashCode to that position.
        val indexMapped = list.filterIsInstance<ModuleProvider>()
            .map { IndexedValue(counter.incrementAndGet(), it) }
            .associate { it.value.hashCode() to it.index }

        //  For each of the modules:
        //  1. use the range of visible positions to get the list of currently visible modules
        //  2. keep only the visible modules contained in indexMapped
        //  3. convert the module into an indexed value <layout position, module>
        //  4. execute block with it and its position (1 for episode details).
        list.subList(visibleRange.first, min(visibleRange.last + 1, list.size))
            .filterIsInstance<ModuleProvider>()
            .filter { indexMapped.containsKey(it.hashCode()) }
            .map { IndexedValue(indexMapped[it.hashCode()]!!, it) }
            .forEach {
                // An EpisodeDetailsModule is always reported as position 1, whatever its real
                // index.
                block(it, if (it.value is EpisodeDetailsModule) 1 else it.index)
            }
    }
}
