/*
 * Extends the detail button action for content that is announced but not yet offered. Instead of a
 * suggestion, representation and offer, it carries partner information, an offer type string and
 * an SVOD flag.
 */
package de.meldalio.entertaintv.services.model.vodas;

import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasPartnerInformation;

public class VodasDetailButtonComingSoonAction extends VodasDetailButtonAction {

    public static final String CUSTOM_TYPE_SVOD = "SVOD";

    private boolean isSvod;
    private String offerType;
    private VodasPartnerInformation partnerInformation;

    /**
     * The base fields other than content are null, and the type is fixed to CART whatever isSvod
     * says, so SVOD is told apart through isSvod rather than through CART_SVOD.
     */
    public VodasDetailButtonComingSoonAction(final VodasAssetDetailsContent content, final VodasPartnerInformation partnerInformation, final String offerType, final boolean isSvod) {
        super(content, null, null, null);
        setType(Type.CART);

        this.partnerInformation = partnerInformation;
        this.offerType = offerType;
        this.isSvod = isSvod;
    }

    public String getOfferType() {
        return offerType;
    }

    public VodasPartnerInformation getPartnerInformation() {
        return partnerInformation;
    }

    public boolean isSvod() {
        return isSvod;
    }
}
