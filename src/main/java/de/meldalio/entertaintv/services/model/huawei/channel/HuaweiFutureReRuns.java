/*
 * Carries upcoming reruns as a list of play bills, read from the key "playbillList" into a field
 * with different capitals. The getter returns the stored list, which stays null if the key is
 * absent.
 */
package de.meldalio.entertaintv.services.model.huawei.channel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HuaweiFutureReRuns implements Serializable
{
    private static final long serialVersionUID = -5141933168339298281L;

    @SerializedName("playbillList")
    private List<HuaweiPlayBill> playBillList;


    /**
     * @return Future ReRun Programs
     */
    public List<HuaweiPlayBill> getPlayBillList()
    {
        return this.playBillList;
    }
}
