/*
 * Maps recording status codes to constants, read by Gson from JSON strings through the serialized
 * names, and back again by lookup.
 */
package de.meldalio.entertaintv.services.model.huawei.pvr;

import com.google.gson.annotations.SerializedName;

public enum HuaweiPvrStatus {
    @SerializedName("-3")
    TO_BE_DELETED("-3"),

    @SerializedName("-2")
    TO_BE_DELIVERED("-2"),

    @SerializedName("-1")
    NOT_RECORDED("-1"),

    @SerializedName("0")
    RECORDED_SUCCESSFULLY("0"),

    @SerializedName("1")
    STILL_RECORDING("1"),

    @SerializedName("2")
    RECORDING_FAILED("2"),

    @SerializedName("8")
    PARTIALLY_RECORDED("8"),

    @SerializedName("11")
    PAUSED("11");

    /**
     * values() returns a new array on each call, so one copy is kept for lookups.
     */
    private static final HuaweiPvrStatus[] copyOfValues = values();

    private String value;

    HuaweiPvrStatus(String value) {
        this.value = value;
    }

    /**
     * Linear search by code, e.g. "8" gives PARTIALLY_RECORDED; an unknown or null code returns
     * null.
     */
    public static HuaweiPvrStatus getFromValue(String value) {
        for (HuaweiPvrStatus pvrStatus : copyOfValues) {
            if (pvrStatus.value.equals(value)) {
                return pvrStatus;
            }
        }

        return null;
    }

    public String getValue() {
        return value;
    }
}
