/*
 * Response object that adds a KeyValueMap of custom channel numbers, read from the "customChanNo"
 * key, to the shared base response. Equality and hash code look only at that map.
 */
package de.meldalio.entertaintv.services.model.huawei.channel;

import com.google.gson.annotations.SerializedName;

import de.meldalio.entertaintv.services.model.KeyValueMap;
import de.meldalio.entertaintv.services.model.huawei.HuaweiBaseResponse;

import java.io.Serializable;
import java.util.Objects;

public class HuaweiCustomChannelNumbers extends HuaweiBaseResponse implements Serializable
{
    @SerializedName( "customChanNo" )
    private KeyValueMap customChannelNumbers;


    /**
     * Requires the exact same runtime class, so a subclass instance never equals this one. Fields
     * inherited from HuaweiBaseResponse take no part in the comparison.
     */
    @Override
    public boolean equals(
        final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass()))
        {
            return false;
        }
        final HuaweiCustomChannelNumbers that  = (HuaweiCustomChannelNumbers) o;
        return Objects.equals(this.customChannelNumbers, that.customChannelNumbers);
    }


    public KeyValueMap getCustomChannelNumbers()
    {
        return this.customChannelNumbers;
    }


    /**
     * Mirrors equals: a null map hashes to 0, otherwise the map's own hash is used, so equal
     * objects share a hash.
     */
    @Override
    public int hashCode()
    {
        return (this.customChannelNumbers == null) ? 0 : this.customChannelNumbers.hashCode();
    }


    public void setCustomChannelNumbers(
        final KeyValueMap customChannelNumbers)
    {
        this.customChannelNumbers = customChannelNumbers;
    }
}
