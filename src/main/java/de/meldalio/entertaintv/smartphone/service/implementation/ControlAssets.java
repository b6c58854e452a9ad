/*
 * Serializable map from string keys to byte arrays, adding nothing beyond HashMap.
 */
package de.meldalio.entertaintv.smartphone.service.implementation;

import java.io.Serializable;
import java.util.HashMap;

public class ControlAssets extends HashMap<String, byte[]> implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable.
     */
    private static final long serialVersionUID = -3708986646843017405L;
}
