package app.tracking;

import de.meldalio.entertaintv.services.definition.Tracker;
import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.smartphone.service.model.ati.VodDetailHitParameters;

/**
 * Reports the view of a VOD detail page to a tracker. Content that has not loaded yet is not
 * reported.
 */
public final class ContentTracking {

    private ContentTracking() {
    }

    public static void track(Tracker tracker, VodasAssetDetailsContent content) {
        if (content != null) {
            tracker.handleEvent(EventHit.OPEN_VOD_DETAIL, new VodDetailHitParameters(content));
        }
    }
}
