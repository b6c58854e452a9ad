/*
 * Holds recording storage figures parsed from a two-entry JSON response list: the first entry
 * gives total space and metering mode, the second gives used space.
 */
package de.meldalio.entertaintv.services.model.huawei.pvr;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import logging.Logger;

import java.io.Serializable;

public class HuaweiPvrSpace implements Serializable {

    private static final long serialVersionUID = -5197434954593795996L;

    private int totalAvailableSpace;
    private int meteringMode;
    private int usedSpace;

    public int getTotalAvailableSpace() {
        return totalAvailableSpace;
    }

    public int getUsedSpace() {
        return usedSpace;
    }

    /**
     * Metering modes 1 and 2 are the only values tested; any other value leaves both checks false.
     */
    public boolean isMeteredByNetworkStorage() {
        return meteringMode == 1;
    }

    public boolean isMeteredByRecording() {
        return meteringMode == 2;
    }

    /**
     * A missing key, wrong shape or too-short list is caught and logged, and whatever was filled
     * so far is returned. A null object returns all zeros.
     */
    public static HuaweiPvrSpace fromJsonObject(JsonObject object) {
        HuaweiPvrSpace pvrSpace = new HuaweiPvrSpace();
        try {
            if (object != null) {
                JsonArray responseList = (JsonArray) object.get("responseList");

                JsonObject totalSpaceObject = responseList.get(0).getAsJsonObject();
                JsonObject totalSpace = totalSpaceObject.get("msg").getAsJsonObject();
                pvrSpace.totalAvailableSpace = totalSpace.get("space").getAsInt();
                pvrSpace.meteringMode = totalSpace.get("meteringMode").getAsInt();

                JsonObject usedSpaceObject = responseList.get(1).getAsJsonObject();
                JsonObject usedSpace = usedSpaceObject.get("msg").getAsJsonObject();
                pvrSpace.usedSpace = usedSpace.get("space").getAsInt();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        return pvrSpace;
    }
}
