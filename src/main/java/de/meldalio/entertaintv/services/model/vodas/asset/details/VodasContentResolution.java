/*
 * Width and height are stored as Integer objects, and both getters turn a missing value into 0.
 */
package de.meldalio.entertaintv.services.model.vodas.asset.details;

import java.io.Serializable;

public class VodasContentResolution implements Serializable {

    private static final long serialVersionUID = 1638703298892484526L;

    private Integer width;
    private Integer height;

    public int getHeight() {
        return height != null ? height : 0;
    }

    public int getWidth() {
        return width != null ? width : 0;
    }
}
