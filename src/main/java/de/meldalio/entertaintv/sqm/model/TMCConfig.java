/*
 * Holds one TMC URL and a list of TMU URLs as a serialisable value.
 */
package de.meldalio.entertaintv.sqm.model;

import java.io.Serializable;
import java.util.List;

public class TMCConfig implements Serializable {
    private static final long serialVersionUID = 2469415668529124470L;

    private String tmcUrl;
    private List<String> tmuUrls;

    /**
     * Stores the list reference as passed, so later changes to the caller's list show through
     * getTmuUrls.
     */
    public TMCConfig(final String tmcUrl, final List<String> tmuUrls) {
        this.tmcUrl = tmcUrl;
        this.tmuUrls = tmuUrls;
    }

    public String getTmcUrl() {
        return tmcUrl;
    }

    public List<String> getTmuUrls() {
        return tmuUrls;
    }
}
