package app.analytics;

/**
 * Defaults for the analytics payloads: the custom dimension payload starts as an empty JSON
 * object, to which callers add their fields.
 */
public final class AnalyticsDefaults {

    private AnalyticsDefaults() {
    }

    public static String getDefaultPayload() {
        return "{}";
    }
}
