/*
 * A FrameLayout whose measuring goes through an AspectRatioHelper: each onMeasure hands the
 * incoming width and height specs to the helper and measures with the pair of specs it returns.
 * setAdjust and setAspect only forward the dominant dimension and the ratio to the helper, so
 * changes show up at the next measure pass.
 */
package hu.sydator.commons.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import ui.aspect.AspectRatioHelper;

/**
 * Class for FrameLayout that handles aspect ratio.
 *
 */
public class AspectAwareFrameLayout extends FrameLayout {

    private final AspectRatioHelper aspectAwareDelegate;

    public AspectAwareFrameLayout(Context context) {
        this(context,null);
    }

    public AspectAwareFrameLayout(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public AspectAwareFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Every shorter constructor funnels here, so the helper is always built from the same
     * attributes and style arguments the view was created with.
     */
    public AspectAwareFrameLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        aspectAwareDelegate = new AspectRatioHelper(this, attrs, defStyle, defStyleRes);
    }

    public AspectRatioHelper getAspectAwareDelegate() {
        return aspectAwareDelegate;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int [] ret;

        // set preferences
        ret = aspectAwareDelegate.measure(widthMeasureSpec, heightMeasureSpec);

        // call super with result
        super.onMeasure(ret[0], ret[1]);
    }

    public void setAdjust(AspectRatioHelper.Dimension dimension) {
        aspectAwareDelegate.setDominantDimension(dimension);
    }

    public void setAspect(float aspectRatio) {
        aspectAwareDelegate.setAspectRatio(aspectRatio);
    }

}
