/*
 * Collects the selectable teasers currently visible in a module list and reports them as one
 * teaser impression event. enqueue clears the set and refills it from the visible modules of an
 * adapter and layout. drain builds the hit parameters from the same set and sends them. The set is
 * shared with the parameters provider, which reads whatever it holds when drain runs; drain does
 * not empty it.
 */
package app.core;

import app.detail.modules.ModuleProvider;
import kotlin.ranges.IntRange;
import app.lanes.HeaderModule;
import logging.Logger;
import module.adapter.ModuleAdapter;
import kotlin.Unit;

import de.meldalio.entertaintv.services.definition.AtiTracker;
import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.analytics.ati.TeaserImpressionHitParameters;

import java.util.Set;
import java.util.TreeSet;

import kotlin.collections.IndexedValue;

public class TeaserImpressionTracker implements TaskQueue {
    private static final String TAG = "j";
    private final AtiTracker eventSink;
    private final HitParametersProvider<TeaserImpressionHitParameters> impressionParameters;
    /**
     * Sorted set of queue items; an item equal to one already present is not added, so each teaser
     * is counted once per enqueue.
     */
    private final Set<TaskQueue.QueueItem> teaserSet = new TreeSet<>();

    public TeaserImpressionTracker() {
        this(ServiceLocator.analyticsService.ati());
    }

    public TeaserImpressionTracker(AtiTracker eventSink) {
        // The provider receives this same set, so clear and addTeaser change what it reports.
        impressionParameters = new TeaserImpressionParameters(teaserSet);
        this.eventSink = eventSink;
    }

    /**
     * Used only for the debug log: header modules by title, other providers by class name.
     */
    private CharSequence describe(ModuleProvider provider) {
        CharSequence description;
        if (provider instanceof HeaderModule) {
            description = ((HeaderModule) provider).getTitle();
        } else {
            description = provider.getClass().getSimpleName();
        }
        return description;
    }

    @Override
    public void drain() {
        TeaserImpressionHitParameters parameters = buildParameters();
        eventSink.handleEvent(EventHit.TEASER_IMPRESSION, parameters);
    }

    /**
     * Adapter for the Kotlin visibility callback; the module index comes from the indexed entry,
     * and Unit is returned as the callback expects.
     */
    private Unit addImpressionFromEntry(IndexedValue<?> entry, Integer position) {
        addTeaser((ModuleProvider) entry.getValue(), (Integer) entry.getIndex(), position);
        return Unit.INSTANCE;
    }

    @Override
    public void enqueue(ModuleAdapter moduleAdapter, IntRange moduleLayout) {
        // Cleared first so the set reflects only modules visible in this layout, not earlier ones.
        clear();
        VisibleModules.forEachVisibleModule(moduleAdapter, moduleLayout, this::addImpressionFromEntry);
    }

    @Override
    public void clear() {
        Logger.debug(TAG, "Cleared");
        teaserSet.clear();
    }

    public TeaserImpressionHitParameters buildParameters() {
        return impressionParameters.getHitParameters();
    }

    public void addTeaser(ModuleProvider provider, int moduleIndex, int position) {
        // Null and non-selectable providers are skipped; the log line is written only when the
        // item was actually new.
        if (provider != null && provider.isSelectable()) {
            TaskQueue.QueueItem item = new TaskQueue.QueueItem(provider, provider.getTrackingKey(), moduleIndex);
            if (teaserSet.add(item)) {
                Logger.debug(TAG, "Added " + describe(provider));
            }
        }
    }

}
