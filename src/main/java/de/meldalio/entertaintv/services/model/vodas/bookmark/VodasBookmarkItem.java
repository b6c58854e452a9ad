/*
 * Read-only bookmark entry with an asset id, a boxed position and an update stamp. The position
 * getters replace a missing position with a fallback.
 */
package de.meldalio.entertaintv.services.model.vodas.bookmark;

public class VodasBookmarkItem {

    private String assetId;

    private Integer position;

    private String updatedOn;

    public String getAssetId() {
        return assetId;
    }

    public Integer getPosition() {
        return getPosition(0);
    }

    /**
     * Unboxes a set position; for a null one it returns defaultValue, so getPosition() gives 0 and
     * never null.
     */
    public Integer getPosition(int defaultValue) {
        return position != null ? position.intValue() : defaultValue;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    @Override
    public String toString() {
        return String.format("asset: %s; updatedOn: %s; position: %s;", assetId, updatedOn, position);
    }
}
