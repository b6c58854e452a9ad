/*
 * Keeps lists of programs per channel id, in insertion order. addChannelPrograms merges new
 * programs into a channel's list and skips any that the list already contains by equals. The
 * lookups scan one channel's list for an event id or for the program airing at a given time.
 */
package de.meldalio.entertaintv.smartphone.components.player;

import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;

import java.util.LinkedHashMap;
import java.util.List;

public class PlayerProgramCache extends LinkedHashMap<String, List<HuaweiPlayBill>> {
    private static final long serialVersionUID = -2973945562317916851L;

    private void addAllPrograms(List<HuaweiPlayBill> existing, List<HuaweiPlayBill> newPrograms) {
        for (HuaweiPlayBill p : newPrograms) {
            // contains uses HuaweiPlayBill.equals and scans the whole list, so a merge costs about
            // the existing size times the new size.
            if (!existing.contains(p)) {
                existing.add(p);
            }
        }
    }

    public void addChannelPrograms(String channelId, List<HuaweiPlayBill> playBills) {
        List<HuaweiPlayBill> existing = get(channelId);

        // An absent or empty list is replaced by the given list object itself, so later merges for
        // this channel add to that same object.
        if (AppUtils.isEmptyCollection(existing)) {
            put(channelId, playBills);
        } else {
            addAllPrograms(existing, playBills);
        }
    }

    public HuaweiPlayBill getChannelProgramByEventId(String channelId, String eventId) {
        final List<HuaweiPlayBill> programs = get(channelId);

        if (!AppUtils.isEmptyCollection(programs)) {
            for (HuaweiPlayBill p : programs) {
                // Case-insensitive match where the first program in list order wins. Each program
                // checked needs a non-null EIT event id.
                if (p.getEitEventId().equalsIgnoreCase(eventId)) return p;
            }
        }

        return null;
    }

    public HuaweiPlayBill getChannelProgramByTime(String channelId, Long timeMillis) {
        final List<HuaweiPlayBill> programs = get(channelId);

        if (!AppUtils.isEmptyCollection(programs)) {
            for (HuaweiPlayBill p : programs) {
                // Start is inclusive, end is exclusive. For start 1000 and end 2000, 1000 and 1500
                // match but 2000 matches nothing. timeMillis is unboxed, so it must not be null.
                if (timeMillis >= p.getStartMillis() && timeMillis < p.getEndMillis())
                    return p;
            }
        }

        return null;
    }
}
