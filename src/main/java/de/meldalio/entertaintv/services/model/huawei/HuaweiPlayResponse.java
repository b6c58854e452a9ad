/*
 * Holds a deserialized reply made of a url, a checksum, two code strings and a list of
 * HuaweiTrigger entries, all exposed read-only.
 */
package de.meldalio.entertaintv.services.model.huawei;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HuaweiPlayResponse implements Serializable {

    private String url;
    private String checksum;
    /**
     * Gson fills this field from the lowercase key "retcode", while errorCode beside it still uses
     * its own field name as the key.
     */
    @SerializedName("retcode")
    private String retCode;
    private String errorCode;

    private List<HuaweiTrigger> triggers;

    public String getChecksum() {
        return checksum;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getRetCode() {
        return retCode;
    }

    public List<HuaweiTrigger> getTriggers() {
        return triggers;
    }

    public String getUrl() {
        return url;
    }
}
