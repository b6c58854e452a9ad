/*
 * Gives a String-to-String HashMap its own type name in the SQM model, adding no behaviour.
 */
package de.meldalio.entertaintv.sqm.model;

import java.util.HashMap;

public class KeyValueMap extends HashMap<String, String> {
}
