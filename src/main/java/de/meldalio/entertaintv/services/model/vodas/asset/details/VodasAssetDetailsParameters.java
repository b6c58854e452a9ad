/*
 * Serializable holder of a single id string, read through its getter.
 */
package de.meldalio.entertaintv.services.model.vodas.asset.details;

import java.io.Serializable;

public class VodasAssetDetailsParameters implements Serializable {

    private static final long serialVersionUID = 7465633845717784686L;

    private String id;

    public String getId() {
        return id;
    }
}
