/*
 * Process-wide cache of program guide data held in one INSTANCE. For each channel id, an
 * EntryGroup maps UTC date strings to an Entry holding that day's play bills, a version and a
 * creation time. updatePrograms and updateProgram fill it, invalidate drops dates whose server
 * version has grown, clearExpired drops entries a day old, and getPrograms, isTimeFrameCovered and
 * getOngoingProgram read it. A program that runs past midnight can sit under both of its dates, so
 * readers drop duplicates by id. Changes to the nested maps and the program-time bounds are made
 * under LOCK.
 */
package de.meldalio.entertaintv.services.util;

import time.Clock;

import com.google.common.collect.Sets;

import logging.Logger;

import de.meldalio.entertaintv.services.model.huawei.channel.ChannelsPlayBills;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBillList;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBillVersion;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class EpgCache {

    /**
     * Cached programs of one channel for one date. See {@link Utils#getUtcDateString(long)}.
     */
    public static class Entry {

        String channelId;

        /**
         * invalidate parses this with Long.parseLong and compares it numerically against newer
         * versions.
         */
        String version;

        String date;

        /**
         * Set once when the entry is created; later updates do not change it, so clearExpired
         * removes the entry a day after creation.
         */
        long createdAt;

        /**
         * updateEntry keeps this sorted by start time.
         */
        List<HuaweiPlayBill> programs;

        public String getChannelId() {
            return channelId;
        }

        public String getDate() {
            return date;
        }

        public String getVersion() {
            return version;
        }

        /**
         * Empties the list in place. invalidate calls this before removal, so the entries it
         * returns carry no programs.
         */
        void clear() {
            if (programs != null) {
                programs.clear();
            }
        }

        @Override
        public String toString() {
            return channelId + ", " + version + ", " + date + ", " + createdAt;
        }
    }

    /**
     * Temporary grouping used by one updatePrograms call: date string to the incoming programs for
     * one channel.
     */
    private static class Programs extends HashMap<String, List<HuaweiPlayBill>> {

        private static final long serialVersionUID = 2856370729589644706L;

        void add(String date, HuaweiPlayBill playBill) {

            List<HuaweiPlayBill> list = get(date);
            if (list == null) {
                // We should not be concerned about concurrency here.
                list = new ArrayList<>();
                put(date, list);
            }
            list.add(playBill);
        }
    }

    /**
     * One channel's cache: date string to that day's Entry.
     */
    public static class EntryGroup extends HashMap<String, Entry> {

        private static final long serialVersionUID = 6729122391623718353L;

        /**
         * Replaces any entry already stored at that date. The version stays null, so callers set
         * it.
         */
        EpgCache.Entry createEntry(String channelid, String date) {

            EpgCache.Entry entry = new EpgCache.Entry();
            entry.channelId = channelid;
            // We should not be concerned about concurrency here.
            entry.programs = new ArrayList<>();
            entry.date = date;
            entry.createdAt = Clock.getInstance().currentTimeMillis();
            put(date, entry);
            return entry;
        }

        /**
         * The version is replaced even when playBills is empty. Merging goes through
         * ServiceTools.addNewObjects, then the re-sort keeps the day in start order for the
         * readers.
         */
        void updateEntry(String channelId, String date, String version, List<HuaweiPlayBill> playBills) {

            EpgCache.Entry entry = get(date);
            if (entry == null) {
                entry = createEntry(channelId, date);
            }
            entry.version = version;
            if (!ServiceTools.isEmpty(playBills)) {
                ServiceTools.addNewObjects(entry.programs, playBills);
            }
            entry.programs.sort(Comparator.comparingLong(HuaweiPlayBill::getStartMillis));
        }

        /**
         * In every date entry, copies the pictures onto the first program with the same id, so a
         * program stored under two dates is updated in both.
         */
        void updatePicture(HuaweiPlayBill playBill) {
            for (EpgCache.Entry entry : values()) {
                if (ServiceTools.isEmpty(entry.programs)) {
                    continue;
                }
                for (HuaweiPlayBill program : entry.programs) {
                    if (program.getId().equals(playBill.getId())) {
                        program.setPictures(playBill.getPictures());
                        break;
                    }
                }
            }
        }
    }

    private static final String TAG = "EpgCache";

    /*
     * Be aware of the fact that all operations on cache are or should be synchronized on this LOCK
     * Otherwise we are open to concurrency issues.
     */
    private static final Object LOCK = new Object();

    private static final EpgCache INSTANCE = new EpgCache();

    /**
     * Keys are channel IDs. Values are {@link EntryGroup}, which are maps too.
     * Whose keys are program date Strings and values are {@link Entry}, which lists are {@link HuaweiPlayBill} objects.
     */
    private Map<String, EntryGroup> entryGroups = new ConcurrentHashMap<>();

    /**
     * Filled by updatePicture even for channels that are not cached; neither expiry nor invalidate
     * removes ids.
     */
    private Set<String> playBillIdsWithPictures = Sets.newConcurrentHashSet();

    /**
     * Long.MAX_VALUE and 0 mean nothing has been cached, and the getters replace them with
     * fallbacks.
     */
    private long firstProgramStart = Long.MAX_VALUE;

    private long lastProgramEnd = 0;

    /**
     * Default constructor. This is a singleton class. Use {@link #getInstance()} to get the instance.
     */
    private EpgCache() {
    }

    /**
     * Only widens the bounds and must be called under LOCK.
     */
    private void checkBounds(HuaweiPlayBill program) {

        if (program.getStartMillis() < firstProgramStart) {
            firstProgramStart = program.getStartMillis();
        }
        if (program.getEndMillis() > lastProgramEnd) {
            lastProgramEnd = program.getEndMillis();
        }
    }

    private static Set<String> getDateStringsBetween(long start, long end) {

        // Example: start on day 1 at 10:00 and end on day 3 at 09:00 adds days 1 and 3, and the
        // loop adds day 2 at day 2, 10:00.
        Set<String> dateStrings = new TreeSet<>();
        dateStrings.add(Utils.getUtcDateString(start));
        dateStrings.add(Utils.getUtcDateString(end));

        // A span of one day or less crosses at most one midnight, so the start and end dates
        // already cover it.
        if (end - start > TimeUnit.DAYS.toMillis(1)) {
            for (long mills = start; mills < end; mills += TimeUnit.DAYS.toMillis(1)) {
                dateStrings.add(Utils.getUtcDateString(mills));
            }
        }
        return dateStrings;
    }

    public static EpgCache getInstance() {
        return INSTANCE;
    }

    /**
     * Rebuilt from scratch because checkBounds can only widen, and removals may need the bounds to
     * shrink.
     */
    private void invalidateBounds() {

        firstProgramStart = Long.MAX_VALUE;
        lastProgramEnd = 0;
        for (EntryGroup group : entryGroups.values()) {
            for (Entry entry : group.values()) {
                if (ServiceTools.isEmpty(entry.programs)) {
                    continue;
                }
                for (HuaweiPlayBill program : entry.programs) {
                    checkBounds(program);
                }
            }
        }
    }

    /**
     * Remove expired cache entries.
     */
    public void clearExpired() {
        // clear expired cache
        synchronized (LOCK) {
            // Example: at 12:00 on day 2, entries created at or before 12:00 on day 1 are removed.
            long expiry = Clock.getInstance().currentTimeMillis() - TimeUnit.DAYS.toMillis(1);
            boolean invalidate = false;
            for (EntryGroup group : entryGroups.values()) {
                List<Entry> expiredValues = new ArrayList<>();
                for (Entry entry : group.values()) {
                    if (entry.createdAt <= expiry) {
                        expiredValues.add(entry);
                        Logger.debug(TAG, "Removing " + entry);
                    }
                }
                if (!expiredValues.isEmpty()) {
                    // Removing through the values() view deletes from the group. Groups left empty
                    // stay in entryGroups.
                    group.values().removeAll(expiredValues);
                    invalidate = true;
                }
            }
            if (invalidate) {
                // Bounds are recomputed only when something was removed.
                invalidateBounds();
            }
        }
    }

    public List<String> getChannelIds() {

        // A new list of the channel ids at call time.
        return new ArrayList<>(entryGroups.keySet());
    }

    public long getFirstProgramStart() {

        // Fall back to now when no program has been cached yet.
        return firstProgramStart == Long.MAX_VALUE ? Clock.getInstance().currentTimeMillis() : firstProgramStart;
    }

    public long getLastProgramEnd() {

        // Fall back to one day from now when no program has been cached yet.
        if (lastProgramEnd == 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, 1);
            return calendar.getTimeInMillis();
        }
        return lastProgramEnd;
    }

    public HuaweiPlayBill getOngoingProgram(String channelId) {
        long now = Clock.getInstance().currentTimeMillis();
        // With start and end both at now, getPrograms keeps programs starting exactly now or
        // running across now.
        return Utils.getOngoingProgram(getPrograms(channelId, now, now));
    }

    /**
     * @return null when channelId is not cached
     */
    public List<HuaweiPlayBill> getPrograms(String channelId, long start, long end) {
        synchronized (LOCK) {
            // Check caching status
            EntryGroup entries = entryGroups.get(channelId);
            // null means "not cached", while an empty list means "cached but nothing in range".
            if (ServiceTools.isEmpty(entries)) {
                return null;
            }

            List<HuaweiPlayBill> playBills = new ArrayList<>();
            Set<String> programIds = new TreeSet<>();
            Set<String> dates = getDateStringsBetween(start, end);
            for (String date : dates) {
                Entry entry = entries.get(date);
                if (entry == null || ServiceTools.isEmpty(entry.programs)) {
                    continue;
                }
                for (HuaweiPlayBill program : entry.programs) {
                    // Example for 10:00 to 12:00: 09:30 to 10:30 and a start at 12:00 are kept,
                    // but 09:00 to 10:00 is not, because its end is not after start.
                    if ((program.getStartMillis() >= start && program.getStartMillis() <= end)
                            || (program.getStartMillis() < start && start < program.getEndMillis())) {
                        // Removes the second copy of a program stored under both of its dates.
                        if (programIds.add(program.getId())) {
                            playBills.add(program);
                        }
                    }
                }
            }

            Logger.debug(TAG, "Returning %d from cache for %s", playBills.size(), channelId);
            return playBills;
        }
    }

    public boolean hasPicture(String playBillId) {
        return playBillIdsWithPictures.contains(playBillId);
    }

    public List<Entry> invalidate(List<HuaweiPlayBillVersion> entries) {

        // Empty or null input gives null, not an empty list.
        if (ServiceTools.isEmpty(entries)) {
            return null;
        }
        synchronized (LOCK) {
            List<Entry> removedEntries = new ArrayList<>();
            for (HuaweiPlayBillVersion newValues : entries) {
                EntryGroup group = entryGroups.get(newValues.getChannelId());
                if (group == null) {
                    continue;
                }

                Entry entry = group.get(newValues.getDate());
                if (entry == null)
                    continue;

                // Both versions must parse as long. Only a strictly greater new version removes
                // the entry, so equal or older versions keep it.
                if (Long.parseLong(newValues.getVersion()) > Long.parseLong(entry.version)) {
                    Logger.debug(TAG, "Removing channel %s from cache with %s (%s -> %s)", newValues.getChannelId(),
                            newValues.getDate(), entry.version, newValues.getVersion());

                    entry.clear();
                    // group.remove returns the removed entry, which is collected for the caller.
                    removedEntries.add(group.remove(newValues.getDate()));
                }
            }
            return removedEntries;
        }
    }

    public boolean isTimeFrameCovered(String channelId, long start, long end) {
        /*
         * For a case whether the time frame is covered, the following conditions should be met:
         * 1. The first program should be active at the -start- time.
         * 2. The last program should be active at the -end- time.
         * 3. There should not be any gaps in between.
         */
        synchronized (LOCK) {
            // Check caching status
            EntryGroup entries = entryGroups.get(channelId);
            if (ServiceTools.isEmpty(entries)) {
                return false;
            }
            boolean firstProgramStartsBeforeStart = false;
            boolean lastProgramEndsAfterEnd = false;
            HuaweiPlayBill previousProgram = null;
            long maxGap = 0;
            Set<String> dates = getDateStringsBetween(start, end);
            for (String date : dates) {
                Entry entry = entries.get(date);
                if (entry == null || ServiceTools.isEmpty(entry.programs)) {
                    continue;
                }
                for (HuaweiPlayBill program : entry.programs) {
                    // Gaps are measured only from programs starting after start. Overlapping
                    // programs give a negative gap, which max keeps at 0.
                    if (previousProgram != null && program.getStartMillis() > start) {
                        maxGap = Math.max(maxGap, program.getStartMillis() - previousProgram.getEndMillis());
                    }
                    if (!firstProgramStartsBeforeStart && program.getStartMillis() <= start) {
                        firstProgramStartsBeforeStart = true;
                    }
                    if (!lastProgramEndsAfterEnd && program.getEndMillis() >= end) {
                        lastProgramEndsAfterEnd = true;
                    }
                    if (firstProgramStartsBeforeStart && lastProgramEndsAfterEnd) {
                        // Example for 09:30 to 10:30: 09:00 to 10:00 then 10:05 to 11:00 sets both
                        // flags with a 5-minute gap, so the result is false.
                        return maxGap <= 0;
                    }
                    previousProgram = program;
                }
            }
            // Reached when no program started by start or none ended by end in the dates read.
            return false;
        }
    }

    public void updatePicture(HuaweiPlayBill playBill) {
        synchronized (LOCK) {
            // The id is recorded before the channel check, so hasPicture is true even for uncached
            // channels.
            playBillIdsWithPictures.add(playBill.getId());
            EntryGroup group = entryGroups.get(playBill.getChannelid());
            if (group == null) {
                return;
            }
            group.updatePicture(playBill);
        }
    }

    public void updatePictures(List<HuaweiPlayBill> playBills) {
        if (ServiceTools.isEmpty(playBills)) {
            return;
        }
        synchronized (LOCK) {
            for (HuaweiPlayBill playBill : playBills) {
                // updatePicture takes LOCK again, which works because Java monitors are reentrant.
                // The outer lock makes the whole batch one step.
                updatePicture(playBill);
            }
        }
    }

    /**
     * Refresh cache for a single program.
     */
    public void updateProgram(HuaweiPlayBill program) {
        if (program == null) {
            return;
        }
        synchronized (LOCK) {
            // First get the entry.
            String channelId = program.getChannelid();
            EntryGroup entryGroup = entryGroups.get(channelId);
            if (entryGroup == null) {
                entryGroup = new EntryGroup();
                entryGroups.put(channelId, entryGroup);
            }
            // Stored only under its start date, unlike updatePrograms, which also uses the end
            // date.
            String date = Utils.getUtcDateString(program.getStartMillis());
            Entry entry = entryGroup.get(date);

            if (entry == null) {
                entry = entryGroup.createEntry(channelId, date);
                // A new entry gets a version built from the current time.
                entry.version = Utils.getTimestampInDateTimeString(Clock.getInstance().currentTimeMillis());
            }
            // Bounds are widened before the program is merged into the entry.
            checkBounds(program);
            ServiceTools.updateObject(entry.programs, program);
        }
    }

    /**
     * Refresh cache entries by date
     */
    public void updatePrograms(HuaweiPlayBillList playBillList) {
        synchronized (LOCK) {
            // A null list or empty play bill list leaves the cache untouched.
            if (playBillList == null || ServiceTools.isEmpty(playBillList.getPlayBillList())) {
                return;
            }

            Map<String, Programs> entries = new HashMap<>();

            // Find all playbill entries for keys: channelId, date
            for (HuaweiPlayBill program : playBillList.getPlayBillList()) {
                String channelId = program.getChannelid();
                Programs programs = entries.get(channelId);
                String date = Utils.getUtcDateString(program.getStartMillis());
                String endDate = Utils.getUtcDateString(program.getEndMillis());
                if (programs == null) {
                    programs = new Programs();
                    entries.put(channelId, programs);
                }
                programs.add(date, program);

                // Also add to the next day, if this program crosses to the next day.
                if (!Objects.equals(date, endDate)) {
                    programs.add(endDate, program);
                }

                // Bounds are widened for every incoming program, even one the version loop below
                // does not store.
                checkBounds(program);
            }

            // Update entries here per channel by using playbill versions list.
            if (!ServiceTools.isEmpty(playBillList.getPlayBillVersionList())) {
                for (HuaweiPlayBillVersion versions : playBillList.getPlayBillVersionList()) {
                    String channelId = versions.getChannelId();

                    EntryGroup entryGroup = entryGroups.get(channelId);
                    if (entryGroup == null) {
                        entryGroup = new EntryGroup();
                        entryGroups.put(channelId, entryGroup);
                    }

                    List<HuaweiPlayBill> list = null;

                    Programs programs = entries.get(channelId);
                    String date = versions.getDate();
                    if (programs != null && programs.containsKey(date)) {
                        list = programs.get(date);
                    }
                    // With no incoming programs for that date, the existing entry and its version
                    // are left as they are.
                    if (!ServiceTools.isEmpty(list)) {
                        entryGroup.updateEntry(channelId, versions.getDate(), versions.getVersion(), list);
                        Logger.debug(TAG, "Updating channel %s with date: %s, version: %s, %d programs", channelId, versions.getDate(),
                                versions.getVersion(), list.size());
                    }
                }
            }
        }
    }

    /**
     * Each channel takes LOCK separately. An uncached channel maps to null.
     */
    public ChannelsPlayBills getPrograms(List<String> channelIds, long start, long end) {
        ChannelsPlayBills programs = new ChannelsPlayBills();
        for (String channelId : channelIds) {
            programs.put(channelId, getPrograms(channelId, start, end));
        }
        return programs;
    }

}
