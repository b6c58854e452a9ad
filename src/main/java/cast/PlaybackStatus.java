/*
 * Models a cast playback state and parses it from a status string. fromString maps six known
 * lowercase strings onto five states, with two strings both meaning playback. Null or any other
 * string gives UNKNOWN, so callers always get a value rather than null or an exception.
 */
package cast;

public enum PlaybackStatus {
    UNKNOWN,
    LOADING,
    AUTH_REPLACE_DEVICE_NEEDED,
    IDLE,
    PLAYBACK,
    PLAYBACK_PIN_REQUEST;

    private static final String STATUS_PLAYBACK = "playback";
    private static final String STATUS_PLAYBACK_CONTINUE = "playback_continue";
    private static final String STATUS_PLAYBACK_PIN_REQUEST = "playback_pin_request";
    private static final String STATUS_IDLE = "idle";
    private static final String STATUS_REPLACE_DEVICE = "auth_replace_device_needed";
    private static final String STATUS_LOADING = "loading";

    /**
     * Matching is exact and case-sensitive because a switch on String compares with equals:
     * "playback_continue" gives PLAYBACK, while "Playback" or "paused" gives UNKNOWN.
     */
    public static PlaybackStatus fromString(String status) {
        // Checked first because switching on a null String would throw NullPointerException.
        if (status == null) {
            return UNKNOWN;
        }
        switch (status) {
            case STATUS_PLAYBACK:
            case STATUS_PLAYBACK_CONTINUE:
                return PLAYBACK;
            case STATUS_IDLE:
                return IDLE;
            case STATUS_REPLACE_DEVICE:
                return AUTH_REPLACE_DEVICE_NEEDED;
            case STATUS_PLAYBACK_PIN_REQUEST:
                return PLAYBACK_PIN_REQUEST;
            case STATUS_LOADING:
                return LOADING;
            default:
                return UNKNOWN;
        }
    }
}
