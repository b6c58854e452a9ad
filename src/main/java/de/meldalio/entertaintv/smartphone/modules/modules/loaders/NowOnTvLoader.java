/*
 * Loads the "now on TV" lane one batch of channels at a time. Each loader filters the channels,
 * takes its slice starting at channelIndex, fetches that slice's guide data and adds a
 * PlayBillModule for every channel with an ongoing program. The first loader creates the
 * OnNowLaneModule and puts its items and the next loader inside it. Each later loader merges its
 * bills into that same lane module, handed down through previousModule, and returns its items and
 * its successor as top-level modules. The loader is also the item click listener and uses the
 * activity captured in getModules.
 */
package de.meldalio.entertaintv.smartphone.modules.modules.loaders;

import app.core.ServiceLocator;
import app.core.ViewBuilderRegistry;
import app.lanes.HeaderModule;
import app.lanes.OnNowLaneModule;
import app.modules.PlayBillModule;
import app.modules.TeaserModule;
import app.ui.holder.DeviceHolder;

import android.app.Activity;
import android.text.TextUtils;

import time.Clock;

import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.model.huawei.HuaweiDevice;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiCustomChannelNumbers;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.model.vodas.VodasLane;
import de.meldalio.entertaintv.services.util.Utils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.DialogUtils;
import de.meldalio.entertaintv.smartphone.utils.ChannelHelper;
import de.meldalio.entertaintv.smartphone.utils.Navigator;

import hu.sydator.commons.widgets.modular.Module;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

public class NowOnTvLoader extends SyncLoader implements PlayBillModule.OnPlayBillSelectedListener {

    private VodasLane lane;
    /**
     * Start of this loader's slice in the filtered channel list; 0 marks the first loader, the one
     * that creates the lane module.
     */
    private int channelIndex;
    /**
     * Set only by the loader that creates this one. A loader with channelIndex above 0 needs it,
     * because its bills are merged into it.
     */
    private OnNowLaneModule previousModule;
    /**
     * Captured in getModules; onChannelSelected needs getModules to have run first.
     */
    private Activity activity;
    /**
     * Applied as the lane's scroll only by the first loader.
     */
    private int position;

    public NowOnTvLoader(VodasLane lane, int channelIndex) {
        this.lane = lane;
        this.channelIndex = channelIndex;
        setRemoveOnFail(true);
    }

    /**
     * Children go into the lane module when one exists. Without one (later batches) they are added
     * to the returned list with the header's default layout.
     */
    private void addModule(Module childModule, OnNowLaneModule parentModule, List<Module> holderModule) {
        if (parentModule != null) {
            parentModule.addModule(childModule);
        } else {
            holderModule.add(childModule.setModuleLayout(HeaderModule.defaultLayout));
        }
    }

    @Override
    public List<Module> getModules(DeviceHolder deviceHolder) {
        EntertainTvServices services = ServiceLocator.huaweiService;
        List<HuaweiChannel> channels = services.channel().ott().getAllChannels(false);

        this.activity = (Activity) deviceHolder.getContext();

        HuaweiDevice device = services.device().getMyCachedDevice();

        //  filter by custom channel numbers
        HuaweiCustomChannelNumbers customChannelNumbers = null;
        if (device != null && !TextUtils.isEmpty(device.getDeviceId())) {
            customChannelNumbers = services.channel().ott().getCachedCustomChannelNumbers(device.getDeviceId());
            channels = services.channel().all().filterChannels(channels, customChannelNumbers, true, 0, "filterAll", null);
        }

        // The promo channel is moved first, with false passed as the second argument.
        channels = ChannelHelper.withPromoChannelFirst(channels, false);

        //  load playbill per batch
        int fetchCount = ServiceLocator.serviceRegistry.getControlMetadata().getEpgFetchChannelCount();
        // Example: 25 channels, batch size 10 and channelIndex 20 give a slice of 20-25.
        int toIndex = Math.min(this.channelIndex + fetchCount, channels.size());

        List<String> chunkedChannelIds = Utils.getChannelIds(channels, channelIndex, toIndex);

        long startTime = ServiceLocator.serviceRegistry.getControlMetadata().getEpgPreFetchTime();
        long endTime = ServiceLocator.serviceRegistry.getControlMetadata().getEpgPostFetchTime();
        long time = Clock.getInstance().getCurrentTime();

        AbstractMap<String, List<HuaweiPlayBill>> batchPlayBillList = services.epg().getBatchPlayBillList(chunkedChannelIds,
                time - startTime, time + endTime, false);

        List<HuaweiPlayBill> allPlaybills = AppUtils.collectUpcomingBills(batchPlayBillList.values(), 5);
        services.epg().updatePictures(allPlaybills);

        //  on now module
        OnNowLaneModule onNowModule = null;
        // Later batches add no new lane; their bills extend the one created by the first loader.
        if (this.channelIndex > 0) {
            this.previousModule.mergeBills(batchPlayBillList);
        } else {
            onNowModule = new OnNowLaneModule(this.lane, batchPlayBillList, customChannelNumbers);
            onNowModule.setScroll(this.position);
        }

        List<Module> modules = new ArrayList<>();

        if (onNowModule != null) {
            modules.add(onNowModule);
        }

        //  create on now modules
        for (HuaweiChannel channel : channels) {
            // The loop walks every channel but keeps only those in this batch that have guide
            // data.
            if (!chunkedChannelIds.contains(channel.getContentId()) || AppUtils.isEmptyCollection(batchPlayBillList.get(channel.getContentId()))) {
                continue;
            }

            //  find current bill to show
            HuaweiPlayBill currentProgram = Utils.getOngoingProgram(batchPlayBillList.get(channel.getContentId()));
            if (currentProgram == null) {
                continue;
            }

            // Items are never marked active, and clicks come back to this loader.
            PlayBillModule playBillModule = new PlayBillModule(currentProgram, channel, this, false);
            addModule(playBillModule, onNowModule, modules);
        }

        //  need fetch more channels
        if (this.channelIndex + chunkedChannelIds.size() < channels.size()) {
            NowOnTvLoader nextLoader = new NowOnTvLoader(this.lane, this.channelIndex + fetchCount);
            // Passes the lane module down the chain, so every batch merges into the same lane.
            nextLoader.previousModule = onNowModule == null ? this.previousModule : onNowModule;
            addModule(nextLoader, onNowModule, modules);
        } else {
            // The teaser is added only after the last batch.
            if (this.lane.hasExternal()) {
                // The teaser uses the lane's first technical tile and the lane title.
                addModule(new TeaserModule(lane.getTechnicalTiles().get(0), lane.getTitle()), onNowModule, modules);
            }
        }

        return modules;
    }

    @Override
    public void onChannelSelected(HuaweiPlayBill huaweiPlayBill, HuaweiChannel channel) {
        if (channel != null) {
            // A channel without physical channels opens the program's details. Otherwise the
            // channel is played, and a null channel shows a localized error dialog.
            if (channel.getPhysicalChannels(false) == null) {
                Navigator.openPlayBill(this.activity, huaweiPlayBill);
            } else {
                ChannelHelper.playChannel(this.activity, channel, null);
            }
        } else {
            DialogUtils.showErrorWithMessage(this.activity, LocalizedText.getUserText("4002000"), null);
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public static class NowOnTvFactory implements ViewBuilderRegistry.WidgetBuilder<VodasLane> {

        @Override
        public Module buildWidget(VodasLane input) {
            return new NowOnTvLoader(input, 0);
        }

        @Override
        public boolean canBuild(VodasLane input) {
            // Chosen by the lane's content action, compared without regard to case, and always
            // starting at channel 0.
            return "NowOnTV".equalsIgnoreCase(input.getLaneContentAction());
        }
    }
}
