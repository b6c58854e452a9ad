/*
 * Draws the dimmed tutorial background with a hole cut for the highlighted shape. Each frame fills
 * an offscreen bitmap with the background colour, draws the shape on it with a clearing paint and
 * copies the bitmap to the screen. showIntersect and hideIntersect animate the shape paint's alpha
 * between 0 and 255. The bitmap follows the view's size and is recycled on detach.
 */
package de.meldalio.entertaintv.smartphone.components.tutorial;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import app.resources.ColorIds;

public class TutorialView extends View
{
    private static final Interpolator INTERPOLATOR = new AccelerateDecelerateInterpolator();
    private static final int FADE_DURATION = 150;
    private int width;
    private int height;
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint backgroundPaint;
    private Paint shapePaint;
    private ValueAnimator valueAnimator;
    private TutorialShape shape;

    public TutorialView(Context context)
    {
        super(context);
        init();
    }

    public TutorialView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public TutorialView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Cancels any running fade and starts a new one; callers pass the current animated value as
     * start, so reversing mid-fade continues from there, e.g. hideIntersect at 128 runs 128 to 0.
     */
    private void animateAlpha(int... values)
    {
        if (valueAnimator != null)
        {
            valueAnimator.cancel();
        }

        valueAnimator = ValueAnimator.ofInt(values).setDuration(FADE_DURATION);
        valueAnimator.setInterpolator(INTERPOLATOR);
        valueAnimator.addUpdateListener(animation -> setIntersectAlpha((int) animation.getAnimatedValue()));
        valueAnimator.start();
    }

    private static Paint getFillPaint(int color)
    {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        return paint;
    }

    private void init()
    {
        backgroundPaint = getFillPaint(getContext().getColor(ColorIds.tutorial_screen_background));
        // Drawing with this paint clears the background, cutting out the highlighted shape
        shapePaint = getFillPaint(Color.TRANSPARENT);
        shapePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void hideIntersect()
    {
        // With no animator yet the fade starts from 255.
        animateAlpha(valueAnimator != null ? (int) valueAnimator.getAnimatedValue() : 255, 0);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Recreates a bitmap recycled on detach, but only once onSizeChanged has given a size.
        if (bitmap == null && width > 0 && height > 0)
        {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (canvas != null)
            {
                canvas.setBitmap(bitmap);
            }
            else
            {
                canvas = new Canvas(bitmap);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // After detach onDraw draws nothing until re-attach or onSizeChanged creates a new bitmap.
        if (bitmap != null && !bitmap.isRecycled())
        {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Nothing is drawn without a bitmap, e.g. before the first size change or after detach.
        if (bitmap == null || this.canvas == null)
        {
            return;
        }
        // Cleared first so the previous frame's shape doesn't remain.
        bitmap.eraseColor(Color.TRANSPARENT);
        this.canvas.drawRect(0, 0, width, height, backgroundPaint);
        if (shape != null)
        {
            shape.drawIntersect(this.canvas, shapePaint);
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;

        // The old bitmap is recycled and a new w×h one replaces it; an existing canvas is kept and
        // pointed at it.
        if (bitmap != null)
        {
            bitmap.recycle();
        }

        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        if (canvas != null)
        {
            canvas.setBitmap(bitmap);
        }
        else
        {
            canvas = new Canvas(bitmap);
        }
    }

    public void setIntersectAlpha(int alpha)
    {
        // Invalidating makes onDraw rebuild the bitmap with the new alpha.
        shapePaint.setAlpha(alpha);
        invalidate();
    }

    public void setShape(TutorialShape shape)
    {
        this.shape = shape;
        // Without a bitmap there is nothing to redraw yet; the shape is used on the first draw
        // after one exists.
        if (bitmap != null && canvas != null)
        {
            invalidate();
        }
    }

    public void showIntersect()
    {
        // With no animator yet the fade starts from 0.
        animateAlpha(valueAnimator != null ? (int) valueAnimator.getAnimatedValue() : 0, 255);
    }
}
