/*
 * Draws a foreground drawable on top of a RelativeLayout's children and keeps it in step with the
 * layout's drawable state and, for ripples, with the touch point. The foreground comes from an XML
 * attribute or from setForeground. When the constructor finds a nine-patch background that reports
 * padding, the foreground is inset by that padding; otherwise it covers the whole view. Bounds are
 * set when a drawable is assigned and again on every size change.
 */
package hu.sydator.commons.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class RelativeLayoutForegroundSelector extends RelativeLayout {
    
    /**
     * Drawable painted over the children; this view is registered as its callback.
     */
    private Drawable mForegroundSelector;
    
    /**
     * Set only in the constructor, when the background nine-patch reports padding.
     */
    private boolean mUseBackgroundPadding = false;
    
    /**
     * Insets taken from that nine-patch; it stays null unless the background was a nine-patch.
     */
    private Rect mRectPadding;
    
    public RelativeLayoutForegroundSelector(Context context) {
        this(context, null, 0, 0);
    }
    
    public RelativeLayoutForegroundSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }
    
    public RelativeLayoutForegroundSelector(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }
    
    public RelativeLayoutForegroundSelector(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableResources.RelativeLayoutForegroundSelector, defStyle, defStyleRes);
            Drawable foreground = typedArray.getDrawable(StyleableResources.RelativeLayoutForegroundSelector_foreground);
            if (foreground != null) {
                // Runs before the padding check below, so the bounds set here ignore the inset
                // until onSizeChanged sets them again.
                setForeground(foreground);
            }
            typedArray.recycle();
        }
        
        // The background is inspected only once here; a background set later does not change the
        // inset.
        if (getBackground() instanceof NinePatchDrawable) {
            NinePatchDrawable sourceDrawable = (NinePatchDrawable) getBackground();
            if (sourceDrawable != null) {
                mRectPadding = new Rect();
                
                // The flag is raised only when getPadding reports that the nine-patch has padding.
                if (sourceDrawable.getPadding(mRectPadding)) {
                    mUseBackgroundPadding = true;
                }
                
            }
        }
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the foreground lands on top of them.
        super.dispatchDraw(canvas);
        
        if (mForegroundSelector != null) {
            mForegroundSelector.draw(canvas);
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mForegroundSelector != null) {
            // Only ripples take a hotspot, so the ripple spreads from the touch point; the event
            // is then dispatched unchanged.
            if (mForegroundSelector instanceof RippleDrawable) {
                mForegroundSelector.setHotspot(event.getX(), event.getY());
            }
        }
        
        return super.dispatchTouchEvent(event);
    }
    
    /**
     * Mirrors the view's pressed, focused and other states onto the foreground so a selector shows
     * the matching image.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mForegroundSelector != null && mForegroundSelector.isStateful()) {
            mForegroundSelector.setState(getDrawableState());
        }
    }
    
    @Override
    public void jumpDrawablesToCurrentState() {
        // Lets the foreground skip its state-transition animation whenever the view does.
        super.jumpDrawablesToCurrentState();
        if (mForegroundSelector != null) {
            mForegroundSelector.jumpToCurrentState();
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        if (mForegroundSelector != null) {
            if (mUseBackgroundPadding) {
                // Insets the bounds by the nine-patch padding, e.g. w 200, h 100 and 10 on each
                // side give (10, 10, 190, 90).
                mForegroundSelector.setBounds(mRectPadding.left, mRectPadding.top, w - mRectPadding.right, h - mRectPadding.bottom);
            } else {
                mForegroundSelector.setBounds(0, 0, w, h);
            }
        }
    }
    
    @Override
    public void setForeground(Drawable drawable) {
        // Assigning the current drawable again does nothing.
        if (mForegroundSelector != drawable) {
            if (mForegroundSelector != null) {
                // Detaches the old drawable and drops its scheduled frames, so it can no longer
                // invalidate or animate this view.
                mForegroundSelector.setCallback(null);
                unscheduleDrawable(mForegroundSelector);
            }
            
            mForegroundSelector = drawable;
            
            if (drawable != null) {
                // Drawing is switched on so the foreground is not skipped.
                setWillNotDraw(false);
                drawable.setCallback(this);
                if (drawable.isStateful()) {
                    drawable.setState(getDrawableState());
                }
                // Same bounds rule as onSizeChanged, using the current size, which is 0 before the
                // first layout.
                if (mUseBackgroundPadding) {
                    drawable.setBounds(mRectPadding.left, mRectPadding.top, getWidth() - mRectPadding.right, getHeight() - mRectPadding.bottom);
                } else {
                    drawable.setBounds(0, 0, getWidth(), getHeight());
                }
            } else {
                setWillNotDraw(true);
            }
            
            requestLayout();
            invalidate();
        }
    }
    
    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepts the foreground as this view's own drawable, so its invalidations and animation
        // frames take effect.
        return super.verifyDrawable(who) || who == mForegroundSelector;
    }
}
