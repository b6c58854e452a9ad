/*
 * Read-only model of one item in a license page's data list: display text, font, color, link and
 * the top and bottom insets.
 */
package de.meldalio.entertaintv.smartphone.service.model.control.license;

import java.io.Serializable;

import jsonpath.JsonPaths;

public class Data implements Serializable {

    /**
     * The path annotation reads this value from the bottom key nested under an insets object, not
     * from a top-level key; top below is read the same way.
     */
    @JsonPaths.Path("insets/bottom")
    private String bottom;

    private String displayColor;

    private String displayFont;

    private String displayString;

    private String href;

    @JsonPaths.Path("insets/top")
    private String top;

    public String getBottom() {
        return bottom;
    }

    public String getDisplayColor() {
        return displayColor;
    }

    public String getDisplayFont() {
        return displayFont;
    }

    public String getDisplayString() {
        return displayString;
    }

    public String getHref() {
        return href;
    }

    public String getTop() {
        return top;
    }
}
