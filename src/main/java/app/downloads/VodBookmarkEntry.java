/*
 * Pairs a VOD bookmark item with the HTTP action used to send it to the server; BookmarkManager
 * keeps and persists these entries in its VOD list.
 */
package app.downloads;

import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasHttpAction;
import de.meldalio.entertaintv.services.model.vodas.bookmark.LocalPlayerBookmarkItem;

import java.io.Serializable;
import java.util.Objects;

public class VodBookmarkEntry implements Serializable {

    /**
     * Fixed so that Java serialization of existing entries stays compatible when the class
     * changes.
     */
    private static final long serialVersionUID = 3507465834286068304L;

    private VodasHttpAction httpAction;
    private LocalPlayerBookmarkItem item;

    public VodBookmarkEntry(VodasHttpAction httpAction, LocalPlayerBookmarkItem item) {
        this.httpAction = httpAction;
        this.item = item;
    }

    LocalPlayerBookmarkItem getItem() {
        return item;
    }

    VodasHttpAction getHttpAction() {
        return httpAction;
    }

    /**
     * Only complete entries are uploaded by sendVodBookmarks. An entry built from server data has
     * no action, so this returns false.
     */
    boolean isComplete() {
        return httpAction != null
                && item != null;
    }

    void setHttpAction(VodasHttpAction httpAction) {
        this.httpAction = httpAction;
    }

    /**
     * Both fields take part, so the same item with a different action counts as a different entry.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VodBookmarkEntry that = (VodBookmarkEntry) o;
        return Objects.equals(httpAction, that.httpAction) && Objects.equals(item, that.item);
    }

    @Override
    public int hashCode() {
        return Objects.hash(httpAction, item);
    }

    @Override
    public String toString() {
        return String.format("%s\n%s", item, httpAction);
    }
}
