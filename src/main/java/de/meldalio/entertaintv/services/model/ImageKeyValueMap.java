/*
 * Named HashMap from string keys to string values, adding no behaviour of its own.
 */
package de.meldalio.entertaintv.services.model;

import java.util.HashMap;

public class ImageKeyValueMap extends HashMap<String, String>
{
}
