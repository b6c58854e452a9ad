/*
 * A live-TV header lane that shows the currently airing program per channel as nested play-bill
 * modules, with an optional button that switches the channel selection. A periodic timer, started
 * on bind and stopped on detach, decides on each tick whether the lane can be updated in place or
 * must be rebuilt. An in-place update swaps finished programs for the channel's ongoing one and
 * refreshes program pictures. A rebuild, or a toggle click, puts a new FavoritesLoader into the
 * attached adapter in place of this module. Alpha and the highlighted channel are pushed to bound
 * views or applied through adapter notifications.
 */
package app.lanes;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import de.meldalio.entertaintv.services.model.huawei.HuaweiDevice;
import de.meldalio.entertaintv.services.model.huawei.channel.ChannelsPlayBills;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiCustomChannelNumbers;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.utils.AppSettings;
import de.meldalio.entertaintv.services.util.Utils;
import de.meldalio.entertaintv.smartphone.modules.modules.loaders.FavoritesLoader;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.PeriodicTimer;
import de.meldalio.entertaintv.smartphone.utils.Settings;

import module.adapter.ModuleAdapter;
import app.core.ServiceLocator;
import app.ui.holder.CarouselWithTitleViewHolder;
import logging.Logger;
import app.modules.PlayBillModule;
import app.resources.ColorIds;
import app.resources.StringResources;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

import java.util.List;
import java.util.Objects;

public class LivePlayerLane extends HeaderModule implements PeriodicTimer.TickListener {

    public static final String TAG = "n";

    private PeriodicTimer refreshTimer;
    private TextView titleLabel;
    private TextView toggleButton;
    private ModuleView scrollView;

    private float alpha;
    private String contentId;
    private ChannelsPlayBills channelBills;
    private PlayBillModule.OnPlayBillSelectedListener lane;
    private boolean showAllChannels;
    private boolean showFavoritesOnly;
    /**
     * Hash of the custom channel numbers the lane was built with. Each tick compares it to detect
     * renumbering.
     */
    private int channelNumbersHash;
    /**
     * The channel version and service update time are captured at construction. A later difference
     * found on a tick forces a rebuild.
     */
    private String cachedUserKey;
    private long lastUpdate;

    public LivePlayerLane(ChannelsPlayBills channelBills, PlayBillModule.OnPlayBillSelectedListener lane, String contentId, boolean showAllChannels, boolean showFavoritesOnly, int channelNumbersHash, float alpha) {
        super(LocalizedText.getResourceText(StringResources.live_player_now_in_tv), null, null, LocalizedText.getResourceText(StringResources.live_player_show_favorite_channels));

        this.alpha = alpha;
        this.channelBills = channelBills;
        this.lane = lane;
        this.contentId = contentId;
        this.showAllChannels = showAllChannels;
        this.showFavoritesOnly = showFavoritesOnly;
        this.channelNumbersHash = channelNumbersHash;
        this.cachedUserKey = AppSettings.getChannelVersion();
        this.lastUpdate = ServiceLocator.huaweiService.channel().ott().getLastUpdate();

        // An interval of 0 creates no timer, so the lane never refreshes itself and bind and
        // detach skip the timer.
        long refreshTime = ServiceLocator.serviceRegistry.getControlMetadata().getOnNowLaneRefreshTimeInterval();

        if (refreshTime != 0) {
            this.refreshTimer = new PeriodicTimer(refreshTime, this);
        }

        setTag("tag_player_on_now");
    }

    /**
     * Returns null for a channel missing from the bill map; otherwise it returns whatever ongoing
     * program Utils reports for that channel's list.
     */
    private HuaweiPlayBill findOngoingBill(String channelId) {

        if (channelBills.containsKey(channelId)) {
            List<HuaweiPlayBill> billList = channelBills.get(channelId);
            return Utils.getOngoingProgram(billList);
        }

        return null;
    }

    /**
     * Reports a change only when a cached device with a non-empty id and cached custom numbers for
     * that id both exist; any missing piece counts as unchanged.
     */
    private boolean channelNumbersChanged() {

        HuaweiDevice device = ServiceLocator.huaweiService.device().getMyCachedDevice();

        if (device != null && !TextUtils.isEmpty(device.getDeviceId())) {

            HuaweiCustomChannelNumbers channelNumbers = ServiceLocator.huaweiService.channel().ott().getCachedCustomChannelNumbers(device.getDeviceId());

            if (channelNumbers == null) {
                return false;
            }

            // compare hashes
            return channelNumbers.hashCode() != channelNumbersHash;
        }

        return false;
    }

    // true when the lane has to be rebuilt instead of updated in place
    private boolean refreshBills() {

        // The three global checks run before any module is examined and stop at the first true
        // one; any of them forces a rebuild.
        if (!Objects.equals(cachedUserKey, AppSettings.getChannelVersion())
                || lastUpdate < ServiceLocator.huaweiService.channel().ott().getLastUpdate()
                || channelNumbersChanged()) {

            return true;
        }

        for (int i = 0; i < adapter.getModuleCount(); ++i) {

            Module m = adapter.getModule(i);

            if (m instanceof PlayBillModule) {

                PlayBillModule playBillModule = (PlayBillModule) m;
                HuaweiPlayBill playBill = (HuaweiPlayBill) playBillModule.getItem();

                // Programs still on air are left as they are.
                if (playBill.isOnAir()) {
                    continue;
                }

                // if program has changed
                HuaweiPlayBill ongoingBill = findOngoingBill(playBill.getChannelid());

                // If a module's program has ended and its channel has no ongoing program, an
                // in-place update is impossible. For example, a channel whose bill list lacks the
                // current slot makes the whole lane rebuild.
                if (ongoingBill == null) {
                    return true;
                }

                // Otherwise the module now holds the channel's current program, and the caller's
                // notifyDataSetChanged redraws it.
                playBillModule.setItem(ongoingBill);
            }
        }

        return false;
    }

    private void onToggleClicked(View v) {
        toggleShowAll();
    }

    private void onPicturesUpdated(List updated) {
        notifyAdapter();
    }

    private void notifyAdapter() {

        if (getAttachedAdapter() != null) {
            getAttachedAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Bound views get the alpha directly; titleLabel and toggleButton are set together on bind, so
     * a non-null title implies a non-null button. Before the first bind, the adapter is notified
     * instead so that a bind applies the value.
     */
    private void updateAlpha() {

        if (titleLabel != null) {
            titleLabel.setAlpha(alpha);
            toggleButton.setAlpha(alpha);
        } else {
            notifyAdapter();
        }
    }

    /**
     * Passes the scroll saved by the last tick, so the replacement lane can restore its horizontal
     * position, and keeps showAllChannels unchanged. The loader is inserted using this module as
     * the anchor before this module is removed; with no adapter attached nothing changes.
     */
    private void replaceWithLane() {

        FavoritesLoader favoritesLoader = new FavoritesLoader(lane, contentId, showAllChannels, 0, alpha);

        favoritesLoader.setScrollPosition(scroll);

        ModuleAdapter adapter = getAttachedAdapter();

        if (adapter != null) {
            adapter.insertModule(this, favoritesLoader);
            adapter.removeModule(this);
        }
    }

    private void toggleShowAll() {

        // Stores the negated showAllChannels flag in settings and swaps in a loader built with the
        // flipped flag. Unlike replaceWithLane, it does not carry over the scroll position.
        Settings.setLivePlayerShowFavorites(!showAllChannels);

        FavoritesLoader favoritesLoader = new FavoritesLoader(lane, contentId, !showAllChannels, 0, alpha);

        ModuleAdapter adapter = getAttachedAdapter();

        if (adapter != null) {
            adapter.insertModule(this, favoritesLoader);
            adapter.removeModule(this);
        }
    }

    private void refreshPictures() {
        Logger.debug(TAG, "updatePicturesInBackground()");

        // Picture updates are requested only for upcoming bills; when none are collected, no
        // request is made. Success redraws through the adapter, and errors are only logged.
        List<HuaweiPlayBill> upcomingBills = AppUtils.collectUpcomingBills(channelBills.values(), 3);

        if (!AppUtils.isEmptyCollection(upcomingBills)) {
            ServiceLocator.huaweiService.epg().async().updatePictures(upcomingBills, this::onPicturesUpdated, Logger::error);
        }
    }

    // public ----------------------------------------------------------------------------------------------------------------------

    public void setContentId(String contentId) {

        // contentId must be non-null because equals is called on it, and the adapter field must be
        // set. Every play-bill module is re-evaluated, so exactly the modules whose channel
        // content id matches end up highlighted.
        this.contentId = contentId;

        for (int i = 0; i < adapter.getModuleCount(); ++i) {

            Module m = adapter.getModule(i);

            if (m instanceof PlayBillModule) {

                PlayBillModule playBillModule = (PlayBillModule) m;

                // set highlighted state
                playBillModule.setHighlighted(
                        contentId.equals(
                                playBillModule.getChannel().getContentId()
                        )
                );
            }

        }

        notifyAdapter();
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        updateAlpha();
    }

    @Override
    public void onTick() {
        // Scroll is reset to 0 first, so an unbound lane records no stale value; otherwise the
        // nested carousel's scroll is captured for a possible rebuild.
        scroll = 0;

        if (scrollView != null) {
            scroll = scrollView.getScroll();
        }

        if (refreshBills()) {
            // The replacement is posted to the carousel view's message queue, so it runs after
            // this tick has finished walking the adapter.
            scrollView.post(this::replaceWithLane);
        } else {
            refreshPictures();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(CarouselWithTitleViewHolder holder) {
        super.onBindViewHolder(holder);

        titleLabel = holder.title;
        toggleButton = holder.buttonText;
        scrollView = holder.nestedModuleView;

        // Text size 14sp and the lane button colour are applied on every bind, and the arrow icon
        // is always hidden for this lane.
        toggleButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        toggleButton.setTextColor(holder.getContext().getColor(ColorIds.player_lane_button));
        holder.arrowIcon.setVisibility(View.GONE);

        // The toggle appears only when showFavoritesOnly is set, and its label follows
        // showAllChannels.
        if (!showFavoritesOnly) {
            toggleButton.setVisibility(View.GONE);
        } else {

            toggleButton.setVisibility(View.VISIBLE);
            toggleButton.setText(showAllChannels ? LocalizedText.getResourceText(StringResources.live_player_show_all_channels) : LocalizedText.getResourceText(StringResources.live_player_show_favorite_channels));
            toggleButton.setOnClickListener(this::onToggleClicked);
        }

        updateAlpha();

        // Started on every bind and stopped on detach, so ticks run only while the lane's view is
        // attached.
        if (refreshTimer != null) {
            refreshTimer.start();
        }
    }

    @Override
    public void onViewDetachedFromWindow(CarouselWithTitleViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        if (refreshTimer != null) {
            refreshTimer.stop();
        }
    }
}
