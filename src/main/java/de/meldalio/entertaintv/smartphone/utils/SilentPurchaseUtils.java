package de.meldalio.entertaintv.smartphone.utils;

import android.text.TextUtils;

import logging.Logger;

import app.core.ServiceLocator;
import app.core3.Callback;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasOffer;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasProductSuggestion;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasRepresentation;
import de.meldalio.entertaintv.services.util.ServiceTools;

import hu.sydator.commons.threading.Cancellable;

/**
 * Utility class that performs silent purchases of free offers.
 */
public class SilentPurchaseUtils {


    private static void notifySilentPurchaseResult(final Callback<Boolean> callback, Boolean successful) {
        Logger.info("Silent purchase successful: " + successful);
        if (callback != null) {
            callback.accept(successful);
        }
    }

    /**
     * Service errors reach the callback as false, the same as an unsuccessful purchase, and only
     * the log keeps the exception.
     */
    private static void notifySilentPurchaseFailure(final Callback<Boolean> callback, ServiceException exception) {
        Logger.error(exception);
        if (callback != null) {
            callback.accept(false);
        }
    }

    /**
     * Async silent purchase method for the provided VODAS asset-detail offer.
     * @param offer the linked VODAS asset details offer to be bought.
     * @param successCallback the callback receiving whether the purchase was successful.
     * @return a handle to cancel the request.
     */
    public static Cancellable silentPurchase2(VodasOffer offer, final Callback<Boolean> successCallback) {
        // A null callback is allowed, and both outcomes still get logged.
        return ServiceLocator.vodasService.async().silentPurchase(offer, (successful) -> notifySilentPurchaseResult(successCallback, successful), (exception) -> notifySilentPurchaseFailure(successCallback, exception));
    }

    /**
     * Method that loops through the provided product suggestions and fires a silent
     * purchase for the first free offer with a purchase link and no missing selections
     * of each representation.
     * @param productSuggestion the productSuggestion used to fetch the linked purchase offers.
     * @param successCallback the callback for executed purchases.
     */
    public static void purchaseFreeOffer(VodasProductSuggestion productSuggestion, final Callback<Boolean> successCallback) {
        // Buys at most one offer per representation, so the callback can fire once for each
        // representation, or never when none qualifies. Offers without a purchase link are
        // skipped.
        if (!AppUtils.isEmptyCollection(productSuggestion.getRepresentations())) {
            for (VodasRepresentation defaultRepresentation : productSuggestion.getRepresentations()) {
                if (!AppUtils.isEmptyCollection(defaultRepresentation.getOffers())) {
                    for (VodasOffer buyableOffer : defaultRepresentation.getOffers()) {

                        if (!TextUtils.isEmpty(buyableOffer.getPurchaseHref())) {

                            // Purchase only free offers without missing selections.
                            if (!buyableOffer.isFree() || !ServiceTools.isEmpty(buyableOffer.getMissingSelections())) {
                                continue;
                            }
                            silentPurchase2(buyableOffer, successCallback);
                            // Leaves only this representation's offers, and the outer loop moves
                            // on.
                            break;
                        }
                    }
                }
            }
        }
    }

}
