/*
 * An AppCompatImageView that delegates measuring to an AspectRatioHelper: onMeasure passes its
 * incoming specs to the helper and measures with the two specs the helper returns. setAdjust and
 * setAspect only update the helper, so they apply from the next measure pass.
 */
package hu.sydator.commons.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import ui.aspect.AspectRatioHelper;

/**
 * Class for ImageView that handles aspect ratio.
 *
 */
@Deprecated
public class AspectAwareImageView extends AppCompatImageView {

    private final AspectRatioHelper aspectAwareDelegate;

    public AspectAwareImageView(Context context) {
        this(context,null);
    }

    public AspectAwareImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectAwareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // No style resource is passed along this constructor chain, so the helper always gets zero
        // for it.
        aspectAwareDelegate = new AspectRatioHelper(this, attrs, defStyle, 0);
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
