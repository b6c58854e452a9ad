/*
 * Represents one channel in a channel selector list, showing its name, number and logo, dimming
 * unselected entries and marking channels that are not booked. The booked state is looked up once,
 * when the module is created. The selection and marker flags are set from outside and take effect
 * at the next bind. A click passes the channel and its booked state to the listener.
 */
package app.modules;

import android.view.View;

import app.core.ServiceLocator;
import app.ui.holder.ChannelSelectorItemViewHolder;

import de.meldalio.entertaintv.services.model.ChannelType;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.smartphone.utils.ChannelHelper;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;

import app.resources.ColorIds;

import hu.sydator.commons.widgets.modular.ModuleView;
import hu.sydator.commons.widgets.modular.Module;

public class ChannelModule extends Module<ChannelSelectorItemViewHolder> {

	protected HuaweiChannel channel;
	protected boolean markerVisible;
	protected boolean selected;
	protected boolean booked;
	protected OnChannelSelectedListener listener;
	/**
	 * Created once per module, so every bind reuses the same listener object.
	 */
	protected View.OnClickListener clickListener = this::onChannelClicked;

	public ChannelModule(HuaweiChannel channel, boolean selected, OnChannelSelectedListener listener) {
		this.channel = channel;
		this.selected = selected;
		this.listener = listener;
		// Read only here, so a booking change after construction shows only in a newly built
		// module.
		booked = ServiceLocator.huaweiService.channel().ott().isChannelBooked(channel);
	}

	private void onChannelClicked(View view) {
		listener.onChannelSelected(channel, booked);
	}

	public HuaweiChannel getChannel() {
		return channel;
	}

	@Override
	public void onBindViewHolder(ChannelSelectorItemViewHolder holder) {
		holder.itemView.setOnClickListener(clickListener);
		// The book image is shown for channels that are not booked.
		holder.bookImage.setVisibility(booked ? View.GONE : View.VISIBLE);
		holder.itemView.setBackgroundResource(selected ? ColorIds.accentDarker : ColorIds.expanded_control_channel_background);
		// Unselected entries draw the logo and the name at half opacity.
		holder.logo.setAlpha(selected ? 1.0f : 0.5f);
		holder.shadow.setVisibility(markerVisible ? View.VISIBLE : View.GONE);
		holder.name.setText(channel.getName());
		holder.name.setAlpha(selected ? 1.0f : 0.5f);
		holder.channelNumber.setText(ChannelHelper.getChannelNumber(channel, ServiceLocator.huaweiService.device().getMyCachedDevice(), ChannelType.OTT));
	}

	@Override
	public ChannelSelectorItemViewHolder onCreateViewHolder(ModuleView view) {
		return new ChannelSelectorItemViewHolder(view);
	}

	@Override
	public void onViewMeasured(ChannelSelectorItemViewHolder holder) {
		// The logo is loaded only after the view is measured, and the callback receives both the
		// logo view and the name view.
		ImageLoader.load(ChannelHelper.formatText(channel.getChannelLogoUrl())).into(ChannelHelper.createLogoImageCallback(holder.logo, holder.name, View.GONE));
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public ChannelModule setMarkerVisible(boolean markerVisible) {
		this.markerVisible = markerVisible;
		return this;
	}

	public interface OnChannelSelectedListener {
		void onChannelSelected(HuaweiChannel channel, boolean booked);
	}
}
