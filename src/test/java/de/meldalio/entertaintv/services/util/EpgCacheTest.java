/*
 * Loads JSON playbill lists, parsed with VsonParser's Gson, into the shared EpgCache singleton. It
 * then checks which time frames count as covered, how many programmes a window returns, and that a
 * newer version of a channel's day drops that day's programmes. Both tests use the one instance
 * from getInstance(), each with its own channel id (c1 and c2).
 */
package de.meldalio.entertaintv.services.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;

import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBillList;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBillVersion;
import de.meldalio.entertaintv.services.parser.VsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** The programme cache covers a time frame only without gaps and drops a day when a newer version arrives. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EpgCacheTest {

    /**
     * Ten o'clock UTC in epoch milliseconds. The windows below are offsets from it: TEN + HOUR / 4
     * is 10:15, and TEN + 13 * HOUR is 23:00.
     */
    private static final long TEN = 1797501600000L; // 2026-12-17 10:00:00 UTC
    private static final long HOUR = 3600000L;

    @Test
    public void coversFramesAndInvalidatesOlderVersions() {
        // Two back-to-back programmes of c1, 10:00–11:00 and 11:00–12:00, and version 1 of the day
        // they fall on.
        HuaweiPlayBillList list = VsonParser.getGson().fromJson("{\"playbilllist\":["
                + "{\"id\":\"p1\",\"channelid\":\"c1\",\"starttime\":\"2026-12-17 10:00:00 UTC\",\"endtime\":\"2026-12-17 11:00:00 UTC\"},"
                + "{\"id\":\"p2\",\"channelid\":\"c1\",\"starttime\":\"2026-12-17 11:00:00 UTC\",\"endtime\":\"2026-12-17 12:00:00 UTC\"}],"
                + "\"playbillVersion\":[{\"channelId\":\"c1\",\"date\":\"20261217\",\"version\":\"1\"}]}", HuaweiPlayBillList.class);
        EpgCache cache = EpgCache.getInstance();
        cache.updatePrograms(list);

        // 10:15 to 11:30 lies inside the gapless 10:00–12:00 block, so it counts as covered.
        assertTrue(cache.isTimeFrameCovered("c1", TEN + HOUR / 4, TEN + HOUR + HOUR / 2));
        // 9:00 to 10:30 begins an hour before the first cached programme, so part of the frame has
        // no data.
        assertFalse(cache.isTimeFrameCovered("c1", TEN - HOUR, TEN + HOUR / 2));
        // 10:30 to 11:30 overlaps p1 (ends at 11:00) and p2 (starts at 11:00), so both programmes
        // come back.
        assertEquals(2, cache.getPrograms("c1", TEN + HOUR / 2, TEN + HOUR + HOUR / 2).size());

        // Version 2 for the same channel and day as the cached version 1.
        HuaweiPlayBillVersion newer = new Gson().fromJson("{\"channelId\":\"c1\",\"date\":\"20261217\",\"version\":\"2\"}", HuaweiPlayBillVersion.class);
        // The one outdated channel day is reported in the returned list.
        assertEquals(1, cache.invalidate(Collections.singletonList(newer)).size());
        // After invalidation the day has no entry, and getPrograms answers null rather than an
        // empty list.
        assertNull(cache.getPrograms("c1", TEN, TEN + HOUR));
    }

    @Test
    public void listsAProgramOverMidnightOnce() {
        // One programme from 23:00 to 01:00, with a playbill version for each of the two days it
        // touches.
        HuaweiPlayBillList list = VsonParser.getGson().fromJson("{\"playbilllist\":["
                + "{\"id\":\"n1\",\"channelid\":\"c2\",\"starttime\":\"2026-12-17 23:00:00 UTC\",\"endtime\":\"2026-12-18 01:00:00 UTC\"}],"
                + "\"playbillVersion\":[{\"channelId\":\"c2\",\"date\":\"20261217\",\"version\":\"1\"},"
                + "{\"channelId\":\"c2\",\"date\":\"20261218\",\"version\":\"1\"}]}", HuaweiPlayBillList.class);
        EpgCache.getInstance().updatePrograms(list);

        // 23:00 to 01:00 spans both days, yet the programme is returned once, not once per day.
        assertEquals(1, EpgCache.getInstance().getPrograms("c2", TEN + 13 * HOUR, TEN + 15 * HOUR).size());
    }
}
