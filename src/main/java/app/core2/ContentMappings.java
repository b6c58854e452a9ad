/*
 * Converts between the text and enum forms of session type, video quality and error category, and
 * holds the log level for JSON posts in this package. Every parse method ignores case and maps
 * null or unmatched text to UNKNOWN. Every name method returns the spelling its parse method
 * accepts and "" for UNKNOWN, so parsing a constant's name gives that constant back.
 */
package app.core2;

import rest.HttpRequest;

public class ContentMappings {
    /**
     * Read by ApiClientUtils.postJson for every JSON post it sends.
     */
    static final HttpRequest.LogLevel defaultLogLevel = HttpRequest.LogLevel.VERBOSE;

    public enum SessionType {
        UNKNOWN,
        RECORDING,
        LIVE_TV,
        INSTANT_RESTART,
        SYSTEM_TEST,
        VOD,
        NUL;
    }

    /**
     * Matching ignores case but not spacing: "livetv" maps to LIVE_TV, while "Live TV" or
     * "Instant-Restart" fall through to UNKNOWN.
     */
    public static SessionType parseSessionType(String value) {
        if (value != null) {
            if (value.equalsIgnoreCase("Recording")) {
                return SessionType.RECORDING;
            }
            if (value.equalsIgnoreCase("LiveTV")) {
                return SessionType.LIVE_TV;
            }
            if (value.equalsIgnoreCase("Instant Restart")) {
                return SessionType.INSTANT_RESTART;
            }
            if (value.equalsIgnoreCase("Systemtest")) {
                return SessionType.SYSTEM_TEST;
            }
            if (value.equalsIgnoreCase("VOD")) {
                return SessionType.VOD;
            }
            if (value.equalsIgnoreCase("NUL")) {
                return SessionType.NUL;
            }
        }

        return SessionType.UNKNOWN;
    }

    /**
     * A null argument throws NullPointerException, as any switch on a null enum does; the default
     * branch covers UNKNOWN.
     */
    public static String sessionTypeName(SessionType sessionType) {
        switch (sessionType) {
            case RECORDING:
                return "Recording";
            case LIVE_TV:
                return "LiveTV";
            case INSTANT_RESTART:
                return "Instant Restart";
            case SYSTEM_TEST:
                return "Systemtest";
            case VOD:
                return "VOD";
            case NUL:
                return "NUL";
            default:
                return "";
        }
    }

    public enum VideoQuality {
        UNKNOWN,
        TYPE_SD,
        TYPE_HD,
        TYPE_4K;
    }

    /**
     * For example "hd" gives TYPE_HD, while "UHD" or "" gives UNKNOWN.
     */
    public static VideoQuality parseVideoQuality(String value) {
        if (value != null) {
            if (value.equalsIgnoreCase("SD")) {
                return VideoQuality.TYPE_SD;
            }
            if (value.equalsIgnoreCase("HD")) {
                return VideoQuality.TYPE_HD;
            }
            if (value.equalsIgnoreCase("4K")) {
                return VideoQuality.TYPE_4K;
            }
        }

        return VideoQuality.UNKNOWN;
    }

    /**
     * The default branch covers UNKNOWN, and a null argument throws NullPointerException.
     */
    public static String videoQualityName(VideoQuality videoQuality) {
        switch (videoQuality) {
            case TYPE_SD:
                return "SD";
            case TYPE_HD:
                return "HD";
            case TYPE_4K:
                return "4K";
            default:
                return "";
        }
    }

    public enum ErrorCategory {
        UNKNOWN,
        DEVICE_INTERNAL_ERROR,
        NETWORK_CHANGE,
        DRM_ERROR,
        ERROR_MESSAGE_POPUP,
        INITIALIZATION_ERROR,
        LOGIN_ERROR,
        MEDIA_START_ERROR,
        MEDIA_PERFORMANCE_INDICATOR,
        MEDIA_INTERRUPTION,
        UNIVERSAL_APP_DATA_MIGRATION;
    }

    /**
     * Lower-cases the input and matches whole phrases, so "DRM Error" becomes DRM_ERROR.
     * "UniversalAPPDataMigration" matches only with no spaces, unlike the other categories.
     */
    public static ErrorCategory parseErrorType(String value) {
        if (value != null) {
            switch (value.toLowerCase()) {
                case "device internal error":
                    return ErrorCategory.DEVICE_INTERNAL_ERROR;
                case "network change":
                    return ErrorCategory.NETWORK_CHANGE;
                case "drm error":
                    return ErrorCategory.DRM_ERROR;
                case "error message popup":
                    return ErrorCategory.ERROR_MESSAGE_POPUP;
                case "initialization error":
                    return ErrorCategory.INITIALIZATION_ERROR;
                case "login error":
                    return ErrorCategory.LOGIN_ERROR;
                case "media start error":
                    return ErrorCategory.MEDIA_START_ERROR;
                case "media performance indicator":
                    return ErrorCategory.MEDIA_PERFORMANCE_INDICATOR;
                case "media interruption":
                    return ErrorCategory.MEDIA_INTERRUPTION;
                case "universalappdatamigration":
                    return ErrorCategory.UNIVERSAL_APP_DATA_MIGRATION;
            }
        }

        return ErrorCategory.UNKNOWN;
    }

    /**
     * Each spelling lower-cases to a case in parseErrorType, so feeding a name back returns the
     * same constant; a null argument throws NullPointerException.
     */
    public static String errorTypeName(ErrorCategory errorCategory) {
        switch (errorCategory) {
            case DEVICE_INTERNAL_ERROR:
                return "Device Internal Error";
            case NETWORK_CHANGE:
                return "Network Change";
            case DRM_ERROR:
                return "DRM Error";
            case ERROR_MESSAGE_POPUP:
                return "Error Message Popup";
            case INITIALIZATION_ERROR:
                return "Initialization Error";
            case LOGIN_ERROR:
                return "Login Error";
            case MEDIA_START_ERROR:
                return "Media Start Error";
            case MEDIA_PERFORMANCE_INDICATOR:
                return "Media Performance Indicator";
            case MEDIA_INTERRUPTION:
                return "Media Interruption";
            case UNIVERSAL_APP_DATA_MIGRATION:
                return "UniversalAPPDataMigration";
            default:
                return "";
        }
    }

}
