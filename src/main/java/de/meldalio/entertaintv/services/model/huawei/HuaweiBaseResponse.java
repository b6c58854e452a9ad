package de.meldalio.entertaintv.services.model.huawei;

import P3.c_2;

public class HuaweiBaseResponse {
    @c_2("retcode")
    String retCode;

    @c_2("retmsg")
    String retMsg;

    public String getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    /**
     * Success only when retcode is exactly "0"; null or any other code counts as failure.
     */
    public boolean isSuccessful() {
        return "0".equals(retCode);
    }
}
