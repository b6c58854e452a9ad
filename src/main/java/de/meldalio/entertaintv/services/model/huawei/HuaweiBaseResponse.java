/*
 * The base reply fields retcode and retmsg, mapped by Gson. Success means the code is exactly the
 * string "0".
 */
package de.meldalio.entertaintv.services.model.huawei;

import com.google.gson.annotations.SerializedName;

public class HuaweiBaseResponse {
    @SerializedName("retcode")
    String retCode;

    @SerializedName("retmsg")
    String retMsg;

    public String getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    /**
     * A null code, "00" or " 0" all count as failure, because the comparison is exact.
     */
    public boolean isSuccessful() {
        return "0".equals(retCode);
    }
}
