/*
 * Shows a fading edge on single-line text that is too wide for the view, leaving room for a right
 * compound drawable. The choice is made only when the view's size changes.
 */
package de.meldalio.entertaintv.smartphone.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class GradientTextView extends androidx.appcompat.widget.AppCompatTextView {

    private static final float GRADIENT_PERCENTAGE = 0.25f;
    public static final String REFRESH_VIEW = "refresh";

    public GradientTextView(Context context) {
        super(context);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing is left entirely to the superclass; the fade comes from the fading-edge settings
        // made in onSizeChanged.
        super.onDraw(canvas);
    }

    private void disableFadingEdge() {
        setHorizontalFadingEdgeEnabled(false);
        setFadingEdgeLength(0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Multi-line views keep their fading-edge settings, unless their tag equals REFRESH_VIEW,
        // in which case the fade is turned off.
        if (getMaxLines() > 1) {
            if (getTag() != null && getTag().equals(REFRESH_VIEW)) {
                disableFadingEdge();
            }
            return;
        }

        Drawable[] drawables = getCompoundDrawables();
        int rightDrawableWidth = 0;
        // Index 2 is the right drawable; its width and the drawable padding are taken from the
        // available width.
        if (drawables[2] != null) {
            rightDrawableWidth = drawables[2].getIntrinsicWidth() + getCompoundDrawablePadding();
        }

        Paint textPaint = getPaint();
        String textToDraw = getText().toString();
        float textwidth = textPaint.measureText(textToDraw);
        int viewWidth = w - rightDrawableWidth;

        // For example, with w 400, a right drawable 24 wide and padding 8, viewWidth is 368. Text
        // wider than that fades over 92 pixels, which is 25 percent.
        if (textwidth > viewWidth) {
            setHorizontalFadingEdgeEnabled(true);
            setFadingEdgeLength((int) (viewWidth * GRADIENT_PERCENTAGE));
        } else {
            disableFadingEdge();
        }
    }
}
