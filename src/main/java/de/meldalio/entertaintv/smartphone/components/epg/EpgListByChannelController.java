/*
 * Shows the programme list of one channel for one chosen day. addSelectorModules builds a sticky
 * carousel of channels with one marked as selected. loadPrograms works out the day's start and a
 * target time, then adds a ProgramLoadingModule that fetches one day of that channel's programmes,
 * builds the rows and reports a pixel offset that is scrolled to and centred. Choosing a channel
 * clears the list, moves the selector and reloads. The "now" button and hour changes sum item
 * heights to find the airing row, and selectedChannel, selectedPage and selectedTimestamp carry
 * state between these steps.
 */
package de.meldalio.entertaintv.smartphone.components.epg;

import app.core.ServiceLocator;

import app.ui.holder.DeviceHolder;

import time.Clock;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.smartphone.components.FlexibleGridModuleLayout;
import de.meldalio.entertaintv.smartphone.modules.modules.loaders.SyncLoader;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ChannelAvailabilityChecker;

import app.resources.DimenResources;
import app.resources.LayoutIds;

import app.core3.SessionApplication;
import app.core3.Callback;

import hu.sydator.commons.widgets.modular.Module;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.modules.ChannelModule;

import layouts.DefaultModuleLayout;

import app.lanes.CarouselModule;

import app.epg.ChannelSelectItem;
import app.epg.ProgramDurationItem;
import app.epg.ProgramItem;

public class EpgListByChannelController extends EpgListController implements ChannelModule.OnChannelSelectedListener {

    private static final String TAG = EpgListByChannelController.class.getName();
    /**
     * Length of the time window fetched per load: one day in milliseconds.
     */
    private static final long BATCH_INTERVAL = TimeUnit.DAYS.toMillis(1);

    /**
     * Null until the first selector build, which defaults it to the first channel.
     */
    private HuaweiChannel selectedChannel;

    /*
     * Find airing program top scroll position
     */
    private int findOnAirScrollPosition(boolean findAll) {
        // Adds one row height for each ProgramItem that started before now. At the first one
        // starting at or after now it subtracts one height and stops, leaving the top of the
        // airing row. For example, three past rows and then a future one give 3h - h = 2h. The
        // method returns -1 when no future programme is found, or, unless findAll is set, when the
        // airing row lies above the first visible row. A future first row gives -h, which scrollTo
        // clamps to 0.
        float itemHeight = SessionApplication.getAppContext()
                .getResources()
                .getDimension(DimenResources.epg_list_item_height);

        boolean searched = false;
        int position = moduleViewList.getLastVisibleIndex() + 1;
        // The scan normally reaches one row past the last visible one, capped at the last adapter
        // index.
        position = Math.min(position, moduleAdapterList.getItemCount() - 1);

        if (findAll) {
            position = moduleAdapterList.getItemCount() - 1;
        }

        long currentTime = Clock.getInstance().getCurrentTimeMillis();
        int scroll = 0;

        for (int i = 0; i <= position; i++) {
            Module module = moduleAdapterList.getModule(i);

            if (module instanceof ProgramItem) {
                if (((ProgramItem) module).getProgram().getStartMillis() >= currentTime) {
                    searched = true;
                    if (i - 1 < moduleViewList.getFirstVisibleIndex() && !findAll) {
                        return -1;
                    }
                    scroll += -1 * itemHeight;
                    break;
                }

                scroll += itemHeight;
            }
        }

        return searched ? scroll : -1;
    }

    /**
     * True when the lists are not set up or nothing is shown. Only rows strictly between the first
     * and last visible indices are checked, so partly shown edge rows never count; it is true if
     * one of them spans the current time.
     */
    private boolean isAiringProgramVisible() {
        if (moduleAdapterList == null || moduleViewList == null) {
            return true;
        }

        long currentTime = Clock.getInstance().getCurrentTimeMillis();
        int firstVisible = moduleViewList.getFirstVisibleIndex();
        int lastVisible = moduleViewList.getLastVisibleIndex();

        // No modules on the scren
        if (firstVisible == 0 && lastVisible == 0) {
            return true;
        }

        for (int i = firstVisible + 1; i < lastVisible; i++) {
            Module module = moduleAdapterList.getModule(i);
            if (module instanceof ProgramItem) {
                HuaweiPlayBill program = ((ProgramItem) module).getProgram();
                if (program.getStartMillis() <= currentTime && currentTime < program.getEndMillis()) {
                    return true;
                }
            }
        }

        return false;
    }

    private void scrollTo(float top, boolean centered) {
        scrollTo(top, centered, false);
    }

    /*
     * Create all-day channel selector
     */
    @Override
    protected void addSelectorModules() {
        // With no channels, no selector is built and selectedChannel stays as it was.
        if (AppUtils.isEmptyCollection(channels)) {
            return;
        }

        FlexibleGridModuleLayout flexibleLayout = new FlexibleGridModuleLayout();
        DefaultModuleLayout moduleLayout = flexibleLayout.setPadding(0, 0, 0, 0)
                .setDividers(0, 0);

        selectorCarouselModule = new CarouselModule(moduleLayout).setItemAnimatorEnabled(true)
                .setSticky(true)
                .setViewType(LayoutIds.module_channel_selector_carousel);

        // The first build picks the first channel. After a search, when the selected channel is
        // not in the filtered list, the selection falls back to the first channel.
        if (selectedChannel == null) {
            selectedChannel = channels.get(0);
        } else if (!TextUtils.isEmpty(lastSearchQuery)) {
            boolean selectedFound = false;
            for (HuaweiChannel channel : channels) {
                if (channel.getContentId()
                        .equals(selectedChannel.getContentId())) {
                    selectedFound = true;
                    break;
                }
            }

            if (!selectedFound) {
                selectedChannel = channels.get(0);
            }
        }

        int position;
        // selectedPage becomes the index of the matching channel; if none matches, it keeps its
        // earlier value.
        for (int i = 0, size = channels.size(); i < size; i++) {
            HuaweiChannel channel = channels.get(i);
            boolean selected = channel.getContentId()
                    .equals(selectedChannel.getContentId());

            Module selectItem = new ChannelSelectItem(channel, selected, this, isOtt).setMarkerVisible(true)
                    .setModuleLayout(moduleLayout);
            selectorCarouselModule.addModule(selectItem);

            if (selected) {
                position = i;
                selectedPage = position;
            }
        }

        // The carousel scroll is derived from the selected index, so the selected item is brought
        // into view.
        selectorCarouselModule.setScroll(calculateSelectorScroll(selectedPage));
        moduleAdapterSelector.addModule(selectorCarouselModule);
    }

    @Override
    protected int getSelectorCount() {
        return channels == null ? 0 : channels.size();
    }

    @Override
    protected int getSelectorItemWidth() {
        return SessionApplication.getAppContext().getResources()
                .getDimensionPixelSize(DimenResources.module_channel_selector_item_width);
    }

    @Override
    protected void loadPrograms() {
        // For today (offset 0) the target is the current time, so the list scrolls to the airing
        // programme. For other days it is the current hour moved by dayOffset days. Example:
        // offset 1 at 14:00 gives a target of 14:00 tomorrow and a selectedTimestamp at hour 0
        // tomorrow.
        boolean selectNow = dayOffset == 0;
        Calendar startDate = getHourCalendar();
        startDate.add(Calendar.DATE, dayOffset);


        long scrollTo = 0;
        if (!selectNow) {
            scrollTo = startDate.getTimeInMillis();
        }
        // The hour is set to 0 after the target is taken, so selectedTimestamp is the day start
        // while the target keeps the hour.
        startDate.set(Calendar.HOUR_OF_DAY, 0);
        selectedTimestamp = startDate.getTimeInMillis();

        startDate.setTimeInMillis(Clock.getInstance().getCurrentTimeMillis());
        startDate.add(Calendar.DATE, dayOffset);
        long loadUntil = scrollTo;

        if (selectNow) {
            loadUntil = startDate.getTimeInMillis();
        }

        if (AppUtils.isEmptyCollection(channels)) {
            moduleAdapterList.clearModules();
        } else {
            // The loader reports its offset through this lambda, which centres the list on it
            // without animation.
            moduleAdapterList.addModule(new ProgramLoadingModule(selectedChannel, isOtt, selectedTimestamp, loadUntil, scroll -> scrollTo(scroll, true)));
        }
    }

    @Override
    public void moduleViewListScrolled(RecyclerView recyclerView, int x, int y) {
        updateOnNowButtonVisibility();
    }

    /*
     * Channel has changed on selector
     */
    @Override
    public void onChannelSelected(HuaweiChannel channel, boolean fromUser) {

        // indexOf gives -1 for a channel not in the list. The list is cleared before reloading so
        // old rows are not kept.
        selectedChannel = channel;
        selectedPage = channels.indexOf(channel);
        moduleAdapterList.clearModules();
        selectorCarouselModule.setScroll(calculateSelectorScroll(selectedPage));
        moduleAdapterSelector.notifyDataSetChanged();
        loadPrograms();
    }

    @Override
    protected void onChannelsLoaded(List<HuaweiChannel> loadedchannels) {
        super.onChannelsLoaded(loadedchannels);

        // The selector goes first because it sets selectedChannel, which loadPrograms passes to
        // the loader.
        addSelectorModules();
        loadPrograms();
    }

    @Override
    protected void onHourChanged(boolean doHardReset) {
        if (moduleAdapterList == null && moduleViewList == null) {
            return;
        }

        Calendar now = getHourCalendar();
        Calendar loadedEpg = Calendar.getInstance();
        loadedEpg.setTimeInMillis(selectedTimestamp);
        // Reload from scratch when the hour has passed the loaded day start and falls on another
        // day of the year, for example Monday's list still shown early on Tuesday.
        if (now.getTimeInMillis() > selectedTimestamp && now.get(Calendar.DAY_OF_YEAR) != loadedEpg.get(Calendar.DAY_OF_YEAR)) {
            // Programs from previous day have been loaded, reset
            init(true);
        } else if (doHardReset) {
            // Scrolling to currently airing program
            moduleViewList.post(() -> {
                // Posted so it runs after the list has laid out. Without findAll it returns -1
                // when the airing row is above the viewport, and the list then stays where it is.
                int airingProgramTop = findOnAirScrollPosition(false);
                if (airingProgramTop != -1) {
                    scrollTo(airingProgramTop, true);
                }
            });
        }
    }

    @Override
    protected void onNowButtonClick() {
        super.onNowButtonClick();

        // Scans the whole list and accepts an airing row above the viewport, then scrolls with
        // animation.
        int airingProgramTop = findOnAirScrollPosition(true);
        if (airingProgramTop != -1) {
            scrollTo(airingProgramTop, true, true);
        }
    }

    @Override
    public void setDayOffset(int dFrom) {
        super.setDayOffset(dFrom);

        if (moduleAdapterList == null || moduleViewList == null) {
            return;
        }

        int firstProgramPosition = moduleViewList.getFirstVisibleIndex();
        if (firstProgramPosition >= 0 && firstProgramPosition < moduleAdapterList.getItemCount()) {
            Module module = moduleAdapterList.getModule(firstProgramPosition);
            if (module instanceof ProgramItem) {
                HuaweiPlayBill program = ((ProgramItem) module).getProgram();
                Calendar serverCalendar = AppUtils.getServerCalendar();

                Calendar newStart = Calendar.getInstance();
                newStart.setTimeInMillis(program.getStartMillis());
                newStart.set(Calendar.DAY_OF_MONTH, serverCalendar.get(Calendar.DAY_OF_MONTH));
                newStart.add(Calendar.DAY_OF_MONTH, dFrom);
            }
        }
    }

    @Override
    public void updateOnNowButtonVisibility() {
        // The button is hidden only on today's list while an airing row is fully inside the
        // viewport.
        if (dayOffset == 0 && isAiringProgramVisible()) {
            hideOnNowButton();
        } else {
            showOnNowButton();
        }
    }

    /**
     * Centring subtracts half the list height and adds half a row, so the middle of the row lands
     * mid-screen. For example, top 800, height 1000 and row 100 give 800 - 500 + 50 = 350.
     * Negative results are clamped to 0.
     */
    private void scrollTo(float top, boolean centered, boolean smooth) {
        float scroll = top;

        if (centered) {
            scroll = (int) (scroll - moduleViewList.getHeight() / 2.0f + SessionApplication.getAppContext()
                    .getResources()
                    .getDimension(DimenResources.epg_list_item_height) / 2.0f);
        }

        if (smooth) {
            moduleViewList.smoothScrollToPosition(0, (int) Math.max(0, scroll));
        } else {
            moduleViewList.setScroll((int) Math.max(0, scroll));
        }
        moduleAdapterList.notifyDataSetChanged();
    }

    /**
     * Builds the rows of one channel for one BATCH_INTERVAL window starting at startTimestamp in
     * getModules, then hands the computed scroll offset to the listener in onSuccess. A new
     * instance is made for each load, so scroll always starts at 0.
     */
    private static class ProgramLoadingModule extends SyncLoader {

        HuaweiChannel channel;
        boolean isOtt;
        long startTimestamp;
        long endTimestamp;
        Callback<Float> scrollPositionListener;
        /**
         * Written in getModules and read in onSuccess; it stays 0 when no programmes come back.
         */
        float scroll;
        long scrollToTimestamp;

        public ProgramLoadingModule(HuaweiChannel channel, boolean isOtt, long startTimestamp, long scrollToTimestamp, Callback<Float> scrollPositionListener) {
            this.channel = channel;
            this.isOtt = isOtt;
            this.scrollPositionListener = scrollPositionListener;
            this.scrollToTimestamp = scrollToTimestamp;

            this.startTimestamp = startTimestamp;
            this.endTimestamp = startTimestamp + BATCH_INTERVAL;
        }

        @Override
        public List<Module> getModules(DeviceHolder holder) {
            AbstractMap<String, List<HuaweiPlayBill>> epg = ServiceLocator.huaweiService
                    .epg()
                    .getBatchPlayBillList(Collections.singletonList(channel.getContentId()), startTimestamp, endTimestamp, false);
            List<Module> modules = new ArrayList<>();

            // The result map is keyed by content id, and a missing entry is treated like an empty
            // list, giving no rows.
            List<HuaweiPlayBill> programs = epg.get(channel.getContentId());

            if (!AppUtils.isEmptyCollection(programs)) {
                // One availability checker is built per load and shared by every row.
                ChannelAvailabilityChecker checker = new ChannelAvailabilityChecker().loadOttAndIptvChannels(channel.getContentId())
                        .evaluateBooking();

                float itemHeight = SessionApplication.getAppContext().getResources().getDimension(DimenResources.epg_list_item_height);
                boolean searched = false;

                // Create and store all modules for current channel
                // Search for currently airing program to return scroll position
                for (HuaweiPlayBill program : programs) {
                    // Programmes that start after the window ends are left out and do not affect
                    // the offset.
                    if (program.getStartMillis() > endTimestamp) {
                        continue;
                    }
                    modules.add(new ProgramDurationItem(program, channel, checker, isOtt));

                    // Start scrolling at currently airing program
                    if (!searched && program.getStartMillis() <= scrollToTimestamp) {
                        // Each row starting at or before the target time adds one height; the
                        // first later row subtracts one. Rows at 18:00, 19:00, 20:00 and 21:00
                        // with a target of 20:30 give 3h - h = 2h, the top of the 20:00 row.
                        scroll += itemHeight;
                    } else {
                        if (!searched) {
                            searched = true;
                            scroll += -1 * itemHeight;
                        }
                    }
                }

                // When no row starts after the target, the list is scrolled to the top instead of
                // the end.
                if (!searched) {
                    scroll = 0;
                }
            }

            return modules;
        }

        @Override
        public void onSuccess() {
            // Without a listener the computed offset is dropped.
            if (scrollPositionListener != null) {
                scrollPositionListener.accept(scroll);
            }
        }
    }
}
