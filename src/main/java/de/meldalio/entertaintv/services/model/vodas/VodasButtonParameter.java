/*
 * Holds the single id found in a button's details parameters.
 */
package de.meldalio.entertaintv.services.model.vodas;

import java.io.Serializable;

public class VodasButtonParameter implements Serializable {

    private String id;

    public String getId() {
        return id;
    }
}
