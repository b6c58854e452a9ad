/*
 * Holds one batch of playbills together with the total count, kept as a string, and the schedule
 * versions. The JSON names counttotal, playbilllist and playbillVersion map onto these fields.
 */
package de.meldalio.entertaintv.services.model.huawei.channel;

import com.google.gson.annotations.SerializedName;

import de.meldalio.entertaintv.services.util.ServiceTools;

import java.io.Serializable;
import java.util.List;

public class HuaweiPlayBillList implements Serializable {
    private static final long serialVersionUID = -6429059221491697858L;

    @SerializedName("counttotal")
    private String countTotal;
    /**
     * Contains a list of play bills
     */
    @SerializedName("playbilllist")
    private List<HuaweiPlayBill> playBillList;
    /**
     * Contains the play bill versions.
     */
    @SerializedName("playbillVersion")
    private List<HuaweiPlayBillVersion> playBillVersion;

    public String getCountTotal() {
        return countTotal;
    }

    public List<HuaweiPlayBill> getPlayBillList() {
        return playBillList;
    }

    public List<HuaweiPlayBillVersion> getPlayBillVersionList() {
        return playBillVersion;
    }

    /**
     * Requires both lists to be non-empty, so a response with playbills but no versions counts as
     * invalid.
     */
    public boolean isValid() {
        return !ServiceTools.isEmpty(playBillList) && !ServiceTools.isEmpty(playBillVersion);
    }
}
