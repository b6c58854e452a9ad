package hu.sydator.commons.widgets.exowrapper.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 *
 * This class is a TextureView which respects the aspect ratio computed by its delegate.
 *
 */
public final class AspectAwareTextureView extends TextureView {
	private AspectDelegate delegate = new AspectDelegate(this);

	public AspectAwareTextureView(Context context) {
		this(context, null);
	}

	public AspectAwareTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Uses the size computed by the delegate when available,
	 * otherwise falls back to the default measurement.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int sizes[] = delegate.calculateMeasuredSize(widthMeasureSpec, heightMeasureSpec);

		// A null or short array means the delegate has no size to offer, so the parent's specs are
		// used unchanged.
		if(sizes == null || sizes.length < 2){
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}else{
			// EXACTLY makes the default measurement take the delegate's width and height as they
			// are.
			super.onMeasure(
					MeasureSpec.makeMeasureSpec(sizes[0], MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(sizes[1], MeasureSpec.EXACTLY)
			);
		}
	}

	public AspectDelegate getAspectAwareDelegate() {
		return delegate;
	}
}
