/*
 * Holds a single satellite identifier, read from the key "satelliteID" although the field is
 * spelled satelliteId.
 */
package de.meldalio.entertaintv.services.model.huawei.channel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HuaweiDvbInfo implements Serializable
{
    @SerializedName("satelliteID")
    private String satelliteId;


    public String getSatelliteId()
    {
        return this.satelliteId;
    }
}
