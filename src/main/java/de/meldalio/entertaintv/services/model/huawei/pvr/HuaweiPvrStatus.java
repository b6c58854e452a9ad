package de.meldalio.entertaintv.services.model.huawei.pvr;

import P3.c_2;

public enum HuaweiPvrStatus {
    @c_2("-3")
    TO_BE_DELETED("-3"),

    @c_2("-2")
    TO_BE_DELIVERED("-2"),

    @c_2("-1")
    NOT_RECORDED("-1"),

    @c_2("0")
    RECORDED_SUCCESSFULLY("0"),

    @c_2("1")
    STILL_RECORDING("1"),

    @c_2("2")
    RECORDING_FAILED("2"),

    @c_2("8")
    PARTIALLY_RECORDED("8"),

    @c_2("11")
    PAUSED("11");

    private static final HuaweiPvrStatus[] copyOfValues = values();

    private String value;

    HuaweiPvrStatus(String value) {
        this.value = value;
    }

    /**
     * Exact, case-sensitive string match, so "03" does not match "3". An unknown or null value
     * returns null.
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
