/*
 * Shows one program row together with its channel's logo, name and number, on top of the shared
 * program binding in ProgramItem. The start time is hidden, and the second line carries a "start -
 * end" range instead. The logo and the channel name share one click listener. That listener either
 * plays the channel or passes the availability state to ChannelHelper, depending on whether the
 * channel is bookable. The record and remind icons appear only when the base class marked the
 * channel as not booked.
 */
package app.epg;

import android.app.Activity;
import android.view.View;

import app.ui.holder.ProgramViewHolder;

import com.squareup.picasso.Target;

import de.meldalio.entertaintv.services.model.ChannelType;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.util.Utils;
import de.meldalio.entertaintv.smartphone.utils.ChannelAvailabilityChecker;
import de.meldalio.entertaintv.smartphone.utils.ChannelHelper;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;

public class ChannelProgramItem extends ProgramItem {

    /**
     * Passed with the OTT or IPTV channel type to ChannelHelper.getChannelNumberForDevice, which
     * picks the number text shown.
     */
    private String channelNumber;
    /**
     * A single instance is reused on every bind for both the logo view and the channel name view.
     */
    private View.OnClickListener clickListener = (v -> onLogoClicked(v));

    public ChannelProgramItem(HuaweiPlayBill program, HuaweiChannel channel, ChannelAvailabilityChecker availability, boolean ott, String channelNumber) {
        super(program, channel, availability, ott);

        this.channelNumber = channelNumber;
    }

    /**
     * The view's context is cast to Activity, so the views must sit inside an Activity.
     */
    private void onLogoClicked(View v) {
        Activity activity = (Activity) v.getContext();
        if (availability.isBookable()) {
            ChannelHelper.playChannel(activity, channel, availability);
        } else {
            ChannelHelper.handlePlaybackState(activity, availability);
        }
    }

    @Override
    public void onBindViewHolder(ProgramViewHolder holder) {
        super.onBindViewHolder(holder);

        holder.timeView.setVisibility(View.GONE);
        // The base class sets booked once, from isOnDevice for OTT or isStbAvailable otherwise.
        holder.recordIconView.setVisibility(booked ? View.GONE : View.VISIBLE);
        holder.remindIconView.setVisibility(booked ? View.GONE : View.VISIBLE);
        holder.bookedIconView.setVisibility(View.GONE);

        // For example, a program from 20:15 to 21:45 gives "20:15 - 21:45", wrapped by
        // getSecondLineForEpg.
        String time = Utils.getTimestampInTimeString(program.getStartMillis()) +
                " - " +
                Utils.getTimestampInTimeString(program.getEndMillis());

        holder.secondLineView.setText(program.getSecondLineForEpg(time));

        holder.logoView.setVisibility(View.VISIBLE);
        holder.logoView.setOnClickListener(clickListener);
        holder.logoView.setContentDescription(channel.getName());
        holder.channelNameView.setText(channel.getName());
        holder.channelNameView.setVisibility(View.VISIBLE);
        holder.channelNameView.setOnClickListener(clickListener);

        // The logo goes into a callback target that receives both the logo and the channel name
        // views, along with View.INVISIBLE, rather than straight into the ImageView.
        Target target = ChannelHelper.createLogoImageCallback(holder.logoView, holder.channelNameView, View.INVISIBLE);
        ImageLoader.load(ChannelHelper.formatText(channel.getChannelLogoUrl())).withFade(false).into(target);

        holder.channelNumberView.setVisibility(View.VISIBLE);
        // The ott flag selects ChannelType.OTT, and every other case uses ChannelType.IPTV.
        holder.channelNumberView.setText(ChannelHelper.getChannelNumberForDevice(channel, channelNumber, ott ? ChannelType.OTT : ChannelType.IPTV));
    }

}
