/*
 * Holds used and total set-top box memory read from JSON paths and converts each into recording
 * minutes at an HD or SD rate.
 */
package de.meldalio.entertaintv.services.model.huawei.pvr;

import java.io.Serializable;

import jsonpath.JsonPaths;

public class HuaweiSetTopBoxStorage implements Serializable {

    private static final long serialVersionUID = 3905004716084125300L;

    @JsonPaths.Path("content/UsedMemory")
    private int usedMemory;

    @JsonPaths.Path("content/TotolMemory")
    private int totalMemory;

    public int getRemainingMemoryInMinutes(boolean isHdConstraint) {
        // Clamps to 0 when used exceeds total, so the minute count is never negative.
        int remainingMemory = Math.max(totalMemory - usedMemory, 0);
        return megabytesToMinutes(remainingMemory, isHdConstraint);
    }

    public int getTotalMemory() {
        return totalMemory;
    }

    public int getTotalMemoryInMinutes(boolean isHdConstraint) {
        return megabytesToMinutes(totalMemory, isHdConstraint);
    }

    public int getUsedMemory() {
        return usedMemory;
    }

    public int getUsedMemoryInMinutes(boolean isHdConstraint) {
        return megabytesToMinutes(usedMemory, isHdConstraint);
    }

    // Converts megabytes to minutes at 9 Mbit/s (HD) or 4 Mbit/s
    private int megabytesToMinutes(long megabytes, boolean isHdConstraint) {
        // e.g. 900 MB in HD: 900*8 = 7200, divided by 540 gives 13.3, floored to 13 minutes; in
        // SD, 7200/240 = 30. The long parameter keeps the multiply from overflowing int.
        return (int) Math.floor(megabytes * 8 / (60.0 * (isHdConstraint ? 9 : 4)));
    }

    @Override
    public String toString() {
        return "HuaweiSetTopBoxStorage{" +
                "usedMemory=" + usedMemory +
                ", totalMemory=" + totalMemory +
                '}';
    }
}
