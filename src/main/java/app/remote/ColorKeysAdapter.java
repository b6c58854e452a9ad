/*
 * Binds a bar of four colour buttons for the remote control. Each button is tagged with its
 * RemoteKeyCode and shares this one click handler. On a click the handler gives haptic feedback,
 * reads the tag back and forwards it to the listener, then closes the surrounding bottom sheet.
 */
package app.remote;

import app.resources.StringResources;
import app.ui.holder.ColorButtonBarViewHolder;

import android.app.Activity;
import android.view.View;

import de.meldalio.entertaintv.smartphone.components.BottomSheet;
import de.meldalio.entertaintv.smartphone.components.remote.RemoteControllerListener;
import de.meldalio.entertaintv.smartphone.model.RemoteKeyCode;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import hu.sydator.commons.widgets.modular.ModuleView;
import hu.sydator.commons.widgets.modular.Module;

public class ColorKeysAdapter extends Module<ColorButtonBarViewHolder> implements View.OnClickListener {

	private RemoteControllerListener listener;

	public ColorKeysAdapter(RemoteControllerListener listener) {
		this.listener = listener;
	}

	@Override
	public void onBindViewHolder(ColorButtonBarViewHolder holder) {
		// The tags must be set before any click arrives, because onClick casts getTag() straight
		// to RemoteKeyCode.
		holder.red.setTag(RemoteKeyCode.RED_KEY);
		holder.green.setTag(RemoteKeyCode.GREEN_KEY);
		holder.yellow.setTag(RemoteKeyCode.YELLOW_KEY);
		holder.blue.setTag(RemoteKeyCode.BLUE_KEY);

		holder.red.setOnClickListener(this);
		holder.green.setOnClickListener(this);
		holder.yellow.setOnClickListener(this);
		holder.blue.setOnClickListener(this);

		holder.red.setContentDescription(LocalizedText.getContentDescription(StringResources.cd_remote_red));
		holder.green.setContentDescription(LocalizedText.getContentDescription(StringResources.cd_remote_green));
		holder.yellow.setContentDescription(LocalizedText.getContentDescription(StringResources.cd_remote_yellow));
		holder.blue.setContentDescription(LocalizedText.getContentDescription(StringResources.cd_remote_blue));
	}

	@Override
	public ColorButtonBarViewHolder onCreateViewHolder(ModuleView parent) {
		return new ColorButtonBarViewHolder(parent);
	}

	@Override
	public void onClick(View v) {
		// Haptic feedback fires even when no listener is set.
		AppUtils.performHaptic(v);

		if (listener != null) {
			// The bottom sheet closes only after a key was forwarded. tryToClose receives the
			// view's context cast to Activity, so these buttons must be inflated in an Activity
			// context.
			listener.onKeyPressed((RemoteKeyCode)v.getTag());

			// we dispatched click, close bottom sheet
			BottomSheet.tryToClose((Activity)v.getContext());
		}
	}

}
