/*
 * Draws one circle per real page of a ViewPager whose adapter may repeat its pages, plus a filled
 * circle marking the current page, mapping raw pager positions into range with modulo realCount.
 * setViewPager registers the view as the pager's page-change listener. Scroll callbacks record the
 * raw position and offset, and each callback is then forwarded to an optional outer listener.
 * onDraw draws nothing until a pager is bound, and it throws if the adapter has items but
 * setRealCount has not supplied a nonzero count. Measuring and drawing both lay circles out
 * horizontally; vertical orientation swaps the measured axes and rotates the canvas.
 */
package hu.sydator.commons.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

public class LoopedCirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    /**
     * Paints the inner body of every page circle.
     */
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Outlines every circle; its stroke width also shrinks the inner radius of both the page
     * circles and the filled circle.
     */
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Eases the filled circle's movement between slots when snap is off.
     */
    private Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private ViewPager viewPager;
    
    // 0 = horizontal, 1 = vertical
    private int orientation;
    /**
     * Outer radius in pixels; one slot along the main axis is 2 * radius wide, and spacing
     * separates neighbouring slots.
     */
    private float radius;
    /**
     * When true, the filled circle sits on settledPage and ignores scroll offsets.
     */
    private boolean snap;
    private float spacing;
    /**
     * Outer listener that receives every pager callback after the indicator has handled it.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    
    /**
     * Raw pager position, which may exceed realCount with a repeating adapter; onDraw reduces it
     * by modulo.
     */
    private int currentPage;
    
    /**
     * Fraction scrolled from currentPage toward the next page, as last reported by onPageScrolled.
     */
    private float positionOffset;
    /**
     * Last pager scroll state; onPageSelected moves the indicator itself only when this is idle or
     * snap is on.
     */
    private int scrollState;
    /**
     * Page the filled circle uses in snap mode; it changes only on selection or state restore.
     */
    private int settledPage;
    
    public LoopedCirclePageIndicator(Context context) {
        this(context, null, 0, 0);
    }
    
    public LoopedCirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }
    
    public LoopedCirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }
    
    /**
     * XML attributes override the resource defaults one by one; with no attributes, the defaults
     * are applied directly.
     */
    public LoopedCirclePageIndicator(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        
        // In the layout editor the view returns here, leaving paints unconfigured and radius at 0.
        if (isInEditMode()) {
            return;
        }
        
        pagePaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
        
        Resources res = getResources();
        
        //Load defaults from resources
        final int defaultPageColor = res.getColor(ColorResources.default_circle_indicator_page_color);
        final int defaultFillColor = res.getColor(ColorResources.default_circle_indicator_fill_color);
        final int defaultOrientation = res.getInteger(IntegerResources.default_circle_indicator_orientation);
        final int defaultStrokeColor = res.getColor(ColorResources.default_circle_indicator_stroke_color);
        final float defaultStrokeWidth = res.getDimension(DimenResources.default_circle_indicator_stroke_width);
        final float defaultRadius = res.getDimension(DimenResources.default_circle_indicator_radius);
        final float defaultSpacing = res.getDimension(DimenResources.default_circle_indicator_spacing);
        final boolean defaultSnap = res.getBoolean(BoolResources.default_circle_indicator_snap);
        
        if (attrs != null) {
            //Retrieve styles attributes
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableResources.LoopedCirclePageIndicator, defStyle, defStyleRes);
            
            pagePaint.setColor(a.getColor(StyleableResources.LoopedCirclePageIndicator_pageColor, defaultPageColor));
            strokePaint.setColor(a.getColor(StyleableResources.LoopedCirclePageIndicator_strokeColor, defaultStrokeColor));
            strokePaint.setStrokeWidth(a.getDimension(StyleableResources.LoopedCirclePageIndicator_strokeWidth, defaultStrokeWidth));
            fillPaint.setColor(a.getColor(StyleableResources.LoopedCirclePageIndicator_fillColor, defaultFillColor));
            orientation = a.getInt(StyleableResources.LoopedCirclePageIndicator_android_orientation, defaultOrientation);
            radius = a.getDimension(StyleableResources.LoopedCirclePageIndicator_radius, defaultRadius);
            snap = a.getBoolean(StyleableResources.LoopedCirclePageIndicator_snap, defaultSnap);
            spacing = a.getDimension(StyleableResources.LoopedCirclePageIndicator_spacing, defaultSpacing);
            
            // The TypedArray is recycled only after every value has been read from it.
            a.recycle();
        } else {
            pagePaint.setColor(defaultPageColor);
            strokePaint.setColor(defaultStrokeColor);
            strokePaint.setStrokeWidth(defaultStrokeWidth);
            fillPaint.setColor(defaultFillColor);
            orientation = defaultOrientation;
            radius = defaultRadius;
            snap = defaultSnap;
            spacing = defaultSpacing;
        }
    }
    
    /**
     * Moves the canvas origin to the padded start of the strip; for vertical orientation it first
     * rotates the canvas so onDraw can always lay circles out along x.
     */
    private void translateCanvas(Canvas canvas) {
        final boolean horizontalOrientation = orientation == 0;
        float width = horizontalOrientation ? getWidth() : getHeight();
        int paddingStart = horizontalOrientation ? getPaddingLeft() : getPaddingTop();
        int paddingEnd = horizontalOrientation ? getPaddingRight() : getPaddingBottom();
        int paddingTop = horizontalOrientation ? getPaddingTop() : getPaddingLeft();
        int paddingBottom = horizontalOrientation ? getPaddingBottom() : getPaddingRight();
        
        // Cross-axis size of a circle, e.g. radius 4 gives 8.
        float dimentionOfOnePage = radius * 2;
        
        if (orientation == 1) {
            canvas.rotate(90, 0, 0);
            // After the clockwise quarter turn, positive drawing y lands at negative screen x, so
            // the canvas is shifted by the whole cross-axis size (diameter plus both side
            // paddings) to bring the circles back inside the view.
            canvas.translate(0, -dimentionOfOnePage - paddingTop - paddingBottom);
        }
        
        canvas.translate(paddingStart, paddingTop);
    }
    
    /**
     * Computes the main-axis size: an exact spec is kept, otherwise the desired size is both
     * paddings, realCount diameters and realCount - 1 spacings. For example, radius 4, spacing 6,
     * realCount 3 and no padding give 24 + 12 = 36. AT_MOST caps this at the spec size,
     * UNSPECIFIED takes it as is.
     */
    private int measureWidth(int widthMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int result = MeasureSpec.getSize(widthMeasureSpec);
        
        if (widthMode != MeasureSpec.EXACTLY) {
            // Without a bound pager, the spec size is returned unchanged even when the mode is not
            // exact.
            if (viewPager != null) {
                final boolean horizontalOrientation = orientation == 0;
                float paddingStartEnd = horizontalOrientation ? getPaddingLeft() : getPaddingTop();
                float paddingEndStart = horizontalOrientation ? getPaddingRight() : getPaddingBottom();
                
                final int desiredWidth = (int) Math.ceil(paddingStartEnd + paddingEndStart + (radius * 2 * realCount) + (((realCount - 1) * spacing)));
                if (widthMode == MeasureSpec.AT_MOST) {
                    result = Math.min(desiredWidth, result);
                } else {
                    result = desiredWidth;
                }
            }
        }
        
        return result;
    }
    
    /**
     * Computes the cross-axis size as one diameter plus both cross-axis paddings, e.g. radius 4
     * with paddings 2 and 2 gives 12; an exact spec is kept as given.
     */
    private int measureHeight(int heightMeasureSpec) {
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int result = MeasureSpec.getSize(heightMeasureSpec);
        
        if (heightMode != MeasureSpec.EXACTLY) {
            final boolean horizontalOrientation = orientation == 0;
            int paddingStartEnd = horizontalOrientation ? getPaddingTop() : getPaddingLeft();
            int paddingEndStart = horizontalOrientation ? getPaddingBottom() : getPaddingRight();
            
            final int desiredHeight = (int) Math.ceil(radius * 2 + paddingStartEnd + paddingEndStart);
            if (heightMode == MeasureSpec.AT_MOST) {
                result = Math.min(desiredHeight, result);
            } else {
                result = desiredHeight;
            }
        }
        
        return result;
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Stores the raw position and offset and redraws, so a non-snapping fill follows the
        // finger.
        currentPage = position;
        this.positionOffset = positionOffset;
        invalidate();
        
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
        // Remembered only so that onPageSelected can tell a user drag from an idle jump.
        scrollState = state;
        
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
    
    @Override
    public void onPageSelected(int position) {
        // While dragging or settling without snap, selection is left to onPageScrolled; with snap
        // on, or with an idle pager such as after a programmatic jump, both the current page and
        // the settled page move here.
        if (snap || scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            settledPage = position;
            invalidate();
        }
        
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }
    
    /**
     * Throws unless setViewPager has run; sets currentPage right away so the indicator redraws
     * without waiting for a pager callback.
     */
    public void setCurrentPage(int item, boolean smoothScroll) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        
        viewPager.setCurrentItem(item, smoothScroll);
        currentPage = item;
        invalidate();
    }
    
    public int getFillColor() {
        return fillPaint.getColor();
    }
    
    public int getOrientation() {
        return orientation;
    }
    
    public int getPageColor() {
        return pagePaint.getColor();
    }
    
    public float getRadius() {
        return radius;
    }
    
    public int getStrokeColor() {
        return strokePaint.getColor();
    }
    
    public float getStrokeWidth() {
        return strokePaint.getStrokeWidth();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Nothing can be drawn before setViewPager supplies a pager.
        if (viewPager == null) {
            return;
        }
        
        // The adapter was checked for null when the pager was bound.
        final int adapterCount = viewPager.getAdapter().getCount();
        if (adapterCount == 0) {
            return;
        }
        
        // A repeating adapter's count cannot reveal the real page count, and the modulo steps
        // below need a nonzero divisor.
        if (realCount == 0) {
            throw new IllegalStateException("RealCount " + realCount + " for " + viewPager.getAdapter().getCount() + " items is invalid. Please set it to a positive value by calling .setRealCount()");
        }
        
        // Balanced by the final restore, so the rotation and padding shift do not leak to other
        // drawing.
        canvas.save();
        
        translateCanvas(canvas);
        
        float strokeWidth = getStrokeWidth();
        // Inner circles sit inside the outline, e.g. radius 4 with stroke 1 gives 3.
        float pageCircleRadius = radius - strokeWidth;
        
        for (int iLoop = 0; iLoop < realCount; iLoop++) {
            // Centre of the iLoop-th slot; with radius 4 and spacing 6 the centres are 4, 18, 32
            // and so on.
            float x = radius + (iLoop * ((radius * 2) + spacing));
            
            // A fully transparent page paint is skipped rather than drawn.
            if (pagePaint.getAlpha() > 0) {
                canvas.drawCircle(x, radius, pageCircleRadius, pagePaint);
            }
            
            //Only paint stroke if a stroke width was non-zero
            if (strokeWidth > 0 && strokePaint.getAlpha() > 0) {
                // The stroke is centred on the path, so radius minus half the width keeps its
                // outer edge at radius.
                canvas.drawCircle(x, radius, radius - strokeWidth / 2f, strokePaint);
            }
        }
        
        //Draw the filled circle based on the current scroll position
        float stretchScaleY = 1;
        // Maps the raw position into the real range, e.g. realCount 3 and currentPage 1004 give 2.
        int currentPageSafe = currentPage % realCount;
        int settledPageSafe = settledPage % realCount;
        float xStartPos = currentPageSafe;
        
        // In snap mode, the offset and the raw current page are ignored below.
        if (snap) {
            xStartPos = settledPageSafe;
        }
        
        // Starting centre uses the same slot formula as the page circles.
        float cx = radius + (xStartPos * ((radius * 2) + spacing));
        
        if (!snap) {
            // On the last real page the next raw page is real page 0, so the circle moves back
            // across the strip; at offset 1 it reaches the first slot. With realCount 3, radius 4
            // and spacing 6, it starts at 32, and an offset of 0.5 subtracts 2 * 14 * 0.5 = 14,
            // giving 18.
            if (currentPageSafe == realCount - 1 && positionOffset > 0) {
                //At the end, send the circle in the reverse way to simulate if comming around from the begining
                cx -= (realCount - 1) * ((radius * 2) + spacing) * positionOffset;
                // With the accelerate-decelerate interpolator, this gives a scale of 1 at both
                // ends of the jump and 0.5 halfway, so the circle flattens while crossing the
                // strip.
                float easingOffset = Math.abs(interpolator.getInterpolation(positionOffset - 0.5f));
                stretchScaleY = 0.5f + easingOffset;
            } else if (currentPageSafe == 0 && positionOffset < 0) {
                //At the begining, send the circle in the reverse way to simulate if comming around from the end
                cx += (realCount - 1) * ((radius * 2) + spacing) * positionOffset;
                // Mirror of the wrap case: a negative offset at real page 0 moves the circle
                // forward toward the last slot, with the same flattening curve.
                float easingOffset = Math.abs(interpolator.getInterpolation(0.5f + positionOffset));
                stretchScaleY = 0.5f + easingOffset;
            } else {
                //Default case
                cx += interpolator.getInterpolation(positionOffset) * ((radius * 2) + spacing);
            }
        }
        
        // A nested save confines the vertical squash to the filled circle.
        canvas.save();
        // Scaling y about the origin would pull the centre up to radius * scale, and this shift
        // restores it to radius; e.g. radius 4 at scale 0.5 shifts by 2 and gives a centre of 2 +
        // 2 = 4.
        canvas.translate(0, radius * (1 - stretchScaleY));
        canvas.scale(1, stretchScaleY);
        canvas.drawCircle(cx, radius, pageCircleRadius, fillPaint);
        canvas.restore();
        
        canvas.restore();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Vertical orientation swaps the specs, so measureWidth sizes the height and measureHeight
        // sizes the width.
        if (orientation == 0) {
            setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        } else {
            setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec));
        }
    }
    
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the state produced by onSaveInstanceState; both page fields take the
        // one saved value because settledPage itself is not stored.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPage = savedState.currentPage;
        settledPage = savedState.currentPage;
        
        requestLayout();
    }
    
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.currentPage = currentPage;
        
        return savedState;
    }
    
    /**
     * Jumps without animation.
     */
    public void setCurrentItem(int item) {
        setCurrentPage(item, false);
    }
    
    public void setFillColor(int fillColor) {
        fillPaint.setColor(fillColor);
        invalidate();
    }
    
    /**
     * Holds a single listener, so each call replaces the previous one; null stops forwarding.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }
    
    /**
     * Only 0 (horizontal) and 1 (vertical) are accepted; a new layout is requested because the
     * measured axes swap.
     */
    public void setOrientation(int orientation) {
        switch (orientation) {
            case 0:
            case 1:
                this.orientation = orientation;
                requestLayout();
                break;
            
            default:
                throw new IllegalArgumentException("Orientation must be either HORIZONTAL or VERTICAL.");
        }
    }
    
    public void setPageColor(int pageColor) {
        pagePaint.setColor(pageColor);
        invalidate();
    }
    
    /**
     * <p>Set the radius of the dots in the pager.</p>
     *
     * @param radius radius in pixels
     */
    public void setRadius(float radius) {
        // The measured size depends on radius, so both a new layout and a redraw are needed.
        this.radius = radius;
        requestLayout();
        invalidate();
    }
    
    /**
     * Number of distinct circles drawn; while it is 0, drawing throws once the adapter has items.
     */
    private int realCount;
    
    /**
     * If implements infinite ViewPager using big value ex: 1000 * realItem and
     * want to show only realItem then set that item to realCount
     */
    public void setRealCount(int realCount) {
        // No layout or redraw is requested here; the new count is used on the next measure and
        // draw passes.
        this.realCount = realCount;
    }
    
    /**
     * <p>Set whether or not the selected indicator snaps to the circles. Setting this
     * to false will allow the indicator to take on a more fluid motion.</p>
     */
    public void setSnap(boolean snap) {
        this.snap = snap;
        invalidate();
    }
    
    public void setStrokeColor(int strokeColor) {
        strokePaint.setColor(strokeColor);
        invalidate();
    }
    
    /**
     * Changing the width also changes the inner circle radius drawn by onDraw.
     */
    public void setStrokeWidth(float strokeWidth) {
        strokePaint.setStrokeWidth(strokeWidth);
        invalidate();
    }
    
    public void setViewPager(ViewPager view) {
        // Rebinding the same pager is a no-op.
        if (viewPager == view) {
            return;
        }
        
        ViewPager pager = view;
        // The adapter is required at bind time because onDraw reads its count.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        
        // Unhooks the old pager so it stops driving this view.
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
        }
        viewPager = pager;
        // This replaces any listener already on the pager; other code should listen through this
        // view's setOnPageChangeListener.
        viewPager.setOnPageChangeListener(this);
        invalidate();
    }
    
    /**
     * Carries currentPage alongside the state of the View base class.
     */
    static class SavedState extends BaseSavedState {
        
        
        /**
         * Parcelable needs this creator to rebuild instances from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }
            
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        
        int currentPage;
        
        public SavedState(Parcelable superState) {
            super(superState);
        }
        
        private SavedState(Parcel in) {
            super(in);
            // Reads in the same order as writeToParcel writes: the parent state first, then
            // currentPage.
            currentPage = in.readInt();
        }
        
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPage);
        }
    }
}
