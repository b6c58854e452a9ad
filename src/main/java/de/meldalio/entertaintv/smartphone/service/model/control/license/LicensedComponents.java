/*
 * Top-level license model that holds only the Android list of licensed pages, exposed unchanged
 * through a getter.
 */
package de.meldalio.entertaintv.smartphone.service.model.control.license;

import java.io.Serializable;
import java.util.List;

public class LicensedComponents implements Serializable {

    private static final long serialVersionUID = 3084751241301202333L;

    private List<LicensedPage> android;

    public List<LicensedPage> getAndroid() {
        return android;
    }
}
