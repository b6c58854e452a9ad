/*
 * Draws an extra foreground drawable over a LinearLayout's children, taken from a styled attribute
 * or set in code, and drives it the way a View drives its own drawables. The drawable gets this
 * view as its callback, follows the view's drawable state, receives touch points as ripple
 * hotspots and is drawn after the children. Its bounds track the view size and are inset by the
 * padding of a nine-patch background when one was found at construction.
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
import android.widget.LinearLayout;

/**
 * This layout will provide foreground selector / ripple effects.
 *
 */
public class LinearLayoutForegroundSelector extends LinearLayout{

	private Drawable foreground;
	/**
	 * Set only in the constructor, and true only when the nine-patch background reports padding;
	 * padding then holds those insets.
	 */
	private boolean hasPadding = false;
	private Rect padding;
	
	public LinearLayoutForegroundSelector(Context context) {
		this(context, null);
	}

	public LinearLayoutForegroundSelector(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LinearLayoutForegroundSelector(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public LinearLayoutForegroundSelector(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);

		if(attrs!=null){
			TypedArray a = context.obtainStyledAttributes(attrs, StyleableResources.RelativeLayoutForegroundSelector, defStyle, defStyleRes);
			Drawable dw = a.getDrawable(StyleableResources.RelativeLayoutForegroundSelector_foreground);
			if (dw != null) {
				// At this point hasPadding is still false and the view has no size, so the bounds
				// stay empty until onSizeChanged sets them.
				this.setForeground(dw);
			}
			a.recycle();
		}
		
		//Inset the foreground by the nine-patch background's padding
		if(getBackground() instanceof NinePatchDrawable){
			NinePatchDrawable dw = (NinePatchDrawable) getBackground();
			if(dw!=null){
				this.padding = new Rect();
				// getPadding fills the rect and returns true only when at least one side of the
				// nine-patch padding is non-zero.
				if(dw.getPadding(padding)){
					hasPadding = true;
				}
			}
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first so that the foreground overlays them.
		super.dispatchDraw(canvas);
		if (foreground != null) {
			foreground.draw(canvas);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		//Set hotspot for ripple effect
		if(foreground!=null && foreground instanceof RippleDrawable){
			// Moves the ripple's origin to the touch point on every event, before normal dispatch.
			foreground.setHotspot(ev.getX(), ev.getY());
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (foreground != null && foreground.isStateful()) {
			foreground.setState(getDrawableState());
		}
	}

	@Override
	public void jumpDrawablesToCurrentState() {
		super.jumpDrawablesToCurrentState();
		if (foreground != null) {
			foreground.jumpToCurrentState();
		}
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		// Without accepting the foreground here, its invalidations and scheduled animations would
		// be ignored by the view.
		return super.verifyDrawable(who) || who == foreground;
	}

	@Override
	public void setForeground(Drawable newForeground) {
		if (foreground != newForeground) {
			if (foreground != null) {
				// Detaches the old drawable so that it stops invalidating or scheduling on this
				// view.
				foreground.setCallback(null);
				unscheduleDrawable(foreground);
			}

			foreground = newForeground;

			if (newForeground != null) {
				// A foreground means the view has something of its own to draw; with none, it may
				// skip its own drawing.
				setWillNotDraw(false);
				newForeground.setCallback(this);
				if(hasPadding){
					newForeground.setBounds(padding.left, padding.top, getWidth() - padding.right, getHeight() - padding.bottom);
				}else{
					newForeground.setBounds(0, 0, getWidth(), getHeight());
				}

				if (newForeground.isStateful()) {
					newForeground.setState(getDrawableState());
				}
			} else {
				setWillNotDraw(true);
			}

			requestLayout();
			invalidate();

		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (foreground != null) {
			if(hasPadding){
				// For example, padding of 4, 4, 4, 6 with w=100 and h=50 gives bounds (4, 4, 96,
				// 44).
				foreground.setBounds(padding.left, padding.top, w - padding.right, h - padding.bottom);
			}else{
				foreground.setBounds(0, 0, w, h);
			}
		}
	}
	
}
