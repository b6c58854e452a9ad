/*
 * Declares a hit-parameter contract for downloads that also takes the reason a download stopped.
 */
package de.meldalio.entertaintv.services.model.analytics.ati;

import de.meldalio.entertaintv.services.model.analytics.HitParameters;

public interface DownloadHitParameters extends HitParameters {

    void setStopReason(final DownloadStopReason stopReason);
}
