/*
 * Lays out a RecyclerView's items as modules whose rects come from each item's ModuleLayout, and
 * scrolls by moving a single scrollOffset instead of shifting views. layoutChildren walks
 * positions from 0 and computes and caches a content-space rect per position in childRects. It
 * attaches views whose rect falls in the viewport widened by overdraw, recycles the rest, and
 * stops at the first rect past that window unless a scroll target lies further. toScrolledRect
 * turns cached rects into on-screen ones by subtracting the offset, mirroring them in
 * right-to-left horizontal mode. Adapter change callbacks clear the caches so the next pass
 * recomputes rects, and scroll requests set scrollTargetPosition, which a later pass resolves into
 * an offset.
 */
package hu.sydator.commons.widgets.modular;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.Checkable;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import module.adapter.ModuleAdapter;
import anchor.AnchorHelper;
import app.scroll.ScrollAdjuster;
import app.core3.ViewUtils;

import java.util.ArrayList;

public class ModuleLayoutManager extends RecyclerView.LayoutManager implements ModuleView.LayoutContext {

    /**
     * Set by layoutChildren to one past the last visited position whose rect ends before the
     * visible window (overdraw not applied), so it stays 0 when nothing lies before the window.
     */
    protected int firstVisibleIndex;
    /**
     * Last visited position whose rect overlapped the visible window without overdraw; reset to 0
     * at the start of each layoutChildren pass.
     */
    protected int lastVisibleIndex;
    /**
     * Distance scrolled along the scroll axis in content coordinates; cached rects are never
     * shifted, toScrolledRect subtracts this value when laying out.
     */
    protected int scrollOffset = 0;
    /**
     * Total scrollable length from estimateContentSize, top and bottom offsets included; scroll
     * clamping, scroll range and prefetch distances all read it.
     */
    protected int contentSize = 0;
    /**
     * Display rotation captured once at construction; it is saved so a restore can tell whether
     * the rotation changed.
     */
    protected int displayRotation;
    protected AnchorHelper anchorHelper;
    protected ModuleAttributes attributes;
    protected ModuleView moduleView;
    /**
     * Position to scroll to on a later layout pass, or null; while it is beyond the current
     * position the layout loop keeps going past the viewport so the target's rect gets computed.
     */
    protected Integer scrollTargetPosition;
    /**
     * Positions reported by onItemsAdded, shifted when later insertions land before them; with an
     * item animator their views start at the previous position's rect. Cleared after any
     * onLayoutChildren except a pre-layout with an animator.
     */
    protected ArrayList<Integer> addedPositions = new ArrayList<>();
    /**
     * Cached content-space rect per adapter position; a missing entry makes layoutChildren measure
     * that position again. getViewPosition receives these so a module can be placed relative to
     * earlier ones.
     */
    protected SparseArray<Rect> childRects = new SparseArray<>();
    /**
     * ModuleLayout per position, stored as each position is measured; estimateContentSize reads
     * the last position's entry for its end padding.
     */
    protected SparseArray<ModuleLayout> moduleLayouts = new SparseArray<>();
    /**
     * Views attached for each adapter position during the current pass; getAnchorView and the
     * anchor step read it.
     */
    protected SparseArray<View> attachedViews = new SparseArray<>();
    /**
     * Starts each pass with the same views as attachedViews; entries reused in the pass are
     * removed, and whatever is left is recycled at the end of layoutChildren.
     */
    protected SparseArray<View> staleViews = new SparseArray<>();

    /*extra offset added to the start of the scroll target position's rect*/
    protected int pendingOffset = 0;

    /*if true, scrolltargetposition triggers a smoothscroll to offset, else it's just changes the scroll to offset directly*/
    protected boolean smoothScroll = false;

    /**
     * Attributes and rotation are read once here; the AnchorHelper receives this manager and the
     * attributes.
     */
    public ModuleLayoutManager(ModuleView moduleView) {
        this.moduleView = moduleView;
        this.attributes = moduleView.getAttributes();
        this.displayRotation = this.getDisplayRotation();
        this.anchorHelper = new AnchorHelper(this, attributes);
    }

    /**
     * Desired width and height of a module item view, a null value keeps the current layout params value.
     */
    public static class DesiredViewSize {
        public final Integer width;
        public final Integer height;

        public DesiredViewSize(Integer width, Integer height) {
            this.width = width;
            this.height = height;
        }
    }


    /**
     * Provides layout related informations of a module item.
     */
    public interface ModuleLayout {
        /**
         * Calculates the position of the view in a module.
         */
        public Rect getViewPosition(View view, int position, SparseArray<Rect> childRects, SparseArray<ModuleLayout> moduleLayouts, ModuleView.LayoutContext layoutContext);

        /**
         * Padding after the last module in vertical mode; estimateContentSize adds it only when a
         * rect exists for every position.
         */
        public int getPaddingBottom(Context context);

        /**
         * Horizontal counterpart of getPaddingBottom, used the same way by estimateContentSize.
         */
        public int getPaddingEnd(Context context);

        /**
         * createView applies a non-null result to the child's layout params before measuring it.
         */
        public DesiredViewSize getDesiredViewSize(View view, int position, ModuleView.LayoutContext layoutContext);
    }

    /**
     * Marks the module that fills the rest of the list; a ModuleAdapter holds one at most.
     */
    public interface Spacer {

    }

    public interface ModuleItem {

    }

    /**
     * Called from layoutAnchorView after the anchor rect is read and before layoutDecorated uses
     * it, so changes to the rect take effect.
     */
    protected void onLayoutAnchor(View child, Rect rect, AnchorHelper anchorHelper) {
        //override this to apply some translation to the view before it gets rendered on screen
    }

    /**
     * Reports a position's rect to the anchor helper only when anchoring is on and the helper
     * treats this child as the anchor; layoutChildren calls it for every visited position, with
     * inViewport telling whether the rect is in the widened window.
     */
    protected void syncAnchor(View child, int childPosition, Rect positionRect, boolean inViewport) {
        if (attributes.isAnchorEnabled() && anchorHelper.isAnchor(child, childPosition)) {
            anchorHelper.updateAnchor(childPosition, positionRect, inViewport);
        }
    }

    /**
     * The anchor is placed with layoutDecorated directly, bypassing toScrolledRect, so the
     * helper's rect is used as given with no scroll offset subtracted.
     */
    protected void layoutAnchorView(View anchorView) {
        Rect rect = anchorHelper.getAnchorRect();
        onLayoutAnchor(anchorView, rect, anchorHelper);
        layoutDecorated(anchorView, rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * When state.isPreLayout() is false the offset moves and everything is laid out again. Otherwise only
     * views for positions before firstVisibleIndex whose rect is in the viewport are added, then
     * shifted by the scroll amount.
     */
    protected void scrollChildren(RecyclerView.Recycler recycler, RecyclerView.State state, final int scrollAmountByUser, int ignoredScrollError) {
        // ignoredScrollError carries layoutChildren's pass counter through, which bounds how often
        // the clamping step at the end of layoutChildren recurses.
        if (state.isPreLayout() == false) {
            scrollOffset += scrollAmountByUser;
            layoutChildren(recycler, state, ignoredScrollError);
            return;
        }

        /*Maps the adapter positions to the attached children*/
        SparseArray<View> childrenPositionMap = new SparseArray<>(getChildCount());
        // Keyed by layout position rather than adapter position, so attached views whose adapter
        // position is NO_POSITION are still mapped.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            childrenPositionMap.put(getViewHolder(child).getLayoutPosition(), child);
        }

        scrollOffset += scrollAmountByUser;


        for (int position = 0; position < firstVisibleIndex; position++) {
            Rect rect = childRects.get(position);
            View child = childrenPositionMap.get(position);
            // needsAdd is true for an attached child whose item has no adapter position; such a
            // position gets no new view here.
            boolean needsAdd = child != null && getViewHolder(child).getAdapterPosition() == RecyclerView.NO_POSITION;
            boolean isModuleInViewPort = rect != null && isInViewport(rect);

            // The view is laid out at the already scrolled rect and then moved by the scroll
            // amount, which puts it where the old offset would. E.g. vertical rect top 500, old
            // offset 100, amount 50: 500 - 150 = 350, plus 50 gives 400 = 500 - 100.
            if (needsAdd == false && isModuleInViewPort) {
                child = createView(position, recycler);
                layoutChildAt(child, rect);
                if (isVertical()) {
                    child.offsetTopAndBottom(scrollAmountByUser);
                } else {
                    child.offsetLeftAndRight(scrollAmountByUser);
                }
            }
        }
    }

    protected void layoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state, final int ignoredScrollError) {
        // When called from onLayoutChildren the children were already scrapped, so both maps start
        // empty; from a scroll they hold the views currently attached.
        attachedViews.clear();
        staleViews.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ModuleAdapter.ModuleViewHolder holder = getViewHolder(child);
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                attachedViews.put(position, child);
                staleViews.put(position, child);
            }
        }

        if (this.scrollTargetPosition != null) {
            // The target is clamped into 0..state.getItemCount() - 1, e.g. 50 becomes 9 when state.getItemCount() is 10,
            // so the lookup below stays in range.
            scrollTargetPosition = Math.max(0, Math.min(scrollTargetPosition, state.getItemCount() - 1));
        }

        // Two copies of the cache: the before set feeds pre-layout and the after set the real
        // layout. Rects computed in this pass differ between them only when an item animator is
        // set.
        final SparseArray<Rect> childRectsBeforeLayout = childRects.clone();
        final SparseArray<Rect> newChildRects = childRects.clone();

        // Both indices are rebuilt from scratch by the classification step inside the loop.
        firstVisibleIndex = 0;
        lastVisibleIndex = 0;


        // Local sum of the main-axis sizes of visited rects, which estimateContentSize averages;
        // it shadows the field until the field is updated after the loop.
        int contentSize = 0;


        // The anchor helper is told a pass starts before any syncAnchor call of this pass.
        anchorHelper.beginLayout();

        int position = 0;
        while (position < state.getItemCount()) {
            Rect correctRect = childRectsBeforeLayout.get(position);
            Rect correctRectAfterScroll = newChildRects.get(position);
            View childView = attachedViews.get(position);

            // No cached rect: any view attached for this position is scrapped and a freshly
            // created, measured view supplies the rect.
            if (correctRect == null) {
                if (childView != null) {
                    attachedViews.remove(position);
                    staleViews.remove(position);
                    detachAndScrapView(childView, recycler);
                }

                childView = createView(position, recycler);
                // Stored before getViewPosition runs, so the layouts array passed to it already
                // holds this position's entry.
                moduleLayouts.put(position, getModuleLayout(childView));

                Rect viewPosition = null;
                Rect viewPositionAfterScroll = null;

                // An inserted item with an animator gets the previous position's before-rect, or
                // an empty rect at position 0, as its before-rect, and its computed rect as its
                // after-rect.
                if (hasItemAnimator() && addedPositions.contains(position)) {
                    /*We have to move the view, we'll create it at the last module position*/
                    viewPosition = position == 0 ? new Rect() : childRectsBeforeLayout.get(position - 1);
                    viewPositionAfterScroll = getModuleLayout(childView).getViewPosition(childView, position, newChildRects, moduleLayouts, this);
                    newChildRects.put(position, viewPositionAfterScroll);
                    childRectsBeforeLayout.put(position, viewPosition);

                } else if (hasItemAnimator() && getLayoutParamsOf(childView).isItemChanged()) {
                    //This items has been changed, we have to reset its position, but the new size can apply immediately
                    viewPositionAfterScroll = viewPosition = getModuleLayout(childView).getViewPosition(childView, position, newChildRects, moduleLayouts, this);
                    // A changed item uses its new rect for both viewPosition and the after set,
                    // but the before set records it at the previous position's rect.
                    childRectsBeforeLayout.put(position, position == 0 ? new Rect() : childRectsBeforeLayout.get(position - 1));
                    newChildRects.put(position, viewPositionAfterScroll);
                } else {
                    // Plain case: the rect is computed against the before set; with an animator it
                    // is computed again against the after set, since earlier rects may differ
                    // between the two sets.
                    viewPositionAfterScroll = viewPosition = getModuleLayout(childView).getViewPosition(childView, position, childRectsBeforeLayout, moduleLayouts, this);
                    if (hasItemAnimator()) {
                        viewPositionAfterScroll = getModuleLayout(childView).getViewPosition(childView, position, newChildRects, moduleLayouts, this);
                    }
                    childRectsBeforeLayout.put(position, viewPosition);
                    newChildRects.put(position, viewPositionAfterScroll);
                }

                correctRect = viewPosition;
                correctRectAfterScroll = viewPositionAfterScroll;

                // A new view outside the viewport is still created to measure its rect and keep
                // the anchor in sync. It is then passed to removeAndRecycleView rather than added to attachedViews.
                if (isInViewport(viewPosition) == false) {
                    syncAnchor(childView, position, viewPosition, false);
                    removeAndRecycleView(childView, recycler);
                } else {
                    // Membership was judged on the before-rect, but the view is laid out at the
                    // after-rect.
                    syncAnchor(childView, position, viewPositionAfterScroll, true);
                    layoutChildAt(childView, viewPositionAfterScroll);
                    attachedViews.put(position, childView);
                }

            } else if (isInViewport(correctRect)) {
                // A missing view is created and added; an existing one is laid out again, detached
                // and reattached, which moves it to the end of the child list, and taken out of
                // staleViews so the end-of-pass cleanup keeps it.
                if (childView == null) {
                    childView = createView(position, recycler);
                    syncAnchor(childView, position, correctRect, true);
                    layoutChildAt(childView, correctRect);
                } else {
                    syncAnchor(childView, position, correctRect, true);
                    layoutDecoratedRect(childView, correctRect);
                    detachView(childView);
                    attachView(childView);
                    staleViews.remove(position);
                }
                attachedViews.put(position, childView);
            } else {
                // Cached but outside the window: nothing is attached and the anchor still sees the
                // rect; a view already attached for it stays in staleViews and is recycled at the
                // end.
                syncAnchor(childView, position, correctRect, false);
            }

            /*least visible element needs to be calculated without applying the criteria below*/
            Rect rectToCheckPosition = state.isPreLayout() ? correctRect : correctRectAfterScroll;
            // E.g. scrollOffset 300, top offset 0: a rect spanning 0..300 gives -1 because its end
            // 300 is not past 300, so firstVisibleIndex becomes its position + 1.
            int cl = classifyRect(rectToCheckPosition, false);
            if (cl < 0) {
                firstVisibleIndex = position + 1;
            } else if (cl == 0) {
                lastVisibleIndex = position;
            }

            /*layouting stops at the first element after the visible area, unless the scroll target is further*/
            rectToCheckPosition = state.isPreLayout() ? correctRect : correctRectAfterScroll;
            cl = classifyRect(rectToCheckPosition, true);
            // E.g. offset 0, top offset 0, viewport 1000, overdraw 200: a rect starting at 1201
            // ends the loop, one starting at 1200 is still visited and counted.
            if (cl > 0 && (scrollTargetPosition == null || scrollTargetPosition <= position)) {
                //cl > 0 means element starts after the visible area
                break;
            }

            // Sizes come from the before-rect and include visited positions that were outside the
            // window.
            if (this.isVertical()) {
                contentSize += correctRect.bottom - correctRect.top;
            } else {
                contentSize += correctRect.right - correctRect.left;
            }

            position++;
        }


        // When anchoring is on and the helper has an anchor, its view is attached even if its
        // position was never reached or lay outside the window, and is laid out at the helper's
        // rect.
        if (attributes.isAnchorEnabled() && anchorHelper.hasAnchor()) {
            int anchorPosition = anchorHelper.getAnchorPosition();
            View anchorView = attachedViews.get(anchorPosition);

            if (anchorView == null) {
                anchorView = createView(anchorPosition, recycler);
                addView(anchorView);
                attachedViews.put(anchorPosition, anchorView);
                layoutAnchorView(anchorView);
            } else {
                // Detaching and reattaching moves the anchor to the end of the child list, so by
                // default it is drawn over the other children.
                layoutAnchorView(anchorView);
                detachView(anchorView);
                attachView(anchorView);
                staleViews.remove(anchorPosition);
            }
        }

        // Which rect set is kept depends on state.isPreLayout(): the before set when it is true, the after
        // set otherwise.
        childRects = state.isPreLayout() ? childRectsBeforeLayout.clone() : newChildRects.clone();

        /*Keeping track of the older content size, to detect when the content size crosses the viewport size*/
        int oldContentSize = this.contentSize;
        // estimateContentSize reads the childRects just assigned above, so it must come after that
        // assignment.
        this.contentSize = estimateContentSize(state, contentSize);

        // layoutPass counts nested relayouts within one layout request; the clamping step below
        // runs only while it is below 3.
        int layoutPass = ignoredScrollError;

        // The target resolves only when its rect exists in the kept set; otherwise it stays
        // pending for a later pass.
        if (this.scrollTargetPosition != null && childRects.get(this.scrollTargetPosition) != null) {
            Rect scrollTargetRect = childRects.get(this.scrollTargetPosition);

            //We got the requestScrollTo scroll pivot module position, but have to apply the offset as well
            int newScrollOffset = (isVertical() ? scrollTargetRect.top : scrollTargetRect.left) + pendingOffset;


            // E.g. target rect top 2400 and pendingOffset -100 give 2300. The jump sets the
            // offset, clears the target, relayouts through scrollChildren with 0, and raises
            // layoutPass so the clamp below has one pass fewer left.
            if (smoothScroll == false) {

                scrollOffset = newScrollOffset;
                scrollTargetPosition = null;

                layoutPass = ignoredScrollError + 1;
                scrollChildren(recycler, state, 0, ignoredScrollError);

            } else {
                //we cannot change the scroll offset, because its smoothScroll
                //It will trigger an extra relayout due smoothScrollBy

                if (isVertical()) {
                    // The view scrolls by the difference to the current offset; the offset itself
                    // then changes through scrollByAmount.
                    moduleView.smoothScrollBy(0, newScrollOffset - scrollOffset);
                } else {
                    if (ViewUtils.isRtl(moduleView)) {
                        // The delta is negated in right-to-left mode, matching the negation
                        // scrollByAmount applies to incoming amounts.
                        moduleView.smoothScrollBy(-newScrollOffset + scrollOffset, 0);
                    } else {
                        moduleView.smoothScrollBy(newScrollOffset - scrollOffset, 0);
                    }
                }

                scrollTargetPosition = null;

            }
        }


        // Whatever is left in staleViews was attached at the start of this pass but not reused.
        // That includes the views whose rects fell outside the viewport. The set is emptied once
        // recycled, so a pass that ran the scroll target's pass inside it does not recycle them again.
        for (int i = 0; i < staleViews.size(); i++) {
            removeAndRecycleView(staleViews.valueAt(i), recycler);
        }
        staleViews.clear();

        // Clamping step: corrects the offset against the new content size, capped at three nested
        // passes.
        if (layoutPass < 3) {

            int viewportSize = getViewportSize();
            // True when the content size crosses the viewport size in either direction, or stays
            // below it but changes; e.g. viewport 1000, old 900, new 1100 gives true. Clearing
            // childRects then makes the relayout measure every visited position again.
            boolean spacingChanged = (oldContentSize <= viewportSize && this.contentSize > viewportSize) || (oldContentSize > viewportSize && this.contentSize <= viewportSize) || (this.contentSize < viewportSize && oldContentSize != this.contentSize);

            if (state.isPreLayout() == false && spacingChanged) {
                childRects.clear();
            }

            // Content fits: the whole offset is scrolled back. E.g. contentSize 800, viewport
            // 1000, offset 150 calls scrollChildren with -150.
            if (this.contentSize <= getViewportSize() && scrollOffset > 0) {
                scrollChildren(recycler, state, -scrollOffset, layoutPass);
            } else {
                int rule = this.contentSize - getViewportSize();
                // Past the end: the offset is pulled back to contentSize - viewport. E.g. content
                // 3000, viewport 1000, offset 2300 gives -300, leaving 2000.
                if (scrollOffset > this.contentSize - getViewportSize() && rule >= 0) {
                    scrollChildren(recycler, state, this.contentSize - getViewportSize() - scrollOffset, layoutPass);
                } else {
                    // Otherwise a real layout relayouts only when the spacing changed, since
                    // childRects was just cleared in that case.
                    if (state.isPreLayout() == false && spacingChanged) {
                        layoutChildren(recycler, state, layoutPass);
                    }
                }
            }
        }
    }

    /**
     * Adds the view, then lays it out at its on-screen rect; layoutChildren and scrollChildren use
     * it for views created in the current pass.
     */
    protected void layoutChildAt(View view, Rect rect) {
        addView(view);
        layoutDecoratedRect(view, rect);

        // While the bound tag is true, the module gets onViewMeasured once for this holder;
        // setting it false makes later layouts skip the call.
        if ((Boolean) view.getTag(ModuleIds.bound)) {
            getModule(view).onViewMeasured(getViewHolder(view));
            view.setTag(ModuleIds.bound, false);
        }
    }

    public int getSpacing() {
        return attributes.getSpacing();
    }

    /**
     * Stores the target for a later layoutChildren pass; notify requests that pass through
     * notifyDataSetChanged on the adapter.
     */
    public void setRequestScrollTo(int position, int pendingOffset, boolean smooth, boolean notify) {
        this.smoothScroll = smooth;
        this.scrollTargetPosition = position;
        this.pendingOffset = pendingOffset;
        if (notify) {
            moduleView.getAdapter().notifyDataSetChanged();
        }
    }

    public int getFirstVisibleIndex() {
        return firstVisibleIndex;
    }

    public int getLastVisibleIndex() {
        return lastVisibleIndex;
    }

    /**
     * Content-space rect from the last kept set, or null when not computed; pass it to
     * toScrolledRect for screen coordinates.
     */
    public Rect getChildRect(int position) {
        return childRects.get(position);
    }

    /**
     * Returns -1 when the rect ends at or before the window start, 1 when it starts after the
     * window end, else 0; applyPadding widens both ends by overdraw. E.g. offset 500, top offset
     * 100, viewport 1000, no overdraw: window 400..1400, so 300..400 gives -1 and 1400..1500 gives
     * 0.
     */
    protected int classifyRect(Rect rect, boolean applyPadding) {
        int start = isVertical() ? rect.top : rect.left;
        int end = isVertical() ? rect.bottom : rect.right;
        int overdraw = applyPadding ? attributes.getOverdraw() : 0;
        int offset = scrollOffset - attributes.getTopOffset();

        if (end <= offset - overdraw) {
            return -1;
        }

        if (start > offset + getViewportSize() + overdraw) {
            return 1;
        }

        return 0;
    }

    /**
     * The size is exact when a rect exists for every position: the last rect's end plus that
     * module's end padding and the spacing. Otherwise it is the last stored rect's end plus the
     * average laid-out size times the number of positions without a rect. For example, 4 rects
     * ending at 1200, layoutedWidth 1200 and state.getItemCount() 10 give 1200 + 300 * 6 = 3000. The average
     * uses integer division. Both add the attributes' top and bottom offsets.
     */
    protected int estimateContentSize(RecyclerView.State state, int layoutedWidth) {
        // With no rects the size is 0, which makes scrollByAmount treat the content as fitting.
        if (childRects.size() == 0) {
            return 0;
        }

        if (state.getItemCount() == childRects.size()) {
            Context context = moduleView.getContext();
            ModuleLayout moduleLayout = moduleLayouts.get(state.getItemCount() - 1);
            Rect rect = childRects.get(state.getItemCount() - 1);
            int padding = isVertical() ? moduleLayout.getPaddingBottom(context) : moduleLayout.getPaddingEnd(context);
            int spacing = getSpacing();
            return (isVertical() ? rect.bottom + padding + spacing :
                    rect.right + padding + spacing) + attributes.getTopOffset() + attributes.getBottomOffset();
        }

        //Estimating, based on the average of the current layout pass
        Rect lastCalculatedRect = childRects.valueAt(childRects.size() - 1);
        // valueAt on a SparseArray follows ascending key order, so this is the rect of the highest
        // cached position.
        int lastLayoutedRectSize = isVertical() ? lastCalculatedRect.bottom : lastCalculatedRect.right;

        return lastLayoutedRectSize + ((layoutedWidth / childRects.size()) * (state.getItemCount() - childRects.size()))
                + attributes.getTopOffset() + attributes.getBottomOffset();
    }

    /**
     * Uses the overdraw-widened window, so views just outside the visible area are still attached.
     */
    protected boolean isInViewport(Rect rect) {
        return classifyRect(rect, true) == 0;
    }

    /**
     * Before and after rects are computed separately only while this is true.
     */
    protected boolean hasItemAnimator() {
        return moduleView.getItemAnimator() != null;
    }

    /**
     * Converts the layout rectangle to to-be scrolled rectangle.
     */
    public Rect toScrolledRect(Rect rect) {
        /*
         * We have to change the rectangle, corresponding the new offset after the scroll calculation
         */
        int offset = scrollOffset - attributes.getTopOffset();
        int left = rect.left;
        int right = rect.right;
        int top = rect.top;
        int bottom = rect.bottom;

        // Right-to-left horizontal: the rect is mirrored across the viewport and the offset
        // negated. E.g. viewport 1000, rect 0..300, offset 200, top offset 0: mirrored to
        // 700..1000, then shifted to 900..1200.
        if (isReverseLayout()) {
            right = getViewportSize() - rect.left;
            left = getViewportSize() - rect.right;
            offset *= -1;
        }

        if (isVertical()) {
            top -= offset;
            bottom -= offset;
        } else {
            left -= offset;
            right -= offset;
        }

        return new Rect(left, top, right, bottom);
    }

    /**
     * onDecorateChild may change the screen rect, and layoutDecorated reads its fields afterwards.
     */
    protected void layoutDecoratedRect(View view, Rect rect) {
        Rect scrolledRect = toScrolledRect(rect);
        onDecorateChild(view, scrolledRect);
        layoutDecorated(view, scrolledRect.left, scrolledRect.top, scrolledRect.right, scrolledRect.bottom);
    }

    protected void onDecorateChild(View decorated, Rect insetRect) {
        //This rect is the on-screen rect, we can change it here to apply some kind of transformation on a module view
    }

    /**
     * Rotation of the default display, compared on restore with the saved value.
     */
    protected int getDisplayRotation() {
        return ((WindowManager) moduleView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    /**
     * Changes only the target; smoothScroll and pendingOffset keep whatever the last
     * setRequestScrollTo left.
     */
    public void setPendingPosition(int position) {
        this.scrollTargetPosition = position;
    }

    /**
     * Null when no view was attached for the anchor position in the last pass.
     */
    public View getAnchorView() {
        return attachedViews.get(anchorHelper.getAnchorPosition());
    }

    public boolean hasAnchorView() {
        return attributes.isAnchorEnabled() && anchorHelper.hasAnchor() && getAnchorView() != null;
    }

    /**
     * Only horizontal layouts mirror for right-to-left; vertical layouts ignore direction.
     */
    public boolean isReverseLayout() {
        return !this.isVertical() && ViewUtils.isRtl(moduleView);
    }

    /**
     * The holder, module layout and module are read from tags on the item view rather than from
     * RecyclerView's holder lookup.
     */
    protected ModuleAdapter.ModuleViewHolder getViewHolder(View child) {
        return (ModuleAdapter.ModuleViewHolder) child.getTag(ModuleIds.viewholder);
    }

    protected ModuleLayout getModuleLayout(View view) {
        return (ModuleLayout) view.getTag(ModuleIds.modulelayout);
    }

    protected Module getModule(View view) {
        return (Module) view.getTag(ModuleIds.module);
    }

    protected RecyclerView.LayoutParams getLayoutParamsOf(View view) {
        return (RecyclerView.LayoutParams) view.getLayoutParams();
    }

    /**
     * Takes a view from the recycler, copies the list's layout direction, applies any desired size
     * and measures it; it does not add the view, so callers add it through layoutChildren's paths
     * or recycle it.
     */
    protected View createView(int position, RecyclerView.Recycler recycler) {
        final View child = recycler.getViewForPosition(position);

        ViewCompat.setLayoutDirection(child, ViewCompat.getLayoutDirection(moduleView));

        DesiredViewSize desiredViewSize = getModuleLayout(child).getDesiredViewSize(child, position, this);

        if (desiredViewSize != null) {
            if (desiredViewSize.width != null) {
                child.getLayoutParams().width = desiredViewSize.width;
            }

            if (desiredViewSize.height != null) {
                child.getLayoutParams().height = desiredViewSize.height;
            }
        }

        measureChildWithMargins(child, 0, 0);

        // The checked and selected state follows the module's checked state each time a view is
        // created.
        if (child instanceof Checkable) {
            boolean selected = moduleView.isModuleChecked(getModule(child));
            ((Checkable) child).setChecked(selected);
            child.setSelected(selected);
        }

        if (child.isClickable() == false) {
            moduleView.getOnModuleClickListener();
        }
        return child;
    }

    /**
     * While the view lacks window focus or is animating, scrolling is stopped and the full amount
     * is returned without moving the offset.
     */
    protected int scrollByAmount(int amount, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (moduleView.hasWindowFocus() == false || moduleView.isAnimating()) {
            moduleView.stopScroll();
            return amount;
        }

        if (isReverseLayout()) {
            amount *= -1;
        }

        int newScrollOffset = amount;

        // Content that fits cancels the current offset; otherwise the result is clamped to
        // 0..contentSize - viewport. E.g. content 3000, viewport 1000, offset 1900, amount 300
        // gives 100.
        if (this.contentSize <= getViewportSize()) {
            newScrollOffset = -scrollOffset;
        } else {
            if (scrollOffset + amount < 0) {
                newScrollOffset = -scrollOffset;
            } else if (scrollOffset + amount > contentSize - getViewportSize()) {
                newScrollOffset = (contentSize - getViewportSize()) - scrollOffset;
            }
        }

        scrollOffset += newScrollOffset;
        layoutChildren(recycler, state, 0);

        // Both values are negated back so the returned value is in the caller's direction.
        if (isReverseLayout()) {
            amount *= -1;
            newScrollOffset *= -1;
        }

        {
            // ALWAYS returns the clamped amount, NEVER the full request, and the default mode
            // picks by whether content exceeds the viewport.
            switch (moduleView.getOverScrollMode()) {
                case View.OVER_SCROLL_ALWAYS: {
                    return newScrollOffset;
                }
                case View.OVER_SCROLL_NEVER: {
                    return amount;
                }
                default: {
                    if (contentSize > getViewportSize()) {
                        return newScrollOffset;
                    } else {
                        return amount;
                    }
                }
            }
        }
    }

    @Override
    public int getContentSize() {
        return contentSize;
    }

    @Override
    public int getViewportSize() {
        // Main-axis size of the list, used as the visible window length by classification and
        // clamping.
        return attributes.isVertical() ? getHeight() : getWidth();
    }

    @Override
    public int getItemSpacing() {
        return attributes.getItemSpacing();
    }

    @Override
    public boolean isVertical() {
        return attributes.isVertical();
    }

    @Override
    public boolean canScrollHorizontally() {
        return !isVertical();
    }

    @Override
    public boolean canScrollVertically() {
        return isVertical();
    }

    /**
     * Enables the pre-layout pass that layoutChildren and scrollChildren handle through
     * state.isPreLayout().
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return true;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollByAmount(dx, recycler, state);
    }

    @Override
    public void scrollToPosition(int position) {
        // Jumps with no smooth scroll and no extra offset, and requests a relayout.
        this.setRequestScrollTo(position, 0, false, true);
    }

    @Override
    public int scrollVerticallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollByAmount(dx, recycler, state);
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getHeight();
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        return contentSize;
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        // Mirrored for right-to-left: e.g. content 3000, viewport 1000, offset 500 gives 1500.
        if (isReverseLayout()) {
            return contentSize - scrollOffset - getViewportSize();
        }
        return scrollOffset;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return scrollOffset;
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return getWidth();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return contentSize;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // Fills the cross axis and wraps along the scroll axis.
        RecyclerView.LayoutParams lp;
        if (isVertical()) {
            lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        } else {
            lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT);
        }

        lp.setLayoutDirection(getLayoutDirection());
        return lp;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        this.setRequestScrollTo(position, 0, true, true);
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        // A new adapter starts at offset 0 with no cached rects or layouts and an invalidated
        // anchor.
        scrollOffset = 0;
        childRects.clear();
        moduleLayouts.clear();
        anchorHelper.invalidate();
    }

    @Override
    public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(recyclerView, recycler);
        // Only attached views that still have an adapter position notify their module.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ModuleAdapter.ModuleViewHolder holder = getViewHolder(child);
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                getModule(child).onViewDetachedFromWindow(holder);
            }
        }
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
        // A configured ScrollAdjuster handles the request first; the default runs when there is
        // none, the parent is not a ModuleView, or the adjuster returns false.
        ScrollAdjuster adjuster = attributes.getScrollAdjuster();
        if (adjuster != null && parent instanceof ModuleView) {
            if (adjuster.scrollChildIntoView((ModuleView) parent, child, rect, immediate, focusedChildVisible)) {
                return true;
            }
        }

        return super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        anchorHelper.restoreState(bundle);
        // Same rotation restores the exact offset; a different one makes the saved first visible
        // position the scroll target instead. The keys match those written in onSaveInstanceState.
        if (bundle.getInt("displayRotation") == getDisplayRotation()) {
            setScrollOffset(bundle.getInt("scroll"));
        } else {
            setPendingPosition(bundle.getInt("firstVisibleIndex"));
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The rotation saved is the one captured at construction.
        bundle.putInt("displayRotation", displayRotation);
        bundle.putInt("scroll", getScrollOffset());
        bundle.putInt("firstVisibleIndex", getFirstVisibleIndex());
        anchorHelper.saveState(bundle);
        return bundle;
    }

    @Override
    public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, RecyclerView.LayoutManager.LayoutPrefetchRegistry layoutPrefetchRegistry) {
        super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
        // Ignores dx and dy and requests every uncached position, like the initial prefetch.
        collectInitialPrefetchPositions(state.getItemCount(), layoutPrefetchRegistry);
    }

    @Override
    public void collectInitialPrefetchPositions(int adapterItemCount, RecyclerView.LayoutManager.LayoutPrefetchRegistry layoutPrefetchRegistry) {
        super.collectInitialPrefetchPositions(adapterItemCount, layoutPrefetchRegistry);
        //Distance is estimated from the average item size
        int averageSize = adapterItemCount != 0 ? contentSize / adapterItemCount : 0;
        // Distance is the average size times the position minus the offset, floored at 0. E.g.
        // contentSize 3000, 10 items, offset 600: position 4 gives 300 * 4 - 600 = 600.
        for (int position = 0; position < adapterItemCount; position++) {
            if (childRects.get(position) == null) {
                layoutPrefetchRegistry.addPosition(position, Math.max(0, averageSize * position - scrollOffset));
            }
        }
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        super.onItemsChanged(recyclerView);
        // This and the other change callbacks below drop every cached rect and layout, so the next
        // pass measures each visited position again.
        childRects.clear();
        moduleLayouts.clear();
        anchorHelper.invalidate();
    }

    @Override
    public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
        super.onItemsAdded(recyclerView, positionStart, itemCount);

        // Recorded insertions at or after positionStart shift by itemCount; e.g. recorded 5, then
        // 2 inserted at 3 gives 7, and 3 and 4 are appended.
        for (int i = 0; i < addedPositions.size(); ++i) {
            int pos = addedPositions.get(i);
            if (pos >= positionStart) {
                addedPositions.set(i, pos + itemCount);
            }
        }

        for (int i = positionStart; i < positionStart + itemCount; i++) {
            addedPositions.add(i);
        }
        childRects.clear();
        moduleLayouts.clear();
        anchorHelper.invalidate();
    }

    @Override
    public void onItemsMoved(RecyclerView recyclerView, int positionStart, int itemCount, int payload) {
        super.onItemsMoved(recyclerView, positionStart, itemCount, payload);
        childRects.clear();
        moduleLayouts.clear();
        anchorHelper.invalidate();
    }

    @Override
    public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
        super.onItemsRemoved(recyclerView, positionStart, itemCount);
        childRects.clear();
        moduleLayouts.clear();
        anchorHelper.invalidate();
    }

    @Override
    public void onItemsUpdated(RecyclerView recyclerView, int from, int to) {
        super.onItemsUpdated(recyclerView, from, to);
        childRects.clear();
        moduleLayouts.clear();
        anchorHelper.invalidate();
    }

    @Override
    public void onItemsUpdated(RecyclerView recyclerView, int positionStart, int itemCount, Object payload) {
        super.onItemsUpdated(recyclerView, positionStart, itemCount, payload);
        childRects.clear();
        moduleLayouts.clear();
        anchorHelper.invalidate();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Scrapped views can be handed back by getViewForPosition during this pass.
        detachAndScrapAttachedViews(recycler);
        layoutChildren(recycler, state, 0);

        if (state.isPreLayout() && hasItemAnimator()) {
            //If pre layout is done and item animators are enabled, we wont clear the addedPositions now.
            //Only when a 'real' layout runs, we will clear the array.
        } else {
            addedPositions.clear();
        }
    }
}
