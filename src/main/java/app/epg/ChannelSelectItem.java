/*
 * Represents a channel entry in a channel selector list. Its booked flag is read once from the OTT
 * or IPTV channel service, depending on the ott argument. A click first reports the channel and
 * its booked flag to the listener. It then makes this entry the only selected ChannelSelectItem in
 * its adapter and refreshes the whole list.
 */
package app.epg;

import android.view.View;

import app.core.ServiceLocator;
import app.modules.ChannelModule;
import app.resources.StringResources;
import app.ui.holder.ChannelSelectorItemViewHolder;

import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import hu.sydator.commons.widgets.modular.Module;

public class ChannelSelectItem extends ChannelModule {

    public ChannelSelectItem(HuaweiChannel channel, boolean selected, OnChannelSelectedListener listener, boolean ott) {
        super(channel, selected, listener);

        this.markerVisible = true;
        if (ott) {
            this.booked = ServiceLocator.huaweiService.channel().ott().isChannelBooked(channel);
        } else {
            this.booked = ServiceLocator.huaweiService.channel().iptv().isChannelBooked(channel);
        }

        // Replaces whatever click listener ChannelModule set, so clicks go through
        // onChannelClicked.
        clickListener = (v -> onChannelClicked(listener, channel, v));
    }

    private void onChannelClicked(OnChannelSelectedListener listener, HuaweiChannel channel, View v) {
        listener.onChannelSelected(channel, booked);
        selectExclusively();
    }

    /**
     * Clears selected on every other ChannelSelectItem in the attached adapter and leaves other
     * module types alone; notifyDataSetChanged then rebinds every row so the highlight moves.
     */
    private void selectExclusively() {
        selected = true;
        for (Module module : getAttachedAdapter().getModules()) {
            ChannelSelectItem item;
            if (module != this && module instanceof ChannelSelectItem) {
                item = (ChannelSelectItem) module;
                item.selected = false;
            }
        }
        getAttachedAdapter().notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ChannelSelectorItemViewHolder holder) {
        super.onBindViewHolder(holder);

        // A selected entry gets a localized description with the channel name inserted, and any
        // other entry uses the plain channel name.
        String description = selected ? LocalizedText.getFormattedContentDescription(StringResources.cd_epg_list_channel_selected, KeyValue.ofSingle("channelName", channel.getName())) : channel.getName();
        holder.logo.setContentDescription(description);

    }

}
