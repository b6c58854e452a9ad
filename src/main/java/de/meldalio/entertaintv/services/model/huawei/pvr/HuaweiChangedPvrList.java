/*
 * Carries the result of a PVR change query. It holds two lists of deleted ids, two lists of
 * HuaweiPvrContent and a pvrDataVersion string. Gson maps the server's key names onto these Java
 * fields.
 */
package de.meldalio.entertaintv.services.model.huawei.pvr;

import com.google.gson.annotations.SerializedName;

import de.meldalio.entertaintv.services.model.huawei.HuaweiBaseResponse;

import java.io.Serializable;
import java.util.List;

public class HuaweiChangedPvrList extends HuaweiBaseResponse implements Serializable
{
    /**
     * The JSON keys end in "IDs", while the Java names use "Ids".
     */
    @SerializedName("deletedPeriodPvrIDs")
    private List<String> deletedPeriodPvrIds;
    @SerializedName("deletedPvrIDs")
    private List<String> deletedPvrIds;
    /**
     * The JSON key is spelled "periondPvrList" and must stay so for Gson to fill this field.
     */
    @SerializedName("periondPvrList")
    private List<HuaweiPvrContent> periodPvrList;
    private String pvrDataVersion;
    private List<HuaweiPvrContent> pvrList;

    public List<String> getDeletedPeriodPvrIds()
    {
        return deletedPeriodPvrIds;
    }

    public List<String> getDeletedPvrIds()
    {
        return deletedPvrIds;
    }

    public List<HuaweiPvrContent> getPeriodPvrList()
    {
        return periodPvrList;
    }

    public String getPvrDataVersion()
    {
        return pvrDataVersion;
    }

    public List<HuaweiPvrContent> getPvrList()
    {
        return pvrList;
    }
}
