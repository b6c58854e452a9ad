/*
 * Turns incoming measure specs into exact ones that keep a view at a width-to-height ratio,
 * letting one side drive the other. Ratio and driving side come from styled attributes (default 1
 * and width), and the setters request a new layout only when a value really changes.
 */
package ui.aspect;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import hu.sydator.commons.widgets.StyleableResources;

public class AspectRatioHelper {
	private float aspectRatio = 1f;
	private boolean useWidthMeasure = true;
	private View view;


	public AspectRatioHelper(View view, AttributeSet attrs, int defStyle, int styleResource) {
		this.view = view;
		if (attrs != null) {
			TypedArray typedArray = view.getContext().obtainStyledAttributes(attrs, StyleableResources.AspectAwareFrameLayout, defStyle, styleResource);

			float aspectWidth = typedArray.getFloat(StyleableResources.AspectAwareFrameLayout_aspect_width, 1f);
			float aspectHeight = typedArray.getFloat(StyleableResources.AspectAwareFrameLayout_aspect_height, 1f);

			// aspect_width 16 and aspect_height 9 give about 1.778; aspect_adjust 0, the default,
			// keeps width driving.
			aspectRatio = aspectWidth / aspectHeight;
			useWidthMeasure = typedArray.getInteger(StyleableResources.AspectAwareFrameLayout_aspect_adjust, 0) == 0;

			typedArray.recycle();
		}
	}

	public int[] measure(int widthMeasureSpec, int heightMeasureSpec) {
		int width, height;
		if (useWidthMeasure) {
			width = View.MeasureSpec.getSize(widthMeasureSpec);
			// Only the size of each spec is used, never its mode: width 1080 at 16:9 gives 607.5,
			// truncated to 607.
			height = (int) (width / aspectRatio);
		} else {
			height = View.MeasureSpec.getSize(heightMeasureSpec);
			width = (int) (height * aspectRatio);
		}

		widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
		heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);

		return new int[] { widthMeasureSpec, heightMeasureSpec };
	}

	public void setDominantDimension(Dimension dimension) {

		// HEIGHT selects width-driven measuring; WIDTH or null selects height-driven.
		boolean useWidth = Dimension.HEIGHT.equals(dimension);

		if (useWidth != useWidthMeasure) {
			useWidthMeasure = useWidth;

			if (view != null) {
				view.requestLayout();
			}
		}
	}

	public void setAspectRatio(float aspectRatio) {
		// Non-positive ratios and changes of 0.001 or less are ignored.
		if (aspectRatio > 0f && Math.abs(aspectRatio - this.aspectRatio) > 0.001f) {
			this.aspectRatio = aspectRatio;

			if (view != null) {
				view.requestLayout();
			}
		}
	}

	public enum Dimension {
		WIDTH, HEIGHT
	}
}
