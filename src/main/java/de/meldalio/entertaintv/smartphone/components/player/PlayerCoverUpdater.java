/*
 * Tracks the programs now airing on the channels just before and after the current one in the
 * channel list, and reports them to a listener. The channel list comes from the cached OTT
 * channels. When a device is cached, the list is narrowed to favorites or to all channels, and the
 * promo channel is then placed first. refreshPrograms finds the neighbors of currentChannelId and
 * reads their ongoing programs from EpgCache. If a neighbor has no cached program, its EPG for the
 * next four hours is fetched and refreshPrograms runs again on success. A Handler repeats the
 * refresh when the earlier of the two shown programs ends, and onStart and onStop arm and disarm
 * that timer.
 */
package de.meldalio.entertaintv.smartphone.components.player;

import app.core.ServiceLocator;

import time.Clock;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import logging.Logger;

import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.model.huawei.HuaweiDevice;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiCustomChannelNumbers;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.util.EpgCache;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ChannelHelper;
import de.meldalio.entertaintv.smartphone.utils.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class PlayerCoverUpdater {
    private static final String TAG = "PlayerCoverUpdater";
    /**
     * Time window fetched ahead by preloadPrograms: four hours from now, which is 14,400,000 ms.
     */
    private static final long PRELOAD_DURATION = TimeUnit.HOURS.toMillis(4);

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * this object; every timer call goes through it.
     */
    private final Handler handler = new Handler();
    private final OnNeighborProgramChangedListener listener;

    /**
     * Neighbor channel before the current one, paired with its ongoing program. It is null when
     * there is no such neighbor or no cached program for it. refreshPrograms compares its program
     * id to decide whether the listener must be told.
     */
    private Pair<HuaweiChannel, HuaweiPlayBill> previousProgram;
    private Pair<HuaweiChannel, HuaweiPlayBill> nextProgram;
    private String currentChannelId;
    private List<HuaweiChannel> channels;
    private boolean showFavorites;

    public PlayerCoverUpdater(final OnNeighborProgramChangedListener listener) {
        this.listener = listener;
        // Only builds the channel list. The neighbors stay null until setCurrentChannelId supplies
        // a channel, because refreshPrograms needs currentChannelId.
        refreshChannels();
    }

    /**
     * Posted by scheduleProgramEndUpdate to run when a shown program ends. After refreshing it
     * always notifies the listener, in addition to any notice that refreshPrograms gives on its
     * own.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Logger.i(TAG, "Program ended. Refreshing programs and notifying listener.");

            refreshPrograms();
            listener.onNeighborProgramsChanged(previousProgram, nextProgram);
        }
    };

    /**
     * Asynchronously preloads the programs of the specified channels.
     */
    private void preloadPrograms(final String... channelIds) {
        long now = Clock.getInstance().now();

        // The callback does not use playBillMap directly; on a non-empty result it reruns
        // refreshPrograms, which reads the ongoing programs from EpgCache.
        ServiceLocator.huaweiService.epg()
                .async()
                .getBatchPlayBillList(
                        Arrays.asList(channelIds),
                        now,
                        now + PRELOAD_DURATION,
                        true,
                        playBillMap -> {
                            if (playBillMap != null && !AppUtils.isEmptyCollection(playBillMap.values())) {
                                refreshPrograms();
                            } else {
                                Logger.w(TAG, "Preloading programs returned empty response");
                            }
                        },
                        error -> Logger.e(TAG, error)
                );
    }

    /**
     * Without a cached device id, the unfiltered cached list is used. With one, the favorites
     * filter is tried when showFavorites is set, and the "filterAll" filter is used otherwise. The
     * promo-first step reads the favorites flag from Settings, not from showFavorites.
     */
    private void refreshChannels() {
        EntertainTvServices services = ServiceLocator.huaweiService;

        channels = services.channel().ott().getCachedChannelList();

        HuaweiDevice device = services.device().getMyCachedDevice();

        if (device != null && !TextUtils.isEmpty(device.getDeviceId())) {
            HuaweiCustomChannelNumbers customNumbers = services.channel().ott().getCachedCustomChannelNumbers(device.getDeviceId());
            List<HuaweiChannel> favoriteChannels = null;

            if (showFavorites) {
                favoriteChannels = services.channel().all()
                        .filterChannels(channels, customNumbers, true, 0, "filterFavorite", null);
            }

            // Favorites replace the list only when they are non-empty; otherwise the fully
            // filtered list is used.
            if (!ServiceTools.isEmpty(favoriteChannels)) {
                channels = favoriteChannels;
            } else {
                channels = services.channel().all()
                        .filterChannels(channels, customNumbers, true, 0, "filterAll", null);
            }
        }

        channels = ChannelHelper.withPromoChannelFirst(channels, Settings.isLivePlayerShowFavorites());
    }

    private void refreshPrograms() {
        // Example: channels A, B, C with current B give previous A and next C. With current A
        // there is no previous. With a current X that is not in the list, previous stays null and
        // next is A.
        if (AppUtils.isEmptyCollection(channels) || TextUtils.isEmpty(currentChannelId)) {
            previousProgram = null;
            nextProgram = null;
            return;
        }

        Logger.i(TAG, "Refreshing programs");

        HuaweiChannel previous = null;
        HuaweiChannel next = null;
        boolean foundChannel = false;

        for (int i = 0, size = channels.size(); i < size; i++) {
            final HuaweiChannel channel = channels.get(i);

            // getContentId is called on each channel up to the match, so those channels need a
            // non-null content id.
            if (!channel.getContentId().equals(currentChannelId)) {
                continue;
            }

            int prevIndex = i - 1;
            if (prevIndex >= 0) {
                previous = channels.get(prevIndex);
            }

            int nextIndex = i + 1;
            if (nextIndex < size) {

                next = channels.get(nextIndex);
            }

            foundChannel = true;
            break;
        }

        // Current channel not in the list: the first channel becomes the next one
        if (!foundChannel) {
            next = channels.get(0);
        }

        // Only ongoing programs already in EpgCache are used here; a miss leaves that side null,
        // and the preload below fills it later.
        HuaweiPlayBill previousProgram = previous != null ?
                EpgCache.getInstance().getOngoingProgram(previous.getContentId()) : null;

        HuaweiPlayBill nextProgram = next != null ?
                EpgCache.getInstance().getOngoingProgram(next.getContentId()) : null;

        // Ids from the last refresh are read before the fields are overwritten, so a change of
        // program can be detected.
        String previousProgramId = this.previousProgram == null ? null : this.previousProgram.second.getId();
        String nextProgramId = this.nextProgram == null ? null : this.nextProgram.second.getId();
        boolean changed = false;
        List<HuaweiPlayBill> programs = new ArrayList<>();

        if (previousProgram == null) {
            this.previousProgram = null;
        } else {
            this.previousProgram = new Pair<>(previous, previousProgram);
            programs.add(previousProgram);
            // A found program with a new id sets changed. A side that goes from a program to null
            // does not set it.
            if (!previousProgram.getId().equals(previousProgramId)) changed = true;
        }

        if (nextProgram == null) {
            this.nextProgram = null;
        } else {
            this.nextProgram = new Pair<>(next, nextProgram);
            programs.add(nextProgram);
            if (!nextProgram.getId().equals(nextProgramId)) changed = true;
        }

        Logger.i(TAG, "New programs. Previous: %b, next: %b", this.previousProgram != null, this.nextProgram != null);

        // A side is preloaded only when its neighbor channel exists but no ongoing program was
        // cached; if both sides need it, one batch request covers them.
        boolean preloadPrevious = this.previousProgram == null && previous != null;
        boolean preloadNext = this.nextProgram == null && next != null;

        if (preloadPrevious && preloadNext) {
            Logger.i(TAG, "Preloading previous and next");
            preloadPrograms(previous.getContentId(), next.getContentId());
        } else if (preloadPrevious) {
            Logger.i(TAG, "Preloading previous");
            preloadPrograms(previous.getContentId());
        } else if (preloadNext) {
            Logger.i(TAG, "Preloading next");
            preloadPrograms(next.getContentId());
        }

        // Pictures are updated for whatever programs were found, which may be an empty list. The
        // callback notifies the listener with the field values as they are when it completes.
        ServiceLocator.huaweiService.epg()
                .async()
                .updatePictures(programs, epgAnswers -> listener.onNeighborProgramsChanged(this.previousProgram, this.nextProgram), Logger::error);

        if (changed) {
            Logger.i(TAG, "Programs changed, notifying listener now.");
            listener.onNeighborProgramsChanged(this.previousProgram, this.nextProgram);
        }

        // Runs after every refresh that passes the guard, replacing any pending end timer.
        scheduleProgramEndUpdate();
    }

    /**
     * Example: previous ends at now+60000 and next at now+300000, so the update runs in 60000 ms.
     * A program that has already ended gives a negative delay, and the Handler runs that as soon
     * as it can.
     */
    private void scheduleProgramEndUpdate() {
        // Cleared first, so at most one end-of-program update is ever pending.
        handler.removeCallbacks(runnable);

        if (previousProgram == null && nextProgram == null) {
            Logger.i(TAG, "No programs to schedule");
            return;
        }

        long programEnd;

        if (previousProgram == null) {
            programEnd = nextProgram.second.getEndMillis();
        } else if (nextProgram == null) {
            programEnd = previousProgram.second.getEndMillis();
        } else {
            programEnd = Math.min(previousProgram.second.getEndMillis(), nextProgram.second.getEndMillis());
        }

        long delay = programEnd - Clock.getInstance().now();
        Logger.i(TAG, "Scheduling update for program end. Ending in %d ms", delay);
        handler.postDelayed(runnable, delay);
    }

    public Pair<HuaweiChannel, HuaweiPlayBill> getNextProgram() {

        return nextProgram;
    }

    public Pair<HuaweiChannel, HuaweiPlayBill> getPreviousProgram() {

        return previousProgram;
    }

    public void onStart() {
        Logger.i(TAG, "onStart");
        // Re-arms the timer from the programs held now, without refreshing them.
        scheduleProgramEndUpdate();
    }

    public void onStop() {
        Logger.i(TAG, "onStop");
        handler.removeCallbacks(runnable);
    }

    public void setCurrentChannelId(final String channelId) {
        String previous = this.currentChannelId;

        this.currentChannelId = channelId;

        // Refreshes only when the id really changes; Objects.equals makes a switch from null to
        // null a no-op.
        if (!Objects.equals(previous, channelId)) refreshPrograms();
    }

    public void setShowFavorites(final boolean showFavorites) {

        boolean previous = this.showFavorites;
        this.showFavorites = showFavorites;

        // Setting the same value does nothing. A change rebuilds the channel list before the
        // neighbors, because refreshPrograms reads channels.
        if (previous == showFavorites) return;

        refreshChannels();
        refreshPrograms();
    }

    /**
     * Either pair may be null. It is called when ids change in refreshPrograms, from the
     * end-of-program runnable and from the picture update callback.
     */
    public interface OnNeighborProgramChangedListener {
        void onNeighborProgramsChanged(final Pair<HuaweiChannel, HuaweiPlayBill> previousProgram, final Pair<HuaweiChannel, HuaweiPlayBill> nextProgram);
    }
}
