/*
 * Progress bar that draws an optional drawable on top of its normal rendering and can animate its
 * progress. init reads the source image, padding and scale mode from XML attributes, then loads
 * the drawable. It also prepares one ObjectAnimator that drives the "progress" property through
 * the bar's progress setter. onMeasure positions the drawable on every measure pass, and onDraw
 * paints it after the progress bar itself.
 */
package de.meldalio.entertaintv.smartphone.components;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ProgressBar;

import app.resources.StyleableIds;

import androidx.core.content.ContextCompat;

public class ImageProgressBar extends ProgressBar {
    private Drawable drawable;
    private int imageSrc;
    private int imagePadding = 0;
    private boolean scale = false;
    private ObjectAnimator objectAnimator;

    public ImageProgressBar(Context context) {
        super(context);
        init(context, null);
    }

    public ImageProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ImageProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ImageProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Without attributes, imageSrc stays 0, so no drawable is loaded and only the plain progress
     * bar is drawn.
     */
    private void init(final Context context, final AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.ImageProgressBar, 0, 0);
            imageSrc = a.getResourceId(StyleableIds.ImageProgressBar_src, 0);
            imagePadding = a.getDimensionPixelSize(StyleableIds.ImageProgressBar_drawablePadding, 0);
            scale = a.getBoolean(StyleableIds.ImageProgressBar_scale, false);
            a.recycle();
        }

        if (imageSrc != 0) {
            drawable = ContextCompat.getDrawable(getContext(), imageSrc);
        }

        // The animator is reused for each animateProgress call. Every animation waits 500 ms
        // before it starts and then runs for 500 ms.
        objectAnimator = new ObjectAnimator();
        objectAnimator.setTarget(this);
        objectAnimator.setPropertyName("progress");
        objectAnimator.setDuration(500L);
        objectAnimator.setStartDelay(500L);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public void animateProgress(int progress) {
        // Animates from the current progress to the target. Calling it again replaces the values
        // and restarts the animation from wherever progress is at that moment.
        objectAnimator.setIntValues(getProgress(), progress);
        objectAnimator.start();
    }

    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    protected synchronized void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }

    @Override
    protected synchronized void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (drawable != null) {
            // In scale mode the drawable is stretched to fill the view minus imagePadding on each
            // side; in the other mode the padding is not used.
            if (scale) {
                drawable.setBounds(new Rect(
                        imagePadding,
                        imagePadding,
                        getMeasuredWidth() - imagePadding,
                        getMeasuredHeight() - imagePadding));
            } else {
                // Centers the drawable at its intrinsic size. For example, a measured width of 100
                // and an intrinsic width of 40 give a left bound of 30 and a right bound of 70. An
                // image larger than the view gives a negative offset and extends past the edges.
                int leftBound = (getMeasuredWidth() - drawable.getIntrinsicWidth()) / 2;
                int topBound = (getMeasuredHeight() - drawable.getIntrinsicHeight()) / 2;
                drawable.setBounds(new Rect(
                        leftBound,
                        topBound,
                        getMeasuredWidth() - leftBound,
                        getMeasuredHeight() - topBound));
            }
        }
    }
}
