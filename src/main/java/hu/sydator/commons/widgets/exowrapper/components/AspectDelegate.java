package hu.sydator.commons.widgets.exowrapper.components;

import android.view.View;

/**
 * Sizes a video view to the aspect ratio of the playing stream.
 */
public class AspectDelegate {

    private final View view;
    private float aspectRatio;
    private int scaleType;

    public AspectDelegate(View view) {
        this.view = view;
    }

    /**
     * Scale type 0 fits the whole frame inside the view; any other fills the view and lets the
     * frame overflow it.
     */
    public void setAspectRatio(float aspectRatio, int scaleType) {
        if (this.aspectRatio != aspectRatio || this.scaleType != scaleType) {
            this.aspectRatio = aspectRatio;
            this.scaleType = scaleType;
            view.requestLayout();
        }
    }

    /**
     * Returns {width, height} for the given specs, or null while no ratio or no size is known.
     */
    public int[] calculateMeasuredSize(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (aspectRatio <= 0 || width == 0 || height == 0) {
            return null;
        }
        boolean wider = aspectRatio > (float) width / height;
        if (wider == (scaleType == 0)) {
            height = (int) (width / aspectRatio);
        } else {
            width = (int) (height * aspectRatio);
        }
        return new int[]{width, height};
    }
}
