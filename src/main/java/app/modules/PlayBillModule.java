/*
 * Shows one program of a channel as a fixed-size tile in a live list, using the channel logo as
 * the tile image. On bind it sets a record state icon on the title. It also builds a subtitle from
 * a channel number badge, colored by the highlight flag, and the program's start and end times. A
 * click hands the program and its channel to the listener, if one is set.
 */
package app.modules;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;

import app.core.ServiceLocator;
import app.detail.modules.DetailModules;
import app.resources.ColorIds;
import app.resources.DimenResources;
import app.ui.holder.VodAssetViewHolder;

import de.meldalio.entertaintv.services.model.ChannelType;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.smartphone.components.RoundedBackgroundSpan;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ChannelHelper;
import de.meldalio.entertaintv.smartphone.utils.RecordingDisplayUtils;

public class PlayBillModule extends LiveBroadcastModule<HuaweiPlayBill> {

	private HuaweiChannel channel;
	private OnPlayBillSelectedListener listener;
	private boolean highlighted;
	private final View.OnClickListener clickListener = this::onItemClicked;

	public PlayBillModule(HuaweiPlayBill playBill, HuaweiChannel channel, OnPlayBillSelectedListener listener, boolean highlighted) {
		super(playBill, false, null);
		this.channel = channel;
		this.listener = listener;
		this.highlighted = highlighted;
	}

	private void onItemClicked(View view) {
		if (listener != null) {
			listener.onChannelSelected(item, channel);
		}
	}

	public HuaweiChannel getChannel() {
		return channel;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	@Override
	protected String getTileImageUrl() {
		return channel.getChannelLogoUrl();
	}

	@Override
	public void onBindViewHolder(VodAssetViewHolder holder) {
		// The base binding runs first, so the subtitle, click listener and size set here are the
		// ones that remain.
		super.onBindViewHolder(holder);

		holder.itemView.setOnClickListener(clickListener);

		// Highlighted entries get an accent badge with black text; otherwise the badge and its
		// text share the secondary text color.
		int circleBgColor = holder.getContext().getColor(highlighted ? ColorIds.accentDarker : ColorIds.primaryTextSecondary);
		int circleTextColor = holder.getContext().getColor(highlighted ? ColorIds.black : ColorIds.primaryTextSecondary);
		float circleTextSize = holder.getContext().getResources().getDimension(DimenResources.player_live_item_channel_number_size);

		RecordingDisplayUtils.setRecordStateIcon(holder.title, DetailModules.getRecordState(item));

		SpannableStringBuilder subtitleBuilder = new SpannableStringBuilder();
		SpannableString channelNumber = new SpannableString(ChannelHelper.getChannelNumber(
				channel,
				ServiceLocator.huaweiService.device().getMyCachedDevice(),
				ChannelType.OTT));
		// The span covers the whole number, so it draws as one rounded badge; the exclusive flags
		// keep text appended later outside the span.
		channelNumber.setSpan(new RoundedBackgroundSpan(circleTextSize, AppUtils.dpToPx(1.0F), circleBgColor, circleTextColor, highlighted), 0, channelNumber.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// For channel 5 this reads 5, then a bar padded by two spaces on each side, then the start
		// and end times in the inherited format, joined by a dash.
		subtitleBuilder.append(channelNumber)
			.append("  |  ")
			.append(timeFormat.format(start.getTime()))
			.append(" - ")
			.append(timeFormat.format(end.getTime()));
		holder.subTitle.setText(subtitleBuilder);
		// The cast expects margin layout params from the parent; width and height are then fixed
		// from dimension resources.
		ViewGroup.MarginLayoutParams liveItemParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
		liveItemParams.width = holder.itemView.getContext().getResources().getDimensionPixelSize(DimenResources.player_live_item_width);
		liveItemParams.height = holder.itemView.getContext().getResources().getDimensionPixelSize(DimenResources.player_live_item_height);
		holder.itemView.setLayoutParams(liveItemParams);
	}

	public interface OnPlayBillSelectedListener {
		void onChannelSelected(HuaweiPlayBill playBill, HuaweiChannel channel);
	}
}
