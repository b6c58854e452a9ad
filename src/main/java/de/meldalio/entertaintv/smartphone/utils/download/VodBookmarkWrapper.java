/*
 * Pairs a bookmark-set HTTP action with a local player bookmark item so the two serialize and
 * compare as one value.
 */
package de.meldalio.entertaintv.smartphone.utils.download;

import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasHttpAction;
import de.meldalio.entertaintv.services.model.vodas.bookmark.LocalPlayerBookmarkItem;

import java.io.Serializable;
import java.util.Objects;

public class VodBookmarkWrapper implements Serializable {

    private static final long serialVersionUID = 3507465834286068304L;

    private VodasHttpAction bookmarkSet;

    private LocalPlayerBookmarkItem bookmarkItem;

    public VodBookmarkWrapper(VodasHttpAction bookmarkSet, LocalPlayerBookmarkItem bookmarkItem) {
        this.bookmarkSet = bookmarkSet;
        this.bookmarkItem = bookmarkItem;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The class must match exactly, so a subclass instance never equals a VodBookmarkWrapper.
        if (o == null || VodBookmarkWrapper.class != o.getClass()) return false;
        VodBookmarkWrapper that = (VodBookmarkWrapper) o;
        return Objects.equals(bookmarkSet, that.bookmarkSet) &&
                       Objects.equals(bookmarkItem, that.bookmarkItem);
    }

    LocalPlayerBookmarkItem getBookmarkItem() {
        return bookmarkItem;
    }

    VodasHttpAction getBookmarkSet() {
        return bookmarkSet;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps the two methods consistent.
        return Objects.hash(bookmarkSet, bookmarkItem);
    }

    boolean isValid() {
        // Both parts are required, because the constructor and setter store null without checking.
        return bookmarkSet != null && bookmarkItem != null;
    }

    /**
     * Replacing bookmarkSet also changes what equals and hashCode return.
     */
    void setBookmarkSet(VodasHttpAction bookmarkSet) {
        this.bookmarkSet = bookmarkSet;
    }
}
