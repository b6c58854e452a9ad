/*
 * Empty marker interface shared by the tracking enums EventHit and PlayerEventHit.
 */
package de.meldalio.entertaintv.services.model.analytics;

public interface Hit
{
}
