/*
 * Holds the play URL from an authorize-and-play answer, with the seek window inherited from
 * PlaySeekAwareResponse.
 */
package de.meldalio.entertaintv.services.model.huawei.pvr;

import com.google.gson.annotations.SerializedName;

public class HuaweiAuthorizeAndPlayResponse extends PlaySeekAwareResponse
{
    @SerializedName("playUrl")
    private String     playUrl;

    /**
     * Satisfies the parent's getUrl contract by returning the Gson-mapped playUrl field.
     */
    @Override
    public String getUrl()
    {
        return playUrl;
    }

    @Override
    public String toString()
    {
        return "HuaweiAuthorizeAndPlayResponse{" + "playUrl='" + playUrl + '\'' + ", playSeekBeginTime=" + getPlaySeekBeginTimeMillis() + ", playSeekEndTime=" + getPlaySeekEndTimeMillis() + "}";
    }
}
