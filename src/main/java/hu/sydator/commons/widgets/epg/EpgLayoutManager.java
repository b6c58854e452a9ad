/*
 * Owns the grid's scroll position and turns each EpgGridAdapter item into a child view placed at
 * its content bounds minus that position. EpgView pushes the content size in with setContentSize
 * when it rebuilds the items. Each layout pass or scroll step clamps the position against that
 * size and then places every visible child again from scratch. The scroll direction is set from
 * outside during a drag and decides which axes RecyclerView may scroll.
 */
package hu.sydator.commons.widgets.epg;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out the cells of an EpgView at their bounds, scrolled in both directions. Channel logos
 * stay at the left edge, time bar labels at the top, and the hairline spans the view's height.
 * Programmes are drawn first, so the channel column and the time bar cover them.
 */
public class EpgLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Values for scrollDirection: SCROLL_ANY lets both axes scroll, and each of the others locks
     * out the opposite axis.
     */
    public static final int SCROLL_ANY = 0;
    public static final int SCROLL_HORIZONTAL = 1;
    public static final int SCROLL_VERTICAL = 2;

    private final EpgGridAdapter adapter;
    private int scrollX;
    private int scrollY;
    /**
     * Zero until setContentSize is first called, which pins the scroll at 0 on both axes.
     */
    private int contentWidth;
    private int contentHeight;
    private int scrollDirection = SCROLL_ANY;

    EpgLayoutManager(EpgGridAdapter adapter) {
        this.adapter = adapter;
    }

    void setContentSize(int width, int height) {
        contentWidth = width;
        contentHeight = height;
    }

    public int getScrollX() {
        return scrollX;
    }

    public int getScrollY() {
        return scrollY;
    }

    /**
     * Moves the viewport to the given content position, kept inside the content.
     */
    public void scrollTo(int x, int y) {
        scrollX = x;
        scrollY = y;
        requestLayout();
    }

    /**
     * Limits scrolling to one axis (SCROLL_HORIZONTAL, SCROLL_VERTICAL) or none (SCROLL_ANY).
     */
    public void setScrollDirection(int scrollDirection) {
        this.scrollDirection = scrollDirection;
    }

    public int getScrollDirection() {
        return scrollDirection;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollDirection != SCROLL_VERTICAL;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollDirection != SCROLL_HORIZONTAL;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        // Clamp before placing children, since scrollTo or a smaller content size can leave the
        // position out of range.
        clampScroll();
        fill(recycler);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int old = scrollX;
        scrollX += dx;
        clampScroll();
        fill(recycler);
        // Returns only the part of dx actually applied. With scrollX 590, dx 30 and a limit of
        // 600, scrollX becomes 600 and 10 is reported, which tells RecyclerView the edge was
        // reached.
        return scrollX - old;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int old = scrollY;
        scrollY += dy;
        clampScroll();
        fill(recycler);
        return scrollY - old;
    }

    private void clampScroll() {
        // The upper limit is content size minus view size, e.g. contentWidth 1000 and width 400
        // allow 0 to 600; when content is smaller than the view the limit is negative and the
        // outer max holds the position at 0.
        scrollX = Math.max(0, Math.min(scrollX, contentWidth - getWidth()));
        scrollY = Math.max(0, Math.min(scrollY, contentHeight - getHeight()));
    }

    /**
     * The cell's place on screen; channels ignore the horizontal scroll, time labels and the
     * hairline the vertical one.
     */
    private Rect screenRect(EpgGridAdapter.Item item) {
        Rect b = item.bounds;
        switch (item.type) {
            case EpgGridAdapter.TYPE_CHANNEL:
                return new Rect(b.left, b.top - scrollY, b.right, b.bottom - scrollY);
            case EpgGridAdapter.TYPE_TIME:
                return new Rect(b.left - scrollX, b.top, b.right - scrollX, b.bottom);
            case EpgGridAdapter.TYPE_HAIRLINE:
                // The hairline ignores the item's own top and bottom and always runs from 0 to the
                // view's height.
                return new Rect(b.left - scrollX, 0, b.right - scrollX, getHeight());
            default:
                return new Rect(b.left - scrollX, b.top - scrollY, b.right - scrollX, b.bottom - scrollY);
        }
    }

    /**
     * Drawing order of a cell type: views of a higher layer are added later and so drawn over
     * lower ones.
     */
    private static int layer(int type) {
        switch (type) {
            case EpgGridAdapter.TYPE_CHANNEL:
                return 1;
            case EpgGridAdapter.TYPE_TIME:
                return 2;
            case EpgGridAdapter.TYPE_HAIRLINE:
                return 3;
            default:
                return 0;
        }
    }

    private void fill(RecyclerView.Recycler recycler) {
        // Every child goes to scrap first; visible cells are then taken back by position, so each
        // is re-added whether or not it moved.
        detachAndScrapAttachedViews(recycler);
        List<EpgGridAdapter.Item> items = adapter.getItems();
        Rect viewport = new Rect(0, 0, getWidth(), getHeight());
        // All items are scanned once per layer, four passes in all, so each layer's views are
        // added after those of the layer below.
        for (int layer = 0; layer <= 3; layer++) {
            for (int position = 0; position < items.size(); position++) {
                EpgGridAdapter.Item item = items.get(position);
                if (layer(item.type) != layer) {
                    continue;
                }
                Rect rect = screenRect(item);
                if (!Rect.intersects(rect, viewport)) {
                    continue;
                }
                View view = recycler.getViewForPosition(position);
                addView(view);
                view.measure(View.MeasureSpec.makeMeasureSpec(rect.width(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(rect.height(), View.MeasureSpec.EXACTLY));
                layoutDecorated(view, rect.left, rect.top, rect.right, rect.bottom);
            }
        }
        // Whatever is still in scrap was not needed this pass. The list is copied because
        // recycling removes entries from it.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }
}
