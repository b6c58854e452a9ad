/*
 * Turns receiver status strings into ReceiverState values: fromString matches the six status
 * constants exactly, maps both "playback" and "playback_continue" to PLAYBACK, and returns UNKNOWN
 * for null or any other text.
 */
package de.meldalio.entertaintv.smartphone.cast;

public enum ReceiverState {
    UNKNOWN,
    LOADING,
    AUTH_REPLACE_DEVICE_NEEDED,
    IDLE,
    PLAYBACK,
    PLAYBACK_PIN_REQUEST;

    private static final String STATUS_LOADING = "loading";
    private static final String STATUS_IDLE = "idle";
    private static final String STATUS_PLAYBACK = "playback";
    private static final String STATUS_PLAYBACK_CONTINUE = "playback_continue";
    private static final String STATUS_PLAYBACK_PIN_REQUEST = "playback_pin_request";
    private static final String STATUS_REPLACE_DEVICE = "auth_replace_device_needed";


    public static ReceiverState fromString(String str) {
        // This check comes first because switching on a null String throws NullPointerException.
        if (str == null) {
            return UNKNOWN;
        }

        // String switches compare with equals, so "Idle" or "idle " misses every case and falls
        // through to UNKNOWN.
        switch (str) {
            case STATUS_LOADING:
                return LOADING;
            case STATUS_IDLE:
                return IDLE;
            case STATUS_PLAYBACK_CONTINUE:
            case STATUS_PLAYBACK:
                return PLAYBACK;
            case STATUS_PLAYBACK_PIN_REQUEST:
                return PLAYBACK_PIN_REQUEST;
            case STATUS_REPLACE_DEVICE:
                return AUTH_REPLACE_DEVICE_NEEDED;
        }

        return UNKNOWN;
    }
}
