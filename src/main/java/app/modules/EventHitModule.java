package app.modules;

import de.meldalio.entertaintv.services.model.analytics.EventHit;

/**
 * A module that reports its clicks with the analytics hit of the page that shows it.
 */
public interface EventHitModule {

    void setEventHit(EventHit eventHit);
}
