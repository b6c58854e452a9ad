/*
 * Builds the action buttons (play, cart, subscription, coming soon) for a VOD detail page from the
 * partners' product suggestions. getButtons walks each suggestion and its representations, using
 * the cheapest-offer search for cart buttons and the bought and instant-usage partner lists for
 * play buttons. When that yields nothing, it falls back to coming-soon buttons from the content's
 * partner information that is valid now. The result is cut down to play buttons if any exist, then
 * sorted by button type. Movies and episodes run with the series flag off, series and seasons with
 * it on.
 */
package de.meldalio.entertaintv.services.util;

import logging.Logger;

import de.meldalio.entertaintv.services.model.vodas.VodasDetailButtonAction;
import de.meldalio.entertaintv.services.model.vodas.VodasDetailButtonComingSoonAction;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasOffer;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasPartnerInformation;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasProductSuggestion;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasRepresentation;

import tuples.Triple;

import time.Clock;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ButtonActionUtil {

    private static final String TAG = ButtonActionUtil.class.getSimpleName();

    /**
     * Returns the cheapest offer of the given type (compared case-insensitively) from a TVOD
     * representation, or null when the representation is not TVOD, has no offers, or no priced
     * offer matches. Only a strictly lower price beats the Double.MAX_VALUE start, so the first of
     * equal prices wins, and unlike findLowestPriceOffer a zero price counts. Example: type "dst"
     * over DST 9.99, PPC 3.99, DST 7.99 returns the 7.99 offer.
     */
    public static VodasOffer findLowestPrice(VodasRepresentation representation, String type) {
        VodasOffer result = null;
        BigDecimal minPrice = BigDecimal.valueOf(Double.MAX_VALUE);
        List<VodasOffer> offers = representation.getOffers();

        if (!ServiceTools.isEmpty(offers) && representation.isTvod()) {
            for (VodasOffer offer : offers) {
                if (type.equalsIgnoreCase(offer.getProductType())) {
                    BigDecimal price = offer.getPrice();
                    if (price != null && minPrice.compareTo(price) > 0) {
                        minPrice = price;
                        result = offer;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Searches every TVOD representation of every suggestion for the cheapest positive-priced
     * offer of the type and returns it with its suggestion and representation, or null when none
     * qualify. Example: DST prices 0, 12.99 and 9.99 across two suggestions give the 9.99 offer,
     * since 0 is skipped; a later equal price does not replace an earlier one.
     */
    private static Triple<VodasProductSuggestion, VodasRepresentation, VodasOffer> findLowestPriceOffer(List<VodasProductSuggestion> suggestions, String type) {
        if (ServiceTools.isEmpty(suggestions)) {
            return null;
        }

        BigDecimal minPrice = BigDecimal.valueOf(Double.MAX_VALUE);
        VodasProductSuggestion lowestSuggestion = null;
        VodasRepresentation lowestRepresentation = null;
        VodasOffer lowestOffer = null;

        for (VodasProductSuggestion suggestion : suggestions) {
            List<VodasRepresentation> representations = suggestion.getRepresentations();

            if (ServiceTools.isEmpty(representations)) {
                continue;
            }

            for (VodasRepresentation representation : representations) {
                List<VodasOffer> offers = representation.getOffers();
                if (ServiceTools.isEmpty(offers) || !representation.isTvod()) {
                    continue;
                }

                for (VodasOffer offer : offers) {
                    if (type.equalsIgnoreCase(offer.getProductType())) {
                        if (offer.getPrice() == null || offer.getPrice().floatValue() <= 0) {
                            continue;
                        }

                        BigDecimal price = offer.getPrice();
                        if (minPrice.compareTo(price) > 0) {
                            minPrice = price;
                            lowestSuggestion = suggestion;
                            lowestRepresentation = representation;
                            lowestOffer = offer;
                        }
                    }
                }
            }
        }

        return lowestSuggestion != null ? Triple.of(lowestSuggestion, lowestRepresentation, lowestOffer) : null;
    }

    private static List<VodasDetailButtonAction> getButtons(List<VodasProductSuggestion> suggestions, VodasAssetDetailsContent vodasAssetDetailsContent, List<String> boughtSvodItems, List<String> instantUsagePartners, boolean isSbp) {
        Logger.info(TAG, "getButtons  - initiated");
        List<VodasDetailButtonAction> buttons = new ArrayList<>();
        // True when the content id is in the bought SVOD list; this enables play buttons without
        // an instant-usage partner.
        boolean loadedItemSinceAvailable = false;

        if (ServiceTools.isEmpty(suggestions)) {
            Logger.info(TAG, "no suggestions available");
        } else {
            boolean cartAdded = false;
            boolean playAdded = false;
            // Null lists are replaced so the contains() calls below work; this happens only when
            // suggestions exist, which is why the fallback checks for null again.
            if (boughtSvodItems == null) {
                boughtSvodItems = new ArrayList<>();
            }
            if (instantUsagePartners == null) {
                instantUsagePartners = new ArrayList<>();
            }
            if(boughtSvodItems.contains(vodasAssetDetailsContent.getContentInformation().getId())) {
                loadedItemSinceAvailable = true;
            }
            //play
            Logger.info(TAG, "instantUsagePartners: " + instantUsagePartners);
            for (VodasProductSuggestion suggestion : suggestions) {
                Logger.info(TAG, "suggestion: " + suggestion.getCreationDate() + "PartnerId: " + suggestion.getPartnerInformation().getPartnerId());
                // In series mode at most one play button is created across all suggestions; in
                // movie mode each suggestion from an instant-usage partner gets one, or every
                // suggestion does when the item was bought.
                if (!isSbp || !playAdded) {
                    if (instantUsagePartners.contains(suggestion.getPartnerInformation().getPartnerId()) || (!isSbp && loadedItemSinceAvailable)) {
                        Logger.info(TAG, "instantUsagePartner found: " + suggestion.getPartnerInformation().getPartnerId());
                        VodasDetailButtonAction vodasDetailButtonPlayAction = new VodasDetailButtonAction(vodasAssetDetailsContent, suggestion).setType(VodasDetailButtonAction.Type.PLAY);
                        buttons.add(vodasDetailButtonPlayAction);
                        // For a movie the play button ends work on this suggestion and skips its
                        // representations; for a series the flag is set and the representations
                        // are still checked for cart buttons.
                        if (!isSbp) {
                            continue;
                        } else {
                            playAdded = true;
                        }
                    }
                }

                if (!ServiceTools.isEmpty(suggestion.getRepresentations())) {
                    for (VodasRepresentation representation : suggestion.getRepresentations()) {
                        Logger.info(TAG, "representation: " + representation.getType() + " - " + representation.getQuality());
                        // Cart buttons are added at most once per call, and only when no other
                        // suggestion has a representation with usage rights available; both offer
                        // searches span all suggestions, not just the current one.
                        if (representation.isTvod() && !cartAdded && !otherPartnerHasUsageRightAvailable(suggestions, suggestion)) {
                            // Series look for a season pass first and fall back to a single
                            // purchase (DST); episodes get only DST; other movies also get the
                            // cheapest rental (PPC).
                            Triple<VodasProductSuggestion, VodasRepresentation, VodasOffer> cheapestBuyOffer = findLowestPriceOffer(suggestions, isSbp ? "DST_SEASON_PASS" : "DST");
                            Triple<VodasProductSuggestion, VodasRepresentation, VodasOffer> cheapestRentOffer = null;

                            if (isSbp || vodasAssetDetailsContent.isEpisode()) {
                                if (cheapestBuyOffer == null && isSbp) {
                                    cheapestBuyOffer = findLowestPriceOffer(suggestions, "DST");
                                }
                            } else {
                                cheapestRentOffer = findLowestPriceOffer(suggestions, "PPC");
                            }

                            // The rent button goes in before the buy button, and adding either one
                            // ends this suggestion's representation loop.
                            if (cheapestRentOffer != null) {
                                VodasDetailButtonAction vodasDetailButtonRentAction = new VodasDetailButtonAction(vodasAssetDetailsContent, cheapestRentOffer.first, cheapestRentOffer.second, cheapestRentOffer.third).setType(VodasDetailButtonAction.Type.CART);
                                buttons.add(vodasDetailButtonRentAction);
                                cartAdded = true;
                            }

                            if (cheapestBuyOffer != null) {
                                VodasDetailButtonAction vodasDetailButtonBuyAction = new VodasDetailButtonAction(vodasAssetDetailsContent, cheapestBuyOffer.first, cheapestBuyOffer.second, cheapestBuyOffer.third).setType(VodasDetailButtonAction.Type.CART);
                                buttons.add(vodasDetailButtonBuyAction);
                                cartAdded = true;
                            }

                            if (cartAdded) {
                                break;
                            }
                        }

                        // A representation that is already usable gets a play button; for a movie
                        // that ends this suggestion, and for a series it blocks the later play,
                        // subscription and free buttons.
                        if (representation.isUsageRightsAvailable() && !playAdded) {
                            Logger.info(TAG, "isUsageRightsAvailable !");
                            VodasDetailButtonAction vodasDetailButtonPlayAction = new VodasDetailButtonAction(vodasAssetDetailsContent, suggestion, representation, null).setType(VodasDetailButtonAction.Type.PLAY);
                            buttons.add(vodasDetailButtonPlayAction);
                            if (!isSbp) {
                                break;
                            } else {
                                playAdded = true;
                            }
                        }

                        VodasOffer svodOffer = representation.getSvodOffer();
                        // playAdded is only ever set in series mode, so for movies the
                        // subscription and free checks pass whenever an offer exists.
                        if (svodOffer != null && !playAdded) {
                            Logger.info(TAG, "getSvodOffer  available");
                            VodasDetailButtonAction buttonTypeSvod = new VodasDetailButtonAction(vodasAssetDetailsContent, suggestion, representation, svodOffer).setType(VodasDetailButtonAction.Type.CART_SVOD);
                            buttons.add(buttonTypeSvod);
                        }

                        VodasOffer freeOffer = representation.getFreeOffer();
                        // A free offer becomes a play button and, for a movie, ends this
                        // suggestion.
                        if (freeOffer != null && !playAdded) {
                            Logger.info(TAG, "getFreeOffer() available");
                            VodasDetailButtonAction vodasPlayAction = new VodasDetailButtonAction(vodasAssetDetailsContent, suggestion, representation, freeOffer).setType(VodasDetailButtonAction.Type.PLAY);
                            buttons.add(vodasPlayAction);

                            if (!isSbp) {
                                break;
                            } else {
                                playAdded = true;
                            }
                        }

                        // In series mode a bought item gets a play button on its preferred
                        // representation when nothing else has supplied one.
                        if (isSbp && !playAdded && representation.isPreferred() && loadedItemSinceAvailable) {
                            Logger.info(TAG, "bought item available");
                            VodasDetailButtonAction vodasPlayAction = new VodasDetailButtonAction(vodasAssetDetailsContent, suggestion, representation).setType(VodasDetailButtonAction.Type.PLAY);
                            buttons.add(vodasPlayAction);
                            playAdded = true;
                        }
                    }
                }
            }
        }

        // Fallback when nothing was built: no suggestion may report unavailable offers, and the
        // content must list partner information. At most one rental and one buy coming-soon button
        // are added, plus an SVOD one for each instant-usage partner in movie mode.
        if (buttons.isEmpty() && !hasUnavailableOffers(suggestions) && !ServiceTools.isEmpty(vodasAssetDetailsContent.getPartnerInformation())) {
            boolean ppcAdded = false;
            boolean buyAdded = false;
            for (VodasPartnerInformation partnerInformation : vodasAssetDetailsContent.getPartnerInformation()) {

                Date validFrom = partnerInformation.getValidFrom();
                Date validTo = partnerInformation.getValidTo();

                // The current time comes from the app clock; entries with a missing date or
                // outside validFrom..validTo are skipped, so one valid from tomorrow adds nothing.
                Date now = new Date(Clock.getInstance().currentTimeMillis());

                if (validFrom == null || validFrom.after(now)) {
                    continue;
                }

                if (validTo == null || validTo.before(now)) {
                    continue;
                }
                if (!isSbp) {
                    if (partnerInformation.getRentPrice() > 0 && !ppcAdded) {
                        buttons.add(new VodasDetailButtonComingSoonAction(vodasAssetDetailsContent, partnerInformation, "PPC", false));
                        ppcAdded = true;
                    }
                    // instantUsagePartners can still be null here when suggestions were empty,
                    // since the replacement above runs only otherwise.
                    if (instantUsagePartners != null && instantUsagePartners.contains(partnerInformation.getPartnerId())) {
                        buttons.add(new VodasDetailButtonComingSoonAction(vodasAssetDetailsContent, partnerInformation, "SVOD", true));
                    }
                }
                // Buy coming-soon buttons apply in both modes; rental and SVOD ones apply only to
                // movies.
                if (partnerInformation.getBuyPrice() > 0 && !buyAdded) {
                    buttons.add(new VodasDetailButtonComingSoonAction(vodasAssetDetailsContent, partnerInformation, "DST", false));
                    buyAdded = true;
                }
            }
        }

        // Once any play button exists, all other buttons are dropped; the rest are ordered by the
        // natural order of their type.
        List<VodasDetailButtonAction> resultingButtons = tryFilterOnlyPlayButtons(buttons);
        resultingButtons.sort(Comparator.comparing(VodasDetailButtonAction::getType));
        Logger.info(TAG, "found action buttons: " + resultingButtons.size());

        return resultingButtons;
    }

    public static List<VodasDetailButtonAction> getButtonsForMovieOrEpisode(List<VodasProductSuggestion> suggestions, VodasAssetDetailsContent vodasAssetDetailsContent, List<String> boughtSvodItems, List<String> instantUsagePartners) {
        return getButtons(suggestions, vodasAssetDetailsContent, boughtSvodItems, instantUsagePartners, false);
    }

    public static List<VodasDetailButtonAction> getButtonsForSeriesOrSeason(List<VodasProductSuggestion> suggestions, VodasAssetDetailsContent vodasAssetDetailsContent, List<String> boughtSvodItems, List<String> instantUsagePartners) {
        return getButtons(suggestions, vodasAssetDetailsContent, boughtSvodItems, instantUsagePartners, true);
    }

    private static boolean hasPlayButton(List<VodasDetailButtonAction> buttons) {
        for (VodasDetailButtonAction button : buttons) {
            if (VodasDetailButtonAction.Type.PLAY.equals(button.getType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null or empty input gives false.
     */
    public static boolean hasUnavailableOffers(List<VodasProductSuggestion> productSuggestions) {
        if (!ServiceTools.isEmpty(productSuggestions)) {
            for (VodasProductSuggestion suggestion : productSuggestions) {
                if (suggestion.hasUnavailableOffers()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Suggestions are compared by reference, so only a different object is checked; it returns
     * true as soon as one of that object's representations has usage rights available.
     */
    private static boolean otherPartnerHasUsageRightAvailable(List<VodasProductSuggestion> vodasProductSuggestions, VodasProductSuggestion vodasProductSuggestion) {
        for (VodasProductSuggestion productSuggestion : vodasProductSuggestions) {
            if (productSuggestion != vodasProductSuggestion && !ServiceTools.isEmpty(productSuggestion.getRepresentations())) {
                for (VodasRepresentation representation : productSuggestion.getRepresentations()) {
                    if (representation.isUsageRightsAvailable()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * When a PLAY button exists, returns a new list with only the PLAY buttons in their original
     * order; otherwise returns the given list itself, which getButtons then sorts in place.
     */
    public static List<VodasDetailButtonAction> tryFilterOnlyPlayButtons(List<VodasDetailButtonAction> buttons){
        if(hasPlayButton(buttons)){
            List<VodasDetailButtonAction> filtered = new ArrayList<>();
            for (VodasDetailButtonAction button : buttons){
                if(VodasDetailButtonAction.Type.PLAY.equals(button.getType())){
                    filtered.add(button);
                }
            }
            return filtered;
        }
        return buttons;
    }

}
