/*
 * Holds one sort option read from JSON: a caption, a sort key and a link, plus a reset link nested
 * under reset/href. Whether the option is selected comes from that reset link, not from a stored
 * flag.
 */
package de.meldalio.entertaintv.services.model.vodas;

import com.google.gson.annotations.SerializedName;
import jsonpath.JsonPaths;

import android.text.TextUtils;

import de.meldalio.entertaintv.services.model.Sort;

public class VodasSort implements Sort {

    @SerializedName("caption")
    private String caption;
    @SerializedName("by")
    private String sortBy;
    @SerializedName("href")
    private String href;
    @JsonPaths.Path("reset/href")
    private String resetHref;

    @Override
    public String getCaption() {
        return caption;
    }

    public String getHref() {
        return href;
    }

    public String getResetHref() {
        return resetHref;
    }

    public String getSortBy() {
        return sortBy;
    }

    /**
     * The option counts as selected whenever its reset link is non-null and non-empty; a missing
     * reset object leaves the field null and the option unselected.
     */
    @Override
    public boolean isSelected() {
        return !TextUtils.isEmpty(resetHref);
    }
}
