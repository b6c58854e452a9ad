/*
 * Adds left swipe to a ModuleView, which is a RecyclerView since it is passed to
 * ItemTouchHelper.attachToRecyclerView. prepareSwipeModuleView must run first: it creates the
 * helper once, from either the caller's callback or a default callback, and attaches it. After
 * that, enableSwipe attaches or detaches the same helper. The default callback paints a coloured
 * background and an optional icon behind the row being swiped, reports finished swipes to an
 * OnSwipeListener, and caps the drawn swipe distance with the swipeSize threshold.
 */
package hu.sydator.commons.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import hu.sydator.commons.widgets.modular.ModuleView;

public class SwipeableModuleView extends ModuleView {
    /**
     * Values for swipeSize: the row stops being drawn beyond 0.2, 0.5, 0.8 or 0.99 of its width;
     * any other value acts like AT_MIDDLE.
     */
    public final static int AT_BEGINNING = 0, AT_MIDDLE = 1, AT_END = 2, AT_NEVER_END = 3;
    /**
     * Status flag to verify if swiping is enabled
     */
    private boolean isItemDecorationSupported = false;
    /**
     * Created on the first prepare call and reused afterward; later prepare calls only reattach
     * it, and the callback they pass is not used.
     */
    private ItemTouchHelper itemTouchHelper;
    
    public SwipeableModuleView(Context context) {
        super(context);
    }
    
    public SwipeableModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public SwipeableModuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    /**
     * Throws unless prepare has run; true attaches the helper to this view, and false detaches it
     * by attaching to null.
     */
    public void enableSwipe(Boolean status) {
        if (itemTouchHelper == null)
            throw new UnsupportedOperationException("Must have your SwipeableModuleView already prepared.");
        
        this.isItemDecorationSupported = status;
        
        if (status) {
            itemTouchHelper.attachToRecyclerView(this);
        } else {
            itemTouchHelper.attachToRecyclerView(null);
        }
    }
    
    public boolean isSwipeEnabled() {
        return isItemDecorationSupported;
    }
    
    /**
     * Prepares the SwipeableModuleView with a onSwipeListener, a swipe background color, a swipe drawable, a drawable margin and a swipe size.
     */
    public void prepareSwipeModuleView(final OnSwipeListener onSwipeListener,
                                       final int color,
                                       final Drawable drawable,
                                       final float margin,
                                       final int swipeSize) {
        
        // A color of 0 is treated as unset and replaced by the platform light background color.
        prepareSwipeModuleView(getDefaultCallback(onSwipeListener,
                color == 0 ? getResources().getColor(android.R.color.background_light) : color,
                drawable, margin, swipeSize));
    }
    
    public void prepareSwipeModuleView(ItemTouchHelper.SimpleCallback callback) {
        // Preparing also marks swipe as enabled.
        isItemDecorationSupported = true;
        if (itemTouchHelper == null) {
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(this);
        } else {
            itemTouchHelper.attachToRecyclerView(this);
        }
    }
    
    private ItemTouchHelper.SimpleCallback getDefaultCallback(final OnSwipeListener onSwipeListener,
                                                              final int color,
                                                              final Drawable drawable,
                                                              final float margin,
                                                              final int swipeSize) {
        // Drag directions are 0 and only left swipe is allowed.
        return new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            // we want to cache this and not allocate anything repeatedly in the onChildDraw method
            Drawable background;
            // Caller's icon; null means only the background is painted.
            Drawable icon;
            int iconMargin;
            boolean initialized;
            // dX from the previous draw, used to tell a released row that is still moving left
            // from one moving back.
            float lastdX = 0;
            
            // Runs on the first onChildDraw, so the background drawable is built once and reused.
            private void init() {
                background = new ColorDrawable(color);
                this.icon = drawable;
                // The margin is truncated to whole pixels.
                this.iconMargin = (int) margin;
                initialized = true;
            }
            
            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return super.getSwipeDirs(recyclerView, viewHolder);
            }
            
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // With no drag directions, ItemTouchHelper has no move to report; any call here
                // throws.
                throw new UnsupportedOperationException("ModuleView does not support drag and drop action");
            }
            
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                // A null listener means swipes are ignored; this callback itself changes nothing
                // in the adapter.
                if (onSwipeListener != null)
                    onSwipeListener.onSwiped(viewHolder);
            }
            
            @Override
            public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                View itemView = viewHolder.itemView;
                
                // Rows without an adapter position, such as rows being removed, get no swipe
                // drawing.
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                
                if (!initialized) {
                    init();
                }
                
                // dX is negative when swiping left, so the background spans from the shifted right
                // edge to the original one, e.g. right 500 and dX -120 give 380 to 500.
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                background.draw(canvas);
                
                if (icon != null) {
                    final int itemHeight = itemView.getBottom() - itemView.getTop();
                    final int intrinsicWidth = icon.getIntrinsicWidth();
                    final int intrinsicHeight = this.icon.getIntrinsicHeight();
                    // The icon is right-aligned inside the margin.
                    final int iconLeft = itemView.getRight() - iconMargin - intrinsicWidth;
                    final int iconRight = itemView.getRight() - iconMargin;
                    // Centred vertically, e.g. a 100-pixel row and a 24-pixel icon give a top
                    // offset of 38.
                    final int iconTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                    final int iconBottom = iconTop + intrinsicHeight;
                    icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
                    icon.draw(canvas);
                }
                
                // Negative pixel limit for dX, e.g. width 400 with AT_END gives -320.
                int threshold = 0;
                switch (swipeSize) {
                    case AT_NEVER_END:
                        threshold = (int) -(itemView.getWidth() * 0.99);
                        break;
                    case AT_END:
                        threshold = (int) -(itemView.getWidth() * 0.8);
                        break;
                    case AT_MIDDLE:
                        threshold = -itemView.getWidth() / 2;
                        break;
                    case AT_BEGINNING:
                        threshold = (int) -(itemView.getWidth() * 0.2);
                        break;
                    default:
                        threshold = -itemView.getWidth() / 2;
                }
                
                // Beyond the threshold the row is not drawn, only the background and icon, and
                // lastdX keeps its old value.
                if (dX < threshold) {
                    return;
                }
                
                // After release, a dX below the previous one, meaning the row is still moving
                // left, is replaced by the threshold, so the row is drawn there. For example, with
                // a threshold of -200, lastdX -180 and dX -190, the row is drawn at -200; a row
                // moving back uses its real dX.
                super.onChildDraw(canvas, recyclerView, viewHolder, isCurrentlyActive ? dX : (lastdX > dX ? threshold : dX), dY, actionState, isCurrentlyActive);
                lastdX = dX;
            }
        };
    }
    
    
    /**
     * Called only by the default callback; a callback passed directly to prepareSwipeModuleView
     * does not notify it.
     */
    public interface OnSwipeListener {
        /**
         * Notifies when an item of the recyclerView has been swiped.
         */
        void onSwiped(RecyclerView.ViewHolder viewHolder);
    }
}
