package app.tracking;

import app.core.ServiceLocator;

import de.meldalio.entertaintv.services.definition.Tracker;

/**
 * The trackers that a detail page reports to: ATI first, then Adjust.
 */
public final class TrackingTargets {

    private TrackingTargets() {
    }

    public static Tracker primary() {
        return ServiceLocator.analyticsService.ati();
    }

    public static Tracker secondary() {
        return ServiceLocator.analyticsService.adjust();
    }
}
