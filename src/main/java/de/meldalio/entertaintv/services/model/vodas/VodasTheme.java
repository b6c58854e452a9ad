/*
 * Carries theme maps for images, strings and colors, and reads a few fixed keys from them: the
 * overlay logo, the partner id, a partner map and a focus color. Each keyed getter returns null,
 * or 0 for the color, when its map is absent.
 */
package de.meldalio.entertaintv.services.model.vodas;

import de.meldalio.entertaintv.services.model.ColoredText;
import de.meldalio.entertaintv.services.model.ImageKeyValueMap;
import de.meldalio.entertaintv.services.model.KeyValueMap;

import java.io.Serializable;

public class VodasTheme implements Serializable {
    private static final long serialVersionUID = 8305093645525580402L;

    private ImageKeyValueMap images;
    private KeyValueMap strings;
    private KeyValueMap colors;

    public KeyValueMap getColors() {
        return colors;
    }

    public ImageKeyValueMap getImages() {
        return images;
    }

    public String getLogoHref() {
        return images != null ? images.get("wlOverlayLogo_Master") : null;
    }

    public String getPartnerId() {
        return strings != null ? strings.get("wlOverlayPartnerId") : null;
    }

    public String getPartnerMap() {
        return strings != null ? strings.get("partnerMap") : null;
    }

    public KeyValueMap getStrings() {
        return strings;
    }

    /**
     * 0 is also the result for a missing entry, so callers that must tell the two apart check
     * hasWhitelabelFocusColor first; that check also keeps a null colors map from being
     * dereferenced.
     */
    public int getWhitelabelFocusColor() {
        if (!hasWhitelabelFocusColor()) {
            return 0;
        }
        return ColoredText.parseColor(colors.get("wlFocusColor"));
    }

    public boolean hasWhitelabelFocusColor() {
        return colors != null && colors.containsKey("wlFocusColor");
    }
}
