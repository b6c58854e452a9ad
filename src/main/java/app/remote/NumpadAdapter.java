/*
 * Binds the numeric keypad of the remote control. Each digit button is tagged with the key for its
 * array index, and the delete button gets DELETE_KEY. All buttons share one click handler that
 * forwards the tag to the listener. Unlike the colour keys, a click here leaves the bottom sheet
 * open. Binding also applies the container padding from dimension resources.
 */
package app.remote;

import app.resources.DimenResources;
import app.ui.holder.NumpadViewHolder;

import android.content.res.Resources;
import android.view.View;

import de.meldalio.entertaintv.smartphone.components.remote.RemoteControllerListener;
import de.meldalio.entertaintv.smartphone.model.RemoteKeyCode;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;

import hu.sydator.commons.widgets.modular.ModuleView;
import hu.sydator.commons.widgets.modular.Module;

public class NumpadAdapter extends Module<NumpadViewHolder> implements View.OnClickListener{

	private RemoteControllerListener listener;

	public NumpadAdapter(RemoteControllerListener listener) {
		this.listener = listener;
	}

	/**
	 * Maps 0 through 9 to their digit keys. Any other value returns null.
	 */
	private RemoteKeyCode keyForDigit(int number) {
		switch (number) {
			case 0:
				return RemoteKeyCode.ZERO_KEY;
			case 1:
				return RemoteKeyCode.ONE_KEY;
			case 2:
				return RemoteKeyCode.TWO_KEY;
			case 3:
				return RemoteKeyCode.THREE_KEY;
			case 4:
				return RemoteKeyCode.FOUR_KEY;
			case 5:
				return RemoteKeyCode.FIVE_KEY;
			case 6:
				return RemoteKeyCode.SIX_KEY;
			case 7:
				return RemoteKeyCode.SEVEN_KEY;
			case 8:
				return RemoteKeyCode.EIGHT_KEY;
			case 9:
				return RemoteKeyCode.NINE_KEY;
			default:
				return null;
		}
	}

	@Override
	public void onBindViewHolder(NumpadViewHolder holder) {
		// The array index is the digit, so digitButtons[3] gets THREE_KEY. Any button past index 9
		// would get a null tag, which onClick would pass on as null.
		for(int i = 0; i < holder.digitButtons.length; i++) {
			View v = holder.digitButtons[i];
			v.setTag(keyForDigit(i));
			v.setOnClickListener(this);
		}

		holder.deleteButton.setTag(RemoteKeyCode.DELETE_KEY);
		holder.deleteButton.setOnClickListener(this);

		// Left and right padding both use the same space_dynamic_for_sides dimension. Top and
		// bottom use their own values.
		Resources res = holder.getContext().getResources();
		holder.numpadContainer.setPadding(
				res.getDimensionPixelSize(DimenResources.space_dynamic_for_sides),
				res.getDimensionPixelSize(DimenResources.remote_controller_numpad_padding_top),
				res.getDimensionPixelSize(DimenResources.space_dynamic_for_sides),
				res.getDimensionPixelSize(DimenResources.remote_controller_numpad_padding_bottom)
		);
	}

	@Override
	public void onClick(View v) {
		// Haptic feedback fires even when no listener is set.
		AppUtils.performHaptic(v);

		if (listener != null) {
			listener.onKeyPressed((RemoteKeyCode)v.getTag());
		}
	}

	@Override
	public NumpadViewHolder onCreateViewHolder(ModuleView parent) {
		return new NumpadViewHolder(parent);
	}
}
