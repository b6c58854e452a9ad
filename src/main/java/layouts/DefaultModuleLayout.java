package layouts;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import hu.sydator.commons.widgets.modular.ModuleLayoutManager;
import hu.sydator.commons.widgets.modular.ModuleView;

/**
 * The layout of a module that names none: a grid of one column (or a fixed count) that lines items
 * up along the scroll axis after the one before, with paddings and dividers (dimen resource ids)
 * between the items of the same layout.
 */
public class DefaultModuleLayout implements ModuleLayoutManager.ModuleLayout {

    private int paddingStart, paddingTop, paddingEnd, paddingBottom;
    private int horizontalDividerResId, verticalDividerResId;
    private int columnCount = 1;
    private int columnCountResId;

    public DefaultModuleLayout() {
    }

    /**
     * The column count comes from the given integer resource.
     */
    public DefaultModuleLayout(int columnCountResId) {
        this.columnCountResId = columnCountResId;
    }

    public DefaultModuleLayout setPadding(int start, int top, int end, int bottom) {
        paddingStart = start;
        paddingTop = top;
        paddingEnd = end;
        paddingBottom = bottom;
        return this;
    }

    public DefaultModuleLayout setPaddingStart(int paddingStart) {
        this.paddingStart = paddingStart;
        return this;
    }

    public DefaultModuleLayout setPaddingEnd(int paddingEnd) {
        this.paddingEnd = paddingEnd;
        return this;
    }

    /**
     * The gaps between items across and along the scroll axis, as dimen resource ids; 0 for none.
     */
    public DefaultModuleLayout setDividers(int horizontalDividerResId, int verticalDividerResId) {
        this.horizontalDividerResId = horizontalDividerResId;
        this.verticalDividerResId = verticalDividerResId;
        return this;
    }

    public DefaultModuleLayout setFixedColumnCount(int fixedColumnCount) {
        this.columnCount = Math.max(1, fixedColumnCount);
        this.columnCountResId = 0;
        return this;
    }

    public int getCustomColumnCount(Context context) {
        return columnCountResId > 0 ? context.getResources().getInteger(columnCountResId) : columnCount;
    }

    private static int dimen(Context context, int resId) {
        return resId == 0 ? 0 : context.getResources().getDimensionPixelSize(resId);
    }

    private static int crossSize(ModuleView.LayoutContext layoutContext) {
        RecyclerView.LayoutManager manager = (RecyclerView.LayoutManager) layoutContext;
        return layoutContext.isVertical() ? manager.getWidth() : manager.getHeight();
    }

    /**
     * Places the item after the rect of the previous position: beside it in the same row when both
     * share this layout and the row has room, else at the start of the next row.
     */
    @Override
    public Rect getViewPosition(View view, int position, SparseArray<Rect> childRects, SparseArray<ModuleLayoutManager.ModuleLayout> moduleLayouts, ModuleView.LayoutContext layoutContext) {
        Context context = view.getContext();
        boolean vertical = layoutContext.isVertical();
        int columns = getCustomColumnCount(context);
        int across = dimen(context, vertical ? horizontalDividerResId : verticalDividerResId);
        int along = dimen(context, vertical ? verticalDividerResId : horizontalDividerResId);
        int length = vertical ? view.getMeasuredHeight() : view.getMeasuredWidth();
        int width = vertical ? view.getMeasuredWidth() : view.getMeasuredHeight();

        Rect previous = position > 0 ? childRects.get(position - 1) : null;
        boolean sameLayout = previous != null && moduleLayouts.get(position - 1) == this;
        int column = 0;
        int start;
        if (previous == null) {
            start = paddingTop + layoutContext.getItemSpacing();
        } else if (!sameLayout) {
            start = (vertical ? previous.bottom : previous.right) + layoutContext.getItemSpacing() + paddingTop;
        } else {
            int previousCross = vertical ? previous.left : previous.top;
            int previousColumn = columns > 1 ? (previousCross - paddingStart) / Math.max(1, width + across) : 0;
            column = previousColumn + 1 < columns ? previousColumn + 1 : 0;
            start = column == 0 ? (vertical ? previous.bottom : previous.right) + along : (vertical ? previous.top : previous.left);
        }
        int cross = paddingStart + column * (width + across);
        return vertical ? new Rect(cross, start, cross + width, start + length) : new Rect(start, cross, start + length, cross + width);
    }

    @Override
    public int getPaddingBottom(Context context) {
        return paddingBottom;
    }

    @Override
    public int getPaddingEnd(Context context) {
        return paddingEnd;
    }

    /**
     * With several columns an item takes its share of the cross size, less paddings and dividers.
     */
    @Override
    public ModuleLayoutManager.DesiredViewSize getDesiredViewSize(View view, int position, ModuleView.LayoutContext layoutContext) {
        Context context = view.getContext();
        int columns = getCustomColumnCount(context);
        if (columns <= 1) {
            return null;
        }
        int across = dimen(context, layoutContext.isVertical() ? horizontalDividerResId : verticalDividerResId);
        int size = (crossSize(layoutContext) - paddingStart - paddingEnd - (columns - 1) * across) / columns;
        return layoutContext.isVertical() ? new ModuleLayoutManager.DesiredViewSize(size, null) : new ModuleLayoutManager.DesiredViewSize(null, size);
    }
}
