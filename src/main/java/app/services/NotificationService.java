package app.services;

import android.app.Activity;
import android.net.Uri;

import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasOffer;

import hu.sydator.commons.threading.Cancellable;

/**
 * The purchase of an offer through a login and a payment page in a custom tab. ServiceLocator
 * .notificationService holds it; PurchaseFlow implements it.
 */
public interface NotificationService {

    Cancellable startPurchase(Activity activity, VodasOffer offer);

    /**
     * True when uri is a redirect of this flow, which handleUri would take.
     */
    boolean canHandle(Uri uri);

    /**
     * Handles a redirect back into the app; false when it is not one of this flow.
     */
    boolean handleUri(Activity activity, Uri uri);
}
