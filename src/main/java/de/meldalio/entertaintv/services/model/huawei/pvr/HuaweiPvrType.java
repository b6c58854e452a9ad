/*
 * Names the three recording kinds by their string codes, with lookup from a code and an int form.
 */
package de.meldalio.entertaintv.services.model.huawei.pvr;

public enum HuaweiPvrType {
    CPVR("1"),
    NPVR("2"),
    MULTI("3");

    private static final HuaweiPvrType[] copyOfValues = values();

    private String value;

    HuaweiPvrType(String value) {
        this.value = value;
    }

    /**
     * An unknown or null code returns null.
     */
    public static HuaweiPvrType getFromValue(String value) {
        for (HuaweiPvrType pvrType : copyOfValues) {
            if (pvrType.value.equals(value)) {
                return pvrType;
            }
        }

        return null;
    }

    /**
     * Gives 1, 2 or 3, the same numbers the settings class uses for receiver, mobile and mixed
     * types.
     */
    public int getIntValue() {
        return Integer.parseInt(value);
    }

    public String getValue() {
        return value;
    }
}
