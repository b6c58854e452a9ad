/*
 * A RelativeLayout that implements Checkable by keeping one boolean and exposing it as the
 * state_checked drawable state, so backgrounds and selectors can react to it.
 */
package hu.sydator.commons.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckedRelativeLayout extends RelativeLayout implements Checkable {

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private boolean checked;

	public CheckedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CheckedRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckedRelativeLayout(Context context) {
		super(context);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is requested so that state_checked fits when it is merged in below.
		int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			View.mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	@Override
	public void setChecked(boolean checked) {
		// Refreshes only on a real change; repeated calls with the same value do nothing.
		if (this.checked != checked) {
			this.checked = checked;
			refreshDrawableState();
		}
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

}
