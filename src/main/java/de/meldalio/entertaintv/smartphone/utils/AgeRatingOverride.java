/*
 * Holds one process-wide optional age value whose stored value and enabled flag are set
 * separately. Callers read it through getOverride or getValueOrDefault, which report the value
 * only while the flag is on. Disabling the flag keeps the stored value, so enabling it again
 * brings the same value back.
 */
package de.meldalio.entertaintv.smartphone.utils;

/**
 * Singleton class for a age attribute override.
 * <br />
 * Not thread-safe.
 */
public class AgeRatingOverride {
    private static AgeRatingOverride instance;

    private Integer overrideValue;
    private boolean overrideEnabled;

    private AgeRatingOverride() {
    }

    public static AgeRatingOverride getInstance() {
        if (instance == null) {
            instance = new AgeRatingOverride();
        }
        return instance;
    }

    public int getValueOrDefault(int defaultValue) {
        Integer override = getOverride();
        return override == null ? defaultValue : override;
    }

    public Integer getOverride() {
        // Returns null when disabled, even if a value was stored. It also returns null when
        // enabled but no value has been set, which makes getValueOrDefault fall back to the
        // default.
        return overrideEnabled ? overrideValue : null;
    }

    public void setOverride(Integer age) {
        overrideValue = age;
    }

    public void setOverrideEnabled(boolean enabled) {
        overrideEnabled = enabled;
    }
}
