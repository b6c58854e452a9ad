/*
 * Defines a tracker that accepts an ID token, handles hits with or without parameters, starts and
 * stops, and reports whether it is enabled.
 */
package de.meldalio.entertaintv.services.definition;

import de.meldalio.entertaintv.services.model.analytics.Hit;
import de.meldalio.entertaintv.services.model.analytics.HitParameters;
import de.meldalio.entertaintv.services.model.sam3.IdToken;

public interface Tracker {
    void setIdToken(IdToken idToken);

    void handleEvent(Hit hit);


    void handleEvent(Hit hit, HitParameters parameters);

    void start();

    void stop();

    boolean isEnabled();
}
