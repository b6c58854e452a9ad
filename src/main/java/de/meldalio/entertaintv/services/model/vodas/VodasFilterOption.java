/*
 * Holds one selectable option of a filter: its caption, id, item count and the link that applies
 * it.
 */
package de.meldalio.entertaintv.services.model.vodas;

import com.google.gson.annotations.SerializedName;

import de.meldalio.entertaintv.services.model.FilterOption;

import jsonpath.JsonPaths;

public class VodasFilterOption implements FilterOption {
    @SerializedName("caption")
    private String caption;
    /**
     * Primitive, so an option without a count reads 0.
     */
    @SerializedName("count")
    private int count;
    @SerializedName("id")
    private String id;
    /**
     * Only the href of the nested apply object is kept.
     */
    @JsonPaths.Path("apply/href")
    private String applyHref;

    public String getApplyHref() {
        return applyHref;
    }

    @Override
    public String getCaption() {
        return caption;
    }

    public int getCount() {
        return count;
    }

    public String getId() {
        return id;
    }
}
