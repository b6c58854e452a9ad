/*
 * Shows the program guide as a list of programs airing within one selected hour, with a carousel
 * of 24 hour items that picks the hour for the current day offset. Picking an hour, pressing the
 * now button or an hour change sets selectedTimestamp and reloads the list by adding a
 * ProgramLoadingModule. That loader fetches one batch of channels' programs for the hour window,
 * turns them into program rows and appends another loader for the next batch until all channels
 * are covered. To keep the user's place, the channel of the first visible row is kept in
 * scrollToChannelId, and the loader adds up the row heights above that channel and hands the total
 * to scrollToChannel.
 */
package de.meldalio.entertaintv.smartphone.components.epg;

import app.core3.Callback;
import app.core3.SessionApplication;

import app.services.ChannelConfig;

import app.core.ServiceLocator;

import app.ui.holder.DeviceHolder;

import app.epg.ChannelProgramItem;
import app.epg.ProgramItem;
import app.epg.TimeItem;

import app.lanes.CarouselModule;

import app.modules.FilterTagModule;

import app.resources.DimenResources;
import app.resources.LayoutIds;

import de.meldalio.entertaintv.services.model.huawei.channel.ChannelsPlayBills;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.util.EpgCache;
import de.meldalio.entertaintv.services.util.Utils;
import de.meldalio.entertaintv.smartphone.components.CustomGridModuleLayout;
import de.meldalio.entertaintv.smartphone.components.FloatingActionButton;
import de.meldalio.entertaintv.smartphone.modules.modules.loaders.SyncLoader;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ChannelAvailabilityChecker;

import hu.sydator.commons.widgets.modular.Module;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class EpgListByTimeController extends EpgListController implements TimeItem.TimeClickListener {

    /**
     * Upper bound on how many channels after the reference channel are added to a batch, and only
     * while their programs are already cached for the window.
     */
    private static final int MAX_EXTRA_CHANNEL = 7;
    /**
     * The window runs 59 min 59 s from its start, so a start of 14:00:00 ends at 14:59:59 and does
     * not reach into the next hour.
     */
    private static final long TIME_FRAME_DURATION = TimeUnit.MINUTES.toMillis(59) + TimeUnit.SECONDS.toMillis(59);
    /**
     * Saved by onPause and used by findChannelToScroll when the list reports index 0; reset to 0
     * in onHourChanged on resume.
     */
    private int firstVisibleIndexBeforeNavigation;
    /**
     * Content id of the channel to scroll back to; passed into each new loader and cleared once
     * the scroll is posted.
     */
    private String scrollToChannelId;

    /**
     * Does nothing until both list views exist, and acts only when the selected time is before the
     * current hour's start or when forced. A different day rebuilds everything through init(true);
     * on the same day it selects the carousel item at the current hour's index.
     */
    private void changeSelectedHourIfNecessary(boolean forceChange) {

        if (moduleAdapterList == null || moduleViewList == null) {
            return;
        }

        Calendar todayCalendar = EpgListController.getHourCalendar();
        Calendar selectedCalendar = Calendar.getInstance();
        selectedCalendar.setTimeInMillis(selectedTimestamp);

        if (todayCalendar.getTimeInMillis() > selectedTimestamp || forceChange) {

            findChannelToScroll();

            // Only the day of year is compared here.
            if (todayCalendar.get(Calendar.DAY_OF_YEAR) != selectedCalendar.get(Calendar.DAY_OF_YEAR)) {
                init(true);
            } else {
                // Hour items were added in order 0 to 23, so the item index equals the hour.
                Module module = selectorCarouselModule.getAdapter().getModule(todayCalendar.get(Calendar.HOUR_OF_DAY));
                if (module instanceof TimeItem) {
                    ((TimeItem) module).select();
                }

            }
        }
    }

    /**
     * Leaves scrollToChannelId untouched while only the loader is shown, otherwise resets it and
     * takes the channel of the first visible row, or null when that row is not a ProgramItem.
     */
    private void findChannelToScroll() {
        if (isModuleAdapterInLoadingState()) {
            return;
        }

        scrollToChannelId = null;
        // If the list reports index 0, for example after returning from another screen, the index
        // saved in onPause is used instead: paused at 12, back at 0, so row 12 is used.
        int firstVisibleIndex = moduleViewList.getFirstVisibleIndex() == 0 ? firstVisibleIndexBeforeNavigation : moduleViewList.getFirstVisibleIndex();

        // The saved index can exceed the current row count after a reload, so it is bounds-checked
        // before use.
        if (firstVisibleIndex < moduleAdapterList.getModuleCount()) {
            Module module = moduleAdapterList.getModule(firstVisibleIndex);
            if (module instanceof ProgramItem) {
                scrollToChannelId = ((ProgramItem) module).getChannel().getContentId();
            }
        }
    }

    /**
     * True when there is no list adapter yet or its single module is the first loader, so there
     * are no program rows to read positions from.
     */
    private boolean isModuleAdapterInLoadingState() {
        return moduleAdapterList == null || (moduleAdapterList.getModuleCount() == 1 && moduleAdapterList.getModules().get(0) instanceof ProgramLoadingModule);
    }

    /**
     * Called by the loader with a pixel offset. The scroll is posted so it runs after the list has
     * laid out the new rows, while the target is cleared at once so later reloads do not reuse it.
     */
    private void scrollToChannel(int scroll) {
        moduleViewList.post(() -> {
            moduleViewList.setScroll(scroll);
            moduleAdapterList.notifyModulesChanged();
        });

        scrollToChannelId = null;
    }

    @Override
    protected void addInitialModules() {
        // Built first because addSelectorModules also sets selectedPage and selectedTimestamp.
        addSelectorModules();
        super.addInitialModules();
    }

    @Override
    protected void addSelectorModules() {

        selectorCarouselModule = new CarouselModule(new CustomGridModuleLayout())
                .setItemAnimatorEnabled(true)
                .setViewType(LayoutIds.module_epg_selector_carousel);

        // Start from the hour calendar, moved by dayOffset days.
        Calendar calendar = EpgListController.getHourCalendar();
        calendar.add(Calendar.DATE, dayOffset);

        // A selected hour already past today is reset to -1, meaning the current hour:
        // selectedPage 9 at 14:30 today becomes -1, so hour 14 is used.
        if (dayOffset == 0 && selectedPage != -1 && selectedPage < Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
            selectedPage = -1; // set invalid timeframe to "current"
        }

        // With -1 the calendar keeps the hour taken from getHourCalendar.
        if (selectedPage != -1) {
            calendar.set(Calendar.HOUR_OF_DAY, selectedPage);
        }

        // Captured before the loop below reuses the same calendar for each hour.
        selectedTimestamp = calendar.getTimeInMillis();

        // The hour whose item is marked selected and scrolled into view.
        int currentHour = selectedPage != -1 ? selectedPage : calendar.get(Calendar.HOUR_OF_DAY);

        for (int i = 0; i < 24; i++) {
            calendar.set(Calendar.HOUR_OF_DAY, i);
            selectorCarouselModule.addModule(new TimeItem(calendar.getTimeInMillis(), i, i == currentHour, this));
        }

        // Scroll the carousel so the selected hour is visible.
        selectorCarouselModule.setScroll(calculateSelectorScroll(currentHour));
        moduleAdapterSelector.addModule(selectorCarouselModule);
        updateOnNowButtonVisibility();
    }

    @Override
    protected int getSelectorCount() {
        // One selector item for each hour of the day, matching the 24 items added above.
        return 24;
    }

    @Override
    protected int getSelectorItemWidth() {
        return SessionApplication.getAppContext().getResources().getDimensionPixelSize(DimenResources.epg_list_selector_width);
    }

    @Override
    protected void loadPrograms() {
        if (AppUtils.isEmptyCollection(channels)) {
            moduleAdapterList.clearModules();
        } else {
            moduleAdapterList.addModule(new ProgramLoadingModule(channels, 0, selectedTimestamp, isOtt, scrollToChannelId, channelFilter.getSourceFilter().getDeviceId(), this::scrollToChannel));
        }
    }

    @Override
    protected void onChannelsLoaded(List<HuaweiChannel> channels) {
        super.onChannelsLoaded(channels);
        loadPrograms();
    }

    /**
     * findChannelToScroll runs inside the check before the saved index is reset, so a resume can
     * still use the index stored in onPause.
     */
    @Override
    protected void onHourChanged(boolean onResume) {
        changeSelectedHourIfNecessary(false);
        if (onResume) {
            firstVisibleIndexBeforeNavigation = 0;
        }
    }

    @Override
    protected void onNowButtonClick() {
        super.onNowButtonClick();
        changeSelectedHourIfNecessary(true);
    }

    /**
     * Keeps the last real position, since the loader-only state has none.
     */
    public void onPause() {
        if (!isModuleAdapterInLoadingState()) {
            firstVisibleIndexBeforeNavigation = moduleViewList.getFirstVisibleIndex();
        }
    }

    @Override
    public void onTimeClicked(long selectedTimestamp, int selectedHour) {
        this.selectedTimestamp = selectedTimestamp;
        this.selectedPage = selectedHour;
        findChannelToScroll();
        moduleAdapterList.clearModules();

        selectorCarouselModule.setScroll(calculateSelectorScroll(selectedHour));
        moduleAdapterSelector.notifyModulesChanged();
        loadPrograms();
        updateOnNowButtonVisibility();
    }

    @Override
    public void setOnNowButton(FloatingActionButton button, FilterTagModule.SelectionListener<Integer> selectionListener) {
        super.setOnNowButton(button, selectionListener);
        updateOnNowButtonVisibility();
    }

    @Override
    public void updateOnNowButtonVisibility() {
        Calendar todayCalendar = EpgListController.getHourCalendar();
        Calendar selectedCalendar = Calendar.getInstance();
        selectedCalendar.setTimeInMillis(selectedTimestamp);

        boolean sameYear = todayCalendar.get(Calendar.YEAR) == selectedCalendar.get(Calendar.YEAR);
        boolean sameDay = todayCalendar.get(Calendar.DAY_OF_YEAR) == selectedCalendar.get(Calendar.DAY_OF_YEAR);
        boolean sameHour = todayCalendar.get(Calendar.HOUR_OF_DAY) == selectedCalendar.get(Calendar.HOUR_OF_DAY);

        if (sameYear && sameDay && sameHour) {
            hideOnNowButton();
        } else {
            showOnNowButton();
        }
    }

    /**
     * A list module whose getModules returns one batch of program rows, followed by the next
     * loader when channels remain; onSuccess reports the accumulated scroll offset.
     */
    private static class ProgramLoadingModule extends SyncLoader {
        /**
         * Pixel height of the rows built above the reference channel.
         */
        int scroll;
        long startTimestamp;
        long endTimestamp;
        int channelOffset;
        boolean isOtt;
        String scrollToChannelId;
        String deviceId;
        List<HuaweiChannel> channels;
        Callback<Integer> scrollPositionListener;

        public ProgramLoadingModule(List<HuaweiChannel> channels, int channelOffset, long startTimestamp, boolean isOtt, String scrollToChannelId, String deviceId, Callback<Integer> scrollPositionListener) {
            this.channels = channels;
            this.channelOffset = channelOffset;
            this.isOtt = isOtt;
            this.scrollToChannelId = scrollToChannelId;
            this.scrollPositionListener = scrollPositionListener;
            this.deviceId = deviceId;
            this.startTimestamp = startTimestamp;
            this.endTimestamp = startTimestamp + TIME_FRAME_DURATION;
            throwForEmpty = false;
        }

        /**
         * Keeps the play bills that isInTimeFrame accepts for this loader's window.
         */
        private List<HuaweiPlayBill> findPrograms(List<HuaweiPlayBill> programs) {

            List<HuaweiPlayBill> result = new ArrayList<>();

            for (HuaweiPlayBill playBill : programs) {
                if (playBill.isInTimeFrame(startTimestamp, endTimestamp)) {
                    result.add(playBill);
                }
            }

            return result;
        }

        /**
         * With a scroll target, collects ids from the first channel through the target, then up to
         * MAX_EXTRA_CHANNEL following channels, stopping at the first one whose programs are not
         * cached for the window. If that gives fewer than count ids, or there is no target, it
         * uses the normal batch starting at channelOffset; in that case it also requests play
         * bills for that batch covering the whole day of the window plus the configured pre and
         * post fetch times.
         */
        private List<String> getChannelIds(int count) {
            List<String> channelIds;

            if (scrollToChannelId != null) {
                channelIds = new ArrayList<>();
                int channelCount = channels.size();
                for (int i = 0; i < channelCount; i++) {
                    HuaweiChannel channel = channels.get(i);
                    channelIds.add(channel.getContentId());
                    if (scrollToChannelId.equals(channel.getContentId())) {
                        List<String> cachedChannelIds = EpgCache.getInstance().getChannelIds();

                        // Counts the channels after the target: with 20 channels and the target at
                        // index 15 there are 16 ids, so min(7, 4) = 4 and i + j stays at most 19.
                        int maxChannels = Math.min(MAX_EXTRA_CHANNEL, channels.size() - channelIds.size());

                        for (int j = 1; j <= maxChannels; j++) {
                            String contentId = channels.get(i + j).getContentId();

                            if (!cachedChannelIds.contains(contentId) || !EpgCache.getInstance().isTimeFrameCovered(contentId, startTimestamp, endTimestamp)) {
                                break;
                            }

                            channelIds.add(contentId);
                        }
                        break;
                    }
                }
                if (channelIds.size() < count) {
                    channelIds = Utils.getChannelIds(channels, channelOffset, channelOffset + count);
                }
            } else {
                channelIds = Utils.getChannelIds(channels, channelOffset, channelOffset + count);

                ChannelConfig config = ServiceLocator.serviceRegistry;

                long epgPreLoadTime = config.getControlMetadata().getEpgPreFetchTime();
                long epgPostLoadTime = config.getControlMetadata().getEpgPostFetchTime();
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(startTimestamp);
                // prefetch the full day of the selected time frame
                cal.set(Calendar.HOUR_OF_DAY, 0);
                // Midnight of the window's day, so the request spans midnight minus the pre-fetch
                // time up to the next midnight plus the post-fetch time.
                long startLoadTime = AppUtils.truncateToHour(cal).getTimeInMillis();
                ServiceLocator.huaweiService.epg().getBatchPlayBillList(channelIds, startLoadTime - epgPreLoadTime, startLoadTime + TimeUnit.DAYS.toMillis(1) + epgPostLoadTime, false);
            }

            return channelIds;
        }

        /**
         * Walks channels in their list order, skips channels outside the batch or without programs
         * in the window, and adds one row per play bill.
         */
        private List<Module> getProgramModules(List<String> channelIds, ChannelsPlayBills channelPlayBills) {

            List<Module> modules = new ArrayList<>();

            boolean firstFound = false;
            int height = SessionApplication.getAppContext().getResources().getDimensionPixelSize(DimenResources.epg_list_item_height);

            for (HuaweiChannel channel : channels) {

                if (!channelIds.contains(channel.getContentId())) {
                    continue;
                }

                boolean isReferenceChannel = scrollToChannelId != null && scrollToChannelId.equals(channel.getContentId());

                List<HuaweiPlayBill> filteredPlayBills = channelPlayBills.get(channel.getContentId());

                if (AppUtils.isEmptyCollection(filteredPlayBills)) {
                    continue;
                }

                List<HuaweiPlayBill> playBills = findPrograms(filteredPlayBills);

                if (playBills.isEmpty()) {
                    continue;
                }

                ChannelAvailabilityChecker checker = new ChannelAvailabilityChecker()
                        .loadOttAndIptvChannels(channel.getContentId())
                        .evaluateBooking();

                for (HuaweiPlayBill playBill : playBills) {
                    modules.add(new ChannelProgramItem(playBill, channel, checker, isOtt, deviceId));

                    // Rows of channels before the target each add one item height; once the target
                    // is reached, later rows add nothing. With height 80 and two earlier channels
                    // showing 2 and 3 rows, scroll is 400.
                    if (scrollToChannelId != null) {
                        if (!firstFound && !isReferenceChannel) {
                            scroll += height;
                        } else if (isReferenceChannel) {
                            firstFound = true;
                        }
                    }
                }
            }

            // The next loader starts right after the ids used here, so channels continue where
            // this batch ended.
            if (channelOffset + channelIds.size() < channels.size()) {
                ProgramLoadingModule loadingModule = new ProgramLoadingModule(channels, channelOffset + channelIds.size(), startTimestamp, isOtt, scrollToChannelId, deviceId, scrollPositionListener);
                // The target and listener carry forward only while the target has not been
                // reached, so the scroll is reported by the batch that contains it.
                if (scrollToChannelId == null || firstFound || channelIds.contains(scrollToChannelId)) {
                    loadingModule.scrollToChannelId = null;
                    loadingModule.scrollPositionListener = null;
                }
                modules.add(loadingModule);
            }

            return modules;
        }

        @Override
        public List<Module> getModules(DeviceHolder deviceHolder) {

            ChannelConfig config = ServiceLocator.serviceRegistry;

            // Batch size comes from the control metadata.
            int fetchChannelCount = config.getControlMetadata().getEpgFetchChannelCount();

            List<String> channelIds = getChannelIds(fetchChannelCount);

            ChannelsPlayBills channelsPlayBills = EpgCache.getInstance().getPrograms(channelIds, startTimestamp, endTimestamp);

            return getProgramModules(channelIds, channelsPlayBills);
        }

        @Override
        public void onSuccess() {
            // Loaders created after the target was reached have no listener, so they report
            // nothing.
            if (scrollPositionListener != null) {
                scrollPositionListener.accept(scroll);
            }
        }
    }
}
