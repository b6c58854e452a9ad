package hu.sydator.commons.widgets.exowrapper.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 
 * This class is a SurfaceView which respects the aspect ratio computed by its delegate.
 *
 */
public final class AspectAwareSurfaceView extends SurfaceView {
	private AspectDelegate delegate = new AspectDelegate(this);

	public AspectAwareSurfaceView(Context context) {
		this(context, null);
	}

	public AspectAwareSurfaceView(Context context, AttributeSet attrs) {		
		super(context, attrs);
	}	

	/**
	 * Uses the size computed by the delegate when available,
	 * otherwise falls back to the default measurement.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int sizes[] = delegate.calculateMeasuredSize(widthMeasureSpec, heightMeasureSpec);
		
		// A null or short array means the delegate has no size to offer, so the view measures
		// normally from the parent's specs.
		if(sizes == null || sizes.length < 2){
		    super.onMeasure(widthMeasureSpec, heightMeasureSpec);	    	
		}else{
	    	// Both sizes go in as EXACTLY, so the default measurement uses the delegate's width
	    	// and height as they are.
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
