/*
 * Carries the download address of a recording from a JSON response, with play-seek times from its
 * base class.
 */
package de.meldalio.entertaintv.services.model.huawei.pvr;

import com.google.gson.annotations.SerializedName;

public class HuaweiRecordingDownloadUrlResponse extends PlaySeekAwareResponse {

    @SerializedName("downloadUrl")
    private String downloadUrl;
    
    /**
     * Supplies the base class's URL from the downloadUrl field, which stays null if the response
     * lacked it.
     */
    @Override
    public String getUrl() {
        return downloadUrl;
    }

    @Override
    public String toString() {
        return "HuaweiRecordingDownloadUrlResponse{" +
                "downloadUrl='" + downloadUrl + '\'' +
                ", playSeekBeginTime=" + getPlaySeekBeginTimeMillis() +
                ", playSeekEndTime=" + getPlaySeekEndTimeMillis() +
                '}';
    }
}
