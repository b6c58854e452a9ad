package app.lanes;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.meldalio.entertaintv.services.model.huawei.HuaweiDevice;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiCustomChannelNumbers;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.model.vodas.VodasLane;
import de.meldalio.entertaintv.services.util.Utils;
import de.meldalio.entertaintv.services.utils.AppSettings;
import de.meldalio.entertaintv.smartphone.modules.modules.loaders.NowOnTvLoader;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;

import app.core.ServiceLocator;
import logging.Logger;
import app.modules.LiveBroadcastModule;
import app.modules.PlayBillModule;
import app.ui.holder.CarouselWithTitleViewHolder;
import module.adapter.ModuleAdapter;

import hu.sydator.commons.widgets.modular.Module;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * On-now channel lane that refreshes itself in place: programs that have finished are replaced with the
 * ongoing program of their channel and the pictures of the upcoming programs are updated.
 * If the channels, their custom numbering or {@link #userId} changed, or the ongoing program of a channel
 * can't be found, the whole lane is reloaded.
 */
public class OnNowLaneModule extends RefreshingLane {
    private final String userId; //userId associated with this instance

    private final long channelUpdateTime; //Time of last channel update
    /**
     * Held by reference: mergeBills writes into the map passed to the constructor, so its owner
     * sees the merged entries.
     */
    private final Map<String, List<HuaweiPlayBill>> channelBills;
    private final HuaweiCustomChannelNumbers customChannelNumbers;

    public OnNowLaneModule(@NonNull VodasLane lane, @NonNull Map<String, List<HuaweiPlayBill>> channelBills, @Nullable HuaweiCustomChannelNumbers customChannelNumbers) {
        super(lane, ServiceLocator.serviceRegistry.getControlMetadata().getOnNowLaneRefreshTimeInterval(), null);
        this.channelBills = channelBills;
        this.customChannelNumbers = customChannelNumbers;
        this.userId = AppSettings.getChannelVersion();
        this.channelUpdateTime = ServiceLocator.huaweiService.channel().ott().getLastUpdate();
    }

    /**
     * Something has changed, so request fresh data and remove ourselves from the adapter at the appropriate index
     */
    private void requestLoader() {
        NowOnTvLoader loadingModule = new NowOnTvLoader(lane, 0);
        // The loader takes over this lane's scroll offset and, through moveModule, its index
        // before this module is removed. With no attached adapter nothing happens.
        loadingModule.setPosition(scroll);
        ModuleAdapter parentAdapter = getAttachedAdapter();
        if (parentAdapter != null) {
            parentAdapter.moveModule(this, loadingModule);
            parentAdapter.removeModule(this);
        }
    }

    /**
     * Returns null when the channel has no entry. Otherwise it returns the result of
     * getOngoingProgram, which callers treat as missing when null.
     */
    private HuaweiPlayBill findOngoingBill(String channelId) {
        if (channelBills.containsKey(channelId)) {
            return Utils.getOngoingProgram(channelBills.get(channelId));
        }
        return null;
    }

    /**
     * Checks if {@link #userId} or the channels were updated, or the cached custom channel numbers of this device differ.
     *
     * @return true if the lane has to be reloaded
     */
    private boolean needsRefresh() {
        // Objects.equals treats two null versions as unchanged.
        if (!Objects.equals(userId, AppSettings.getChannelVersion())) return true;

        if (channelUpdateTime < ServiceLocator.huaweiService.channel().ott().getLastUpdate()) return true;

        HuaweiDevice myDevice = ServiceLocator.huaweiService.device().getMyCachedDevice();
        // Without a cached device id the custom numbering can't be looked up, so it is not treated
        // as changed.
        if (myDevice == null || TextUtils.isEmpty(myDevice.getDeviceId())) return false;

        //compare custom channel numbers to find custom order changes
        return !Objects.equals(customChannelNumbers, ServiceLocator.huaweiService.channel().ott().getCachedCustomChannelNumbers(myDevice.getDeviceId()));
    }

    /**
     * Returns true when the lane must be fully reloaded. It stops at the first channel without an
     * ongoing program, and bills replaced before that point stay replaced.
     */
    private boolean updateBills() {
        if (needsRefresh()) return true;

        Module current;
        for (int i = 0; i < adapter.getItemCount(); ++i) {
            current = adapter.getModule(i);
            if (current instanceof PlayBillModule) {
                LiveBroadcastModule billModule = (PlayBillModule) current;
                HuaweiPlayBill endedBill = (HuaweiPlayBill) billModule.getItem();
                // Only modules whose program has ended are touched. Programs still on air keep
                // their bill.
                if (!endedBill.isOnAir()) {
                    HuaweiPlayBill ongoingBill = findOngoingBill(endedBill.getChannelid());
                    if (ongoingBill != null) {
                        //replace the finished program with the ongoing one
                        billModule.setItem(ongoingBill);
                    } else {
                        //channel wasn't found: do a full refresh
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void onPicturesUpdated(@Nullable List<HuaweiPlayBill> updatedBills) {
        // Notifies the parent adapter, and only when some pictures were updated and the lane is
        // still attached.
        if (!AppUtils.isEmptyCollection(updatedBills) && getAttachedAdapter() != null)
            getAttachedAdapter().notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void refreshPictures() {
        List<HuaweiPlayBill> futureBills = AppUtils.collectUpcomingBills(this.channelBills.values(), 3);
        if (!AppUtils.isEmptyCollection(futureBills)) {
            Logger.verbose("OnNowLaneLoadingModule", "updatePicturesInBackground()");
            ServiceLocator.huaweiService.epg().async().updatePictures(futureBills, this::onPicturesUpdated, Logger::error);
        }
    }

    public void mergeBills(Map<String, List<HuaweiPlayBill>> bills) {
        if (!AppUtils.isEmptyMap(bills)) {
            // Lists for channels already present are overwritten, not appended. An empty map is
            // ignored.
            channelBills.putAll(bills);
        }
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onTick() {
        super.onTick();
        Logger.info("Refreshing OnNowLane");

        // The loader request is posted, so this module is removed from its adapter only after the
        // current tick returns, not while it runs.
        if (updateBills()) {
            scrollView.post(this::requestLoader);
        } else {
            refreshPictures();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(CarouselWithTitleViewHolder holder) {
        super.onBindViewHolder(holder);
        // Checked on every bind, so a stale lane is reloaded as soon as it is shown instead of
        // waiting for the next tick.
        if (!needsRefresh()) return;
        scrollView.post(this::requestLoader);
    }
}
