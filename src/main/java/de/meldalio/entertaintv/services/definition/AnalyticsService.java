/*
 * Exposes the ATI and Adjust trackers, passes event hits and ID tokens to tracking, and starts or
 * stops it.
 */
package de.meldalio.entertaintv.services.definition;

import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.sam3.IdToken;

public interface AnalyticsService {
    AtiTracker ati();

    AdjustTracker adjust();

    void setIdToken(IdToken idToken);

    void trackEvent(EventHit eventHit);

    void start();
    void stop();
}
