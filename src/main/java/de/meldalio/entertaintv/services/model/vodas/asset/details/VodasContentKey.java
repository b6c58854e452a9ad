/*
 * Pairs a key value with the system string it belongs to, both read only through getters.
 */
package de.meldalio.entertaintv.services.model.vodas.asset.details;

import java.io.Serializable;

public class VodasContentKey implements Serializable {

    private static final long serialVersionUID = 1031137058506054384L;

    private String system;
    private String value;

    public String getSystem() {
        return system;
    }

    public String getValue() {
        return value;
    }
}
