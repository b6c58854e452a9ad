/*
 * Holds one business-right restriction: a kind from the BusinessRestriction enum, a list of values
 * and an integer. The enum is package-private, so only code in this package can compare against
 * its constants, as the business right's device check does.
 */
package de.meldalio.entertaintv.services.model.huawei.channel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HuaweiPhysicalChannelBusinessRightRestriction implements Serializable
{
    private static final long serialVersionUID = 4290113575391033738L;

    /**
     * Gson leaves this null when the data names a kind the enum does not list, so any comparison
     * against a constant then fails.
     */
    private BusinessRestriction n;
    private List<String> v;
    private Integer t;


    public BusinessRestriction getN()
    {
        return this.n;
    }


    public Integer getT()
    {
        return this.t;
    }


    public List<String> getV()
    {
        return this.v;
    }


    /**
     * The SerializedName strings, not the constant names, are what the data holds. Renaming a constant
     * keeps the wire value; changing an annotation does not.
     */
    enum BusinessRestriction
    {
        @SerializedName( "Net"               ) NET,
        @SerializedName( "Area"              ) AREA,
        @SerializedName( "DeviceModel"       ) DEVICE_MODEL,
        @SerializedName( "UserGroup"         ) USER_GROUP,
        @SerializedName( "NetworkType"       ) NETWORK_TYPE,
        @SerializedName( "HomeToGo"          ) HOME_TO_GO,
        @SerializedName( "DeviceGroup"       ) DEVICE_GROUP,
        @SerializedName( "ProductDefinition" ) PRODUCT_DEFINITION,
        @SerializedName( "CRInvalid"         ) CR_INVALID
    }
}
