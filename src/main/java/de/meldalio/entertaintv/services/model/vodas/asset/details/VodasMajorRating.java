/*
 * Rating summary holding its source name, the number of ratings and the rating value, each read
 * through a getter.
 */
package de.meldalio.entertaintv.services.model.vodas.asset.details;

import java.io.Serializable;

public class VodasMajorRating implements Serializable {

    private String source;
    private int count;
    private float value;

    public int getCount() {
        return count;
    }

    public String getSource() {
        return source;
    }

    public float getValue() {
        return value;
    }
}
