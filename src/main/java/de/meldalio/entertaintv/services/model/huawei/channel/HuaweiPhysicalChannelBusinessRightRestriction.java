package de.meldalio.entertaintv.services.model.huawei.channel;

import serialization.JsonName;

import java.io.Serializable;
import java.util.List;

public class HuaweiPhysicalChannelBusinessRightRestriction implements Serializable
{
    private static final long serialVersionUID = 4290113575391033738L;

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
     * The JsonName strings, not the constant names, are what the data holds. Renaming a constant
     * keeps the wire value; changing an annotation does not.
     */
    enum BusinessRestriction
    {
        @JsonName( "Net"               ) NET,
        @JsonName( "Area"              ) AREA,
        @JsonName( "DeviceModel"       ) DEVICE_MODEL,
        @JsonName( "UserGroup"         ) USER_GROUP,
        @JsonName( "NetworkType"       ) NETWORK_TYPE,
        @JsonName( "HomeToGo"          ) HOME_TO_GO,
        @JsonName( "DeviceGroup"       ) DEVICE_GROUP,
        @JsonName( "ProductDefinition" ) PRODUCT_DEFINITION,
        @JsonName( "CRInvalid"         ) CR_INVALID
    }
}
