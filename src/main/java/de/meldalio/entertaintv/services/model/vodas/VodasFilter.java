/*
 * Holds one filter as parsed from JSON: its caption, current value, sort key, selectable options
 * and a reset link. It reports itself as selected whenever a value is present.
 */
package de.meldalio.entertaintv.services.model.vodas;

import com.google.gson.annotations.SerializedName;

import android.text.TextUtils;

import de.meldalio.entertaintv.services.model.Filter;

import java.util.ArrayList;

import jsonpath.JsonPaths;

public class VodasFilter implements Filter {
    @SerializedName("by")
    private String sortBy;
    @SerializedName("caption")
    private String caption;
    @SerializedName("value")
    private String value;
    /**
     * Read from the "values" key, distinct from the single "value" key above.
     */
    @SerializedName("values")
    private ArrayList<VodasFilterOption> filterOptions;
    /**
     * Only the href of the nested reset object is kept.
     */
    @JsonPaths.Path("reset/href")
    private String resetHref;

    @Override
    public String getCaption() {
        return caption;
    }

    @Override
    public String getValue() {
        return value;
    }

    public ArrayList<VodasFilterOption> getFilterOptions() {
        return filterOptions;
    }

    public String getResetHref() {
        return resetHref;
    }

    public String getSortBy() {
        return sortBy;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * Passing null or an empty string makes isSelected return false.
     */
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean isSelected() {
        // Both null and "" count as not selected, via TextUtils.isEmpty.
        return !TextUtils.isEmpty(value);
    }
}
