/*
 * Editing model for one channel list. originalChannels is the saved order and newChannels the
 * working copy that the user reorders; sets keyed by content id hold favorite, booked and hidden
 * channels. reset rebuilds all working state from originalChannels and the channel service caches.
 * Reordering, hiding and unhiding set channelsChanged, and toggleFavorite collects the touched ids
 * in favoriteChanges. Callers record save progress through the cancellable tasks and SaveState
 * results. saveChannels commits the working order, and saveFavorites clears the pending favorite
 * ids.
 */
package de.meldalio.entertaintv.smartphone.model;

import app.core.ServiceLocator;

import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.model.ChannelType;
import de.meldalio.entertaintv.services.model.huawei.HuaweiDevice;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiCustomChannelNumbers;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.CollectionUtils;

import hu.sydator.commons.threading.Cancellable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChannelListData {
    public enum SaveState {
        RUNNING, FINISHED, FAILED
    }

    public ChannelListData(List<HuaweiChannel> channels, ChannelType channelType, HuaweiDevice device, String title) {
        // Stored by reference; reset then fills newChannels with a separate copy, so reordering
        // never alters this list.
        this.originalChannels = channels;
        this.channelType = channelType;
        this.device = device;
        this.title = title;

        reset();
    }

    private Cancellable channelTask;
    private Cancellable favoriteTask;

    private List<HuaweiChannel> originalChannels;

    private List<HuaweiChannel> newChannels;
    private Set<String> favoriteChannels;

    private Set<String> bookedChannels;
    private Set<String> hiddenChannels;

    private ChannelType channelType;
    private HuaweiDevice device;
    private String title;

    private boolean channelsChanged;
    private Set<String> favoriteChanges;

    private SaveState channelResult;
    private SaveState favoriteResult;

    public boolean areChannelsChanged() {
        return channelsChanged;
    }

    /**
     * Only the task references are cleared; the stored SaveState results stay, so isSaveRunning
     * can still return true afterwards.
     */
    public void cancel() {
        if (channelTask != null){
            channelTask.cancel();
            channelTask = null;
        }

        if (favoriteTask != null){
            favoriteTask.cancel();
            favoriteTask = null;
        }

    }


    public ChannelType getChannelType() {
        return channelType;
    }

    public HuaweiDevice getDevice() {
        return device;
    }

    public Set<String> getFavoriteChanges() {
        return favoriteChanges;
    }

    public List<HuaweiChannel> getNewChannels() {
        return newChannels;
    }

    public List<HuaweiChannel> getOriginalChannels() {
        return originalChannels;
    }

    /**
     * Counts the saved list, including hidden channels and ignoring unsaved reordering.
     */
    public int getSize(){
        return CollectionUtils.size(originalChannels);
    }

    public String getTitle() {
        return title;
    }

    /**
     * Follows the saved order in originalChannels, not the working order in newChannels.
     */
    public List<HuaweiChannel> getVisibleChannels() {
        List<HuaweiChannel> visible = new ArrayList<>();
        if (!AppUtils.isEmptyCollection(originalChannels)) {
            for (HuaweiChannel channel : originalChannels) {
                if (!isHidden(channel.getContentId())) {
                    visible.add(channel);
                }
            }
        }
        return visible;
    }

    public void hide(String contentId) {
        hiddenChannels.add(contentId);
        channelsChanged = true;
    }

    public boolean isBooked(String contentId){
        return bookedChannels.contains(contentId);
    }

    public boolean isFailed(){
        return channelResult == SaveState.FAILED || favoriteResult == SaveState.FAILED;
    }

    public boolean isFavorite(String contentId) {
        return this.favoriteChannels.contains(contentId);
    }

    public boolean isHidden(String contentId) {
        return hiddenChannels.contains(contentId);
    }

    public boolean isSaveRunning() {
        // A held task counts as running even if its result was already set to FINISHED or FAILED.
        if (channelTask != null || favoriteTask != null) {
            return true;
        }
        return channelResult == SaveState.RUNNING || favoriteResult == SaveState.RUNNING;
    }

    /**
     * The target is clamped to the last position before the first hidden channel in the working
     * list, or to the last index if no channel is hidden. Example: with five channels and the one
     * at index 3 hidden, lastPos is 2, so moving to index 4 inserts at 2. Any index of 0 or below
     * inserts at the top.
     */
    public void moveChannel(HuaweiChannel channel, int index) {
        //check the last item that has been shown
        int lastPos = CollectionUtils.size(newChannels) - 1;
        for (int i = 0; i < newChannels.size(); i++) {
            if (isHidden(newChannels.get(i).getContentId())) {
                lastPos = i - 1;
                break;
            }
        }
        newChannels.remove(channel);
        int newIndex = index > 0 ? Math.min(index, lastPos) : 0;
        newChannels.add(newIndex, channel);

        channelsChanged = true;
    }

    public void moveChannelsToBottom(List<HuaweiChannel> channels){
        int lastPos = CollectionUtils.size(newChannels) - 1;
        // Each channel is removed and reinserted at the last shown position, so the group keeps
        // its order. With nothing hidden, moving [a,b] in [a,b,c,d] gives [c,d,a,b].
        for (int i = 0; i < channels.size(); i++){
            moveChannel(channels.get(i), lastPos);
        }
    }

    public void moveChannelsToTop(List<HuaweiChannel> channels){
        // Iterates backwards, inserting each channel at the top, so the group keeps its order.
        // Moving [c,d] in [a,b,c,d] gives [d,a,b,c] and then [c,d,a,b].
        for (int i = channels.size() - 1; i >= 0; i--){
            moveChannel(channels.get(i), 0);
        }
    }

    /**
     * Discards all unsaved edits and pending favorite changes, and clears channelsChanged; with a
     * null originalChannels every collection stays empty.
     */
    public void reset() {
        newChannels = new ArrayList<>();
        favoriteChannels = new HashSet<>();
        favoriteChanges = new HashSet<>();
        bookedChannels = new HashSet<>();
        hiddenChannels = new HashSet<>();

        channelsChanged = false;

        if (originalChannels != null) {
            newChannels.addAll(originalChannels);

            final EntertainTvServices.ChannelServices channelService = ServiceLocator.huaweiService.channel();
            final HuaweiCustomChannelNumbers channelNumbers;
            // Without a device, no cached custom numbers are looked up, so no channel starts
            // hidden.
            if (device == null){
                channelNumbers = null;
            } else {
                channelNumbers = channelType == ChannelType.OTT
                        ? channelService.ott().getCachedCustomChannelNumbers(device.getDeviceId())
                        : channelService.iptv().getCachedCustomChannelNumbers(device.getDeviceId());
            }

            boolean hasCustomNumbers = channelNumbers != null && channelNumbers.getCustomChannelNumbers() != null;
            for (HuaweiChannel channel : originalChannels) {
                if (channelService.all().isFavorite(channel.getContentId())) {
                    favoriteChannels.add(channel.getContentId());
                }
                // Booking is read from the service that matches the channel type; for any other
                // type no channel is marked as booked.
                if (channelType == ChannelType.OTT && channelService.ott().isChannelBooked(channel)) {
                    bookedChannels.add(channel.getContentId());
                } else if (channelType == ChannelType.IPTV && channelService.iptv().isChannelBooked(channel)) {
                    bookedChannels.add(channel.getContentId());
                }

                // -1 == hidden
                if (hasCustomNumbers && "-1".equals(channelNumbers.getCustomChannelNumbers().get(channel.getContentId()))){
                    hiddenChannels.add(channel.getContentId());
                }
            }

        }
    }

    public void saveChannels() {
        // Copies the working list so that later edits to newChannels leave the saved order
        // unchanged.
        originalChannels = new ArrayList<>(newChannels);
        channelsChanged = false;
    }

    public void saveFavorites() {
        favoriteChanges.clear();
    }

    public void setChannelResult(SaveState channelResult) {
        this.channelResult = channelResult;
    }

    public void setChannelTask(Cancellable channelTask) {
        this.channelTask = channelTask;
    }

    public void setFavoriteResult(SaveState favoriteResult) {
        this.favoriteResult = favoriteResult;
    }

    public void setFavoriteTask(Cancellable favoriteTask) {
        this.favoriteTask = favoriteTask;
    }

    public void setNewChannels(List<HuaweiChannel> newChannels) {
        // Stores the given list itself as the working list, and marks the list as changed without
        // comparing orders.
        this.newChannels = newChannels;
        channelsChanged = true;
    }

    public void setOriginalChannels(List<HuaweiChannel> originalChannels) {
        // Does not call reset, so the working order and the id sets still reflect the previous
        // list until reset runs.
        this.originalChannels = originalChannels;
    }

    public void swapPosition(int fromIndex, int toIndex) {
        Collections.swap(newChannels, fromIndex, toIndex);
        channelsChanged = true;
    }

    public void toggleFavorite(String contentId) {
        if (isFavorite(contentId)) {
            favoriteChannels.remove(contentId);
        } else {
            favoriteChannels.add(contentId);
        }

        // The id is recorded on every toggle, so toggling twice leaves it in favoriteChanges even
        // though the favorite state is back where it started.
        favoriteChanges.add(contentId);
    }

    public void unHide(String contentId) {
        hiddenChannels.remove(contentId);
        channelsChanged = true;
    }
}
