/*
 * Draws its text inside a rounded rectangle, either filled or outlined with a 1dp stroke, using
 * its own typeface, size and colours. getSize reserves the measured text width plus 3dp of padding
 * per side, but no less than the font height. draw sizes its box with the same formula using the
 * line's top and bottom, then centres the text in it.
 */
package de.meldalio.entertaintv.smartphone.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.style.ReplacementSpan;

import androidx.core.content.res.ResourcesCompat;

import app.core3.SessionApplication;
import app.resources.FontIds;

import de.meldalio.entertaintv.smartphone.utils.AppUtils;

public class RoundedBackgroundSpan extends ReplacementSpan {
    private static final float PADDING_HORIZONTAL = AppUtils.dpToPx(3.0F);
    private static final float PADDING_BOTTOM = AppUtils.dpToPx(1.0F);
    private static final float STROKE_WIDTH = AppUtils.dpToPx(1.0F);

    private int backgroundColor;
    private int textColor;
    private float textSize;
    private Typeface typeface;

    private RectF rect = new RectF();
    private float strokeOffset; //We will need it to draw the rectangle inside
    private float cornerRadius;
    private boolean fill;

    public RoundedBackgroundSpan(float textSize, float cornerRadius, int backgroundColor, int textColor, boolean fill) {
        this.textSize = textSize;
        this.cornerRadius = cornerRadius;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.fill = fill;
        // Half the stroke width when outlined, so that the stroke, which is centred on the
        // rectangle edge, stays inside the span; zero when filled.
        strokeOffset = fill ? 0 : STROKE_WIDTH / 2;

        typeface = ResourcesCompat.getFont(SessionApplication.getAppContext(), FontIds.teleneo_regular);
    }

    private float measureText(Paint paint, CharSequence text, int start, int end) {
        return paint.measureText(text, start, end);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        paint.setTypeface(typeface);
        paint.setAlpha(255);
        paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setTextSize(textSize);

        // The box width is the larger of the padded text width and the box height. At 2px per dp,
        // a 40px text gives 40 - 1 + 12 = 51px. A 10px text in a 30px-high line gives 21 against
        // 30 - 2 = 28, so the box is 28px wide.
        float right = x + Math.max(measureText(paint, text, start, end) - strokeOffset + PADDING_HORIZONTAL * 2, bottom - strokeOffset - top - strokeOffset);

        rect.set(x + strokeOffset, top + strokeOffset, right, bottom - strokeOffset);

        paint.setStrokeWidth(STROKE_WIDTH);
        paint.setColor(backgroundColor);

        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        //Center text horizontally inside the rectangle
        Rect rect1 = new Rect();
        paint.getTextBounds(text.toString(), start, end, rect1);

        // Shifts the text by half the space left in the box, plus the stroke inset.
        float centerHorizontally = (rect.width() - measureText(paint, text, start, end)) / 2 + strokeOffset;

        paint.setColor(textColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(text, start, end, x + centerHorizontally, y - PADDING_BOTTOM, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Measures on a copy, so the caller's paint keeps its own typeface and size.
        Paint spanPaint = new Paint(paint);
        spanPaint.setTypeface(typeface);
        spanPaint.setTextSize(textSize);
        return Math.round(Math.max(measureText(spanPaint, text, start, end) - strokeOffset + PADDING_HORIZONTAL * 2, getTextHeight(paint)));
    }

    /**
     * Font height minus the stroke inset at the top and bottom.
     */
    public float getTextHeight(Paint paint) {
        return paint.getFontMetrics().bottom - paint.getFontMetrics().top - strokeOffset * 2;
    }
}
