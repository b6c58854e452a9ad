/*
 * Declares a tracker that adds a parameterless init step to Tracker.
 */
package de.meldalio.entertaintv.services.definition;

public interface AdjustTracker extends Tracker {
    void init();
}
