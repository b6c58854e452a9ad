/*
 * Reads a crop flag from layout attributes, true by default. When the flag is set, the view
 * switches to matrix scaling and rebuilds that matrix on every measure pass. When it is false, the
 * view keeps whatever scale type it was given.
 */
package de.meldalio.entertaintv.smartphone.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.resources.StyleableIds;

/**
 * Scales the image to fill the view, keeping the top portion of the image visible and centering it horizontally.
 */
public class TopCropImageView extends AppCompatImageView {

    private boolean crop;

    public TopCropImageView(Context context) {
        super(context);
        init(null);
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, StyleableIds.TopCropImageView);
        crop = array.getBoolean(StyleableIds.TopCropImageView_crop, true);
        if(crop) {
            setScaleType(ScaleType.MATRIX);
        }
        // recycle returns the TypedArray to the shared pool, so it must come after the last read.
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getDrawable() != null && crop) {
            Matrix matrix = getImageMatrix();
            float scale;
            int viewWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            int viewHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            int drawableWidth = getDrawable().getIntrinsicWidth();
            int drawableHeight = getDrawable().getIntrinsicHeight();
            // A cross-multiplied aspect test: a relatively wider image scales by height, and any
            // other by width, so the image covers the whole content area. Example: a 200x100 image
            // in a 100x100 view gives 20000 > 10000, scale 1.0.
            if (drawableWidth * viewHeight > drawableHeight * viewWidth) {
                scale = (float) viewHeight / (float) drawableHeight;
            } else {
                scale = (float) viewWidth / (float) drawableWidth;
            }
            matrix.setScale(scale, scale, 0, 0);
            // Only x is shifted, so extra width is cut evenly from both sides and extra height
            // only from the bottom. Example: (100 - 200) / 2 = -50.
            matrix.postTranslate((viewWidth - (drawableWidth * scale)) / 2F, 0);
            setImageMatrix(matrix);
        }
    }

}
