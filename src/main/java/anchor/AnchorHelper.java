package anchor;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleAttributes;
import hu.sydator.commons.widgets.modular.ModuleIds;
import hu.sydator.commons.widgets.modular.ModuleLayoutManager;

/**
 * Keeps a sticky module (the anchor) at the start of the viewport: of the sticky modules that have
 * scrolled to or past the start, the last one stays pinned there, until the next sticky module
 * pushes it out.
 */
public class AnchorHelper {

    private final ModuleLayoutManager layoutManager;
    private final ModuleAttributes attributes;
    private int anchorPosition = RecyclerView.NO_POSITION;
    private Rect anchorRect;
    private int pushingStart = -1;
    /** Positions seen holding a sticky module, for the passes that reach them without a view. */
    private final SparseBooleanArray stickyPositions = new SparseBooleanArray();

    public AnchorHelper(ModuleLayoutManager layoutManager, ModuleAttributes attributes) {
        this.layoutManager = layoutManager;
        this.attributes = attributes;
    }

    /**
     * Starts a layout pass, which reports the sticky modules again through updateAnchor.
     */
    public void beginLayout() {
        anchorPosition = RecyclerView.NO_POSITION;
        anchorRect = null;
        pushingStart = -1;
    }

    public boolean isAnchor(View child, int position) {
        if (child == null) {
            return stickyPositions.get(position);
        }
        Module module = (Module) child.getTag(ModuleIds.module);
        boolean sticky = module != null && module.isSticky();
        stickyPositions.put(position, sticky);
        return sticky;
    }

    /**
     * Takes a sticky module's layout rect. A module that starts at or before the scroll offset
     * becomes the anchor, pinned at the start; the first one after it limits how far it may reach.
     */
    public void updateAnchor(int position, Rect rect, boolean inViewport) {
        boolean vertical = attributes.isVertical();
        int start = vertical ? rect.top : rect.left;
        int size = vertical ? rect.height() : rect.width();
        int offset = layoutManager.getScrollOffset();
        if (start <= offset) {
            anchorPosition = position;
            anchorRect = vertical ? new Rect(rect.left, 0, rect.right, size) : new Rect(0, rect.top, size, rect.bottom);
            pushingStart = -1;
        } else if (anchorRect != null && pushingStart < 0) {
            pushingStart = start - offset;
            int shift = Math.min(0, pushingStart - (vertical ? anchorRect.height() : anchorRect.width()));
            if (vertical) {
                anchorRect.offsetTo(anchorRect.left, shift);
            } else {
                anchorRect.offsetTo(shift, anchorRect.top);
            }
        }
    }

    public boolean hasAnchor() {
        return anchorPosition != RecyclerView.NO_POSITION && anchorRect != null;
    }

    public int getAnchorPosition() {
        return anchorPosition;
    }

    public Rect getAnchorRect() {
        return anchorRect;
    }

    /**
     * The modules changed: their positions are learned again.
     */
    public void invalidate() {
        beginLayout();
        stickyPositions.clear();
    }

    public void saveState(Bundle bundle) {
        bundle.putInt("anchorPosition", anchorPosition);
    }

    public void restoreState(Bundle bundle) {
        anchorPosition = bundle.getInt("anchorPosition", RecyclerView.NO_POSITION);
        anchorRect = null;
    }
}
