/*
 * Bundles what a detail-page button acts on: the content, a product suggestion and optionally a
 * representation and an offer. It also holds a Type telling play apart from the two cart variants.
 * The shorter constructors pass null for their missing trailing arguments, and the type is set
 * afterwards through the chainable setType.
 */
package de.meldalio.entertaintv.services.model.vodas;

import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasOffer;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasProductSuggestion;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasRepresentation;

import java.io.Serializable;

public class VodasDetailButtonAction implements Serializable {

    private static final long serialVersionUID = 481909533472249976L;

    private VodasAssetDetailsContent content;
    private VodasRepresentation representation;
    private VodasProductSuggestion suggestion;
    private VodasOffer offer;
    /**
     * No constructor sets this, so it is null until setType is called.
     */
    private Type type;

    /**
     * Leaves both representation and offer null.
     */
    public VodasDetailButtonAction(final VodasAssetDetailsContent content, final VodasProductSuggestion suggestion) {
        this(content, suggestion, null, null);
    }

    /**
     * Leaves offer null.
     */
    public VodasDetailButtonAction(final VodasAssetDetailsContent content, final VodasProductSuggestion suggestion, final VodasRepresentation representation) {
        this(content, suggestion, representation, null);
    }

    public VodasDetailButtonAction(final VodasAssetDetailsContent content, final VodasProductSuggestion suggestion, final VodasRepresentation representation, final VodasOffer offer) {
        this.content = content;
        this.suggestion = suggestion;
        this.representation = representation;
        this.offer = offer;
    }

    public VodasAssetDetailsContent getContent() {
        return content;
    }

    public VodasOffer getOffer() {
        return offer;
    }

    public VodasRepresentation getRepresentation() {
        return representation;
    }

    public VodasProductSuggestion getSuggestion() {
        return suggestion;
    }

    public Type getType() {
        return type;
    }

    /**
     * Returns this, so the type can be set in the same expression as construction, as in new
     * VodasDetailButtonAction(content, suggestion).setType(Type.PLAY).
     */
    public VodasDetailButtonAction setType(Type type) {
        this.type = type;
        return this;
    }

    /**
     * CART_SVOD is a value separate from CART, so a check for CART alone does not match it.
     */
    public enum Type {
        PLAY, CART, CART_SVOD,
    }
}
