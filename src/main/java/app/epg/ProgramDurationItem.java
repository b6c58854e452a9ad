/*
 * Shows a program row inside one channel's list. After the shared ProgramItem binding, it shows
 * the start time and puts the duration in minutes into the second line. The logo and channel
 * number are made INVISIBLE rather than GONE, so the row keeps their space.
 */
package app.epg;

import android.view.View;

import app.resources.StringResources;
import app.ui.holder.ProgramViewHolder;

import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.util.Utils;
import de.meldalio.entertaintv.smartphone.utils.ChannelAvailabilityChecker;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import java.util.concurrent.TimeUnit;

public class ProgramDurationItem extends ProgramItem {

    public ProgramDurationItem(HuaweiPlayBill program, HuaweiChannel channel, ChannelAvailabilityChecker availability, boolean ott) {
        super(program, channel, availability, ott);
    }

    @Override
    public void onBindViewHolder(ProgramViewHolder holder) {
        super.onBindViewHolder(holder);

        // The booked icon shows only when the base class marked the channel as not booked, and the
        // remind icon is always hidden here.
        holder.bookedIconView.setVisibility(booked ? View.GONE : View.VISIBLE);
        holder.remindIconView.setVisibility(View.GONE);

        // toMinutes truncates, so 5,400,000 ms gives 90 and 5,459,000 ms also gives 90.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(program.getDuration());
        // Appending "" turns the long into the string that the "duration" placeholder of the
        // localized resource expects.
        KeyValue[] durationValues = KeyValue.ofSingle("duration", minutes + "");
        String duration = LocalizedText.getFormattedResource(StringResources.details_duration_minutes, durationValues);
        holder.secondLineView.setText(program.getSecondLineForEpg(duration));

        holder.timeView.setVisibility(View.VISIBLE);
        holder.timeView.setText(
                Utils.getTimestampInTimeString(program.getStartMillis())
        );

        holder.logoView.setVisibility(View.INVISIBLE);
        holder.channelNumberView.setVisibility(View.INVISIBLE);
    }

}
