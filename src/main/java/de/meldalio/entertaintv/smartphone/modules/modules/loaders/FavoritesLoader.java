/*
 * Builds the live player lane from the device's channels and their current programs. getModules
 * loads all OTT channels and narrows them to the device's favourites or to its full
 * custom-numbered list. It then fetches program guide data for the visible channels in batches
 * around the current time and turns each channel's ongoing program into a PlayBillModule inside
 * one LivePlayerLane. The constructor only stores its arguments, and all loading happens in
 * getModules. While modules are built, the pixel offset of the active channel is worked out so the
 * lane can scroll to it; a value given through setScrollPosition is used when no active channel
 * matches.
 */
package de.meldalio.entertaintv.smartphone.modules.modules.loaders;

import app.core.ServiceLocator;
import app.lanes.LivePlayerLane;
import app.modules.PlayBillModule;
import app.resources.DimenResources;
import app.ui.holder.DeviceHolder;

import android.text.TextUtils;

import time.Clock;

import logging.Logger;

import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.model.huawei.HuaweiDevice;
import de.meldalio.entertaintv.services.model.huawei.channel.ChannelsPlayBills;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiCustomChannelNumbers;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.services.util.Utils;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.Settings;
import de.meldalio.entertaintv.smartphone.utils.ChannelHelper;

import hu.sydator.commons.widgets.modular.Module;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FavoritesLoader extends SyncLoader {

    private static final String TAG = "k";
    private String activeChannelId;
    private boolean favoritesOnly;
    private PlayBillModule.OnPlayBillSelectedListener listener;
    /**
     * Index of the first visible channel to fetch guide data for. getModules advances this field
     * itself, in steps of the batch size, until it reaches the end of the list.
     */
    private int channelOffset;
    /**
     * -1 means no scroll position is known; getModules only calls setScroll when the value differs
     * from -1.
     */
    private int scrollPosition = -1;
    private float scrollFraction;

    public FavoritesLoader(PlayBillModule.OnPlayBillSelectedListener listener, String channelId, boolean favoritesOnly, int channelOffset, float scrollFraction) {
        setRemoveOnFail(true);
        this.listener = listener;
        this.activeChannelId = channelId;
        this.favoritesOnly = favoritesOnly;
        this.channelOffset = channelOffset;
        this.scrollFraction = scrollFraction;
        Logger.info(TAG, "activeChannelId: " + channelId + ", channelOffset: " + channelOffset);
    }

    @Override
    public List<Module> getModules(DeviceHolder deviceHolder) {
        Logger.debug(TAG, "getModules()");
        // Starts from every OTT channel. Without a cached device that has an id, this list is
        // shown unfiltered and no favourites are known.
        List<HuaweiChannel> channels = ServiceLocator.huaweiService.channel().ott().getAllChannels(false);

        EntertainTvServices services = ServiceLocator.huaweiService;
        HuaweiDevice device = services.device().getMyCachedDevice();

        List<HuaweiChannel> favoriteChannels = null;
        int customChanNoHashCode = 0;

        if (device != null && !TextUtils.isEmpty(device.getDeviceId())) {
            HuaweiCustomChannelNumbers customChannelNumbers = services.channel().ott().getCachedCustomChannelNumbers(device.getDeviceId());
            if (customChannelNumbers != null) {
                // The hash of the custom numbers goes to the lane and stays 0 when no numbers are
                // cached.
                customChanNoHashCode = customChannelNumbers.hashCode();
            }
            favoriteChannels = services.channel().all().filterChannels(channels, customChannelNumbers, true, 0, "filterFavorite", null);

            // Favourites are shown only when they were requested and at least one exists.
            // Otherwise the full filtered list is shown, and the flag ends up true exactly when
            // the favourites list is empty.
            if (!this.favoritesOnly || ServiceTools.isEmpty(favoriteChannels)) {
                this.favoritesOnly = ServiceTools.isEmpty(favoriteChannels);
                channels = services.channel().all().filterChannels(channels, customChannelNumbers, true, 0, "filterAll", null);
            } else {
                channels = favoriteChannels;
            }
        }

        List<HuaweiChannel> visibleChannels = ChannelHelper.withPromoChannelFirst(channels, Settings.isLivePlayerShowFavorites());
        // Depends only on whether favourites exist, not on which list is being shown.
        boolean hasFavorites = !ServiceTools.isEmpty(favoriteChannels);

        int fetchCount = ServiceLocator.serviceRegistry.getControlMetadata().getEpgFetchChannelCount();
        long startTime = ServiceLocator.serviceRegistry.getControlMetadata().getEpgPreFetchTime();
        long endTime = ServiceLocator.serviceRegistry.getControlMetadata().getEpgPostFetchTime();
        long time = Clock.getInstance().getCurrentTime(); //get the current time

        ChannelsPlayBills channelsEpg = new ChannelsPlayBills();

        // Example: 25 channels, batch size 10 and offset 0 give the ranges 0-10, 10-20 and 20-25,
        // with the last range cut off by Math.min. The loop moves forward only when the batch size
        // is positive.
        for (; this.channelOffset < visibleChannels.size(); this.channelOffset += fetchCount) {
            int toIndex = Math.min(this.channelOffset + fetchCount, visibleChannels.size());
            List<String> chunkedChannelIds = Utils.getChannelIds(visibleChannels, this.channelOffset, toIndex);

            // The guide window runs from the pre-fetch time before now to the post-fetch time
            // after now. Batch results are merged into one map keyed by channel id.
            Map<String, List<HuaweiPlayBill>> batchPlayBillList = ServiceLocator.huaweiService.epg().getBatchPlayBillList(chunkedChannelIds, time - startTime, time + endTime, false);
            channelsEpg.putAll(batchPlayBillList);
        }

        // Pictures are refreshed only for the bills that collectUpcomingBills picks, with 5 as its
        // limit argument.
        List<HuaweiPlayBill> allPlaybills = AppUtils.collectUpcomingBills(channelsEpg.values(), 5);
        ServiceLocator.huaweiService.epg().updatePictures(allPlaybills);

        LivePlayerLane liveModule = new LivePlayerLane(channelsEpg, this.listener, this.activeChannelId, this.favoritesOnly, hasFavorites, customChanNoHashCode, this.scrollFraction);

        //  create on now modules
        int playBillIndex = 0;
        // Channels with no guide data or no ongoing program are skipped, so playBillIndex counts
        // only modules actually added and matches each item's position in the lane.
        for (HuaweiChannel channel : visibleChannels) {
            if (ServiceTools.isEmpty(channelsEpg.get(channel.getContentId()))) {
                continue;
            }

            //  find current bill to show
            HuaweiPlayBill currentProgram = Utils.getOngoingProgram(channelsEpg.get(channel.getContentId()));
            if (currentProgram == null) {
                Logger.info(TAG, "No program found for channel: " + channel.getName() + ", no: " + channel.getChanNo() + ", contentId: " + channel.getContentId());
                continue;
            }

            boolean isItemActiveChannel = currentProgram.getChannelid().equals(this.activeChannelId);
            PlayBillModule playBillModule = new PlayBillModule(currentProgram, channel, this.listener, isItemActiveChannel);
            liveModule.addModule(playBillModule);

            if (isItemActiveChannel) {
                // Offset = (item width + padding) * index. For example, width 200 px, padding 16
                // px and index 3 give 648 px. If several items match the active channel, the last
                // one wins.
                scrollPosition = (deviceHolder.getContext().getResources().getDimensionPixelSize(DimenResources.player_live_item_width) +
                        deviceHolder.getContext().getResources().getDimensionPixelSize(DimenResources.player_live_item_padding)) * playBillIndex;
            }

            playBillIndex++;
        }

        if (this.scrollPosition != -1) {
            liveModule.setScroll(this.scrollPosition);
        }

        return Collections.singletonList((Module) liveModule);
    }

    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }
}
