/*
 * Maps the SQM error service type, sub-service type and error type between enums and their string
 * labels, and fixes the HTTP log level for the sqm package. Each parse method compares
 * case-insensitively against fixed labels and falls back to the Unknown constant for null or
 * unmatched input. Each matching toString method returns the same label, or "" for Unknown.
 * Because parsing "" also gives Unknown, every enum value survives a toString-then-parse round
 * trip.
 */
package de.meldalio.entertaintv.sqm;

import rest.HttpRequest;

public class Constants {

    /**
     * SqmErrorServiceTypeNUL is an ordinary parsed value with label "NUL", separate from Unknown.
     */
    public enum SqmErrorServiceType {
        SqmErrorServiceTypeUnknown,
        SqmErrorServiceTypeRecording,
        SqmErrorServiceTypeLiveTV,
        SqmErrorServiceTypeInstantRestart,
        SqmErrorServiceTypeSystemTest,
        SqmErrorServiceTypeVOD,
        SqmErrorServiceTypeNUL,
    }

    /**
     * Example: "livetv" and "LIVETV" both give SqmErrorServiceTypeLiveTV, but "Live TV" with a
     * space gives Unknown, because matching is exact apart from case.
     */
    public static SqmErrorServiceType parseServiceType(final String type) {
        if (type != null) {
            if (type.equalsIgnoreCase("Recording")) {
                return SqmErrorServiceType.SqmErrorServiceTypeRecording;
            } else if (type.equalsIgnoreCase("LiveTV")) {
                return SqmErrorServiceType.SqmErrorServiceTypeLiveTV;
            } else if (type.equalsIgnoreCase("Instant Restart")) {
                return SqmErrorServiceType.SqmErrorServiceTypeInstantRestart;
            } else if (type.equalsIgnoreCase("Systemtest")) {
                return SqmErrorServiceType.SqmErrorServiceTypeSystemTest;
            } else if (type.equalsIgnoreCase("VOD")) {
                return SqmErrorServiceType.SqmErrorServiceTypeVOD;
            } else if (type.equalsIgnoreCase("NUL")) {
                return SqmErrorServiceType.SqmErrorServiceTypeNUL;
            }
        }

        return SqmErrorServiceType.SqmErrorServiceTypeUnknown;
    }

    /**
     * Switching on a null enum throws NullPointerException, so callers must pass a value; Unknown
     * matches no case and falls through to the empty string.
     */
    public static String serviceTypeToString(SqmErrorServiceType type) {
        switch (type) {
            case SqmErrorServiceTypeRecording:
                return "Recording";
            case SqmErrorServiceTypeLiveTV:
                return "LiveTV";
            case SqmErrorServiceTypeInstantRestart:
                return "Instant Restart";
            case SqmErrorServiceTypeSystemTest:
                return "Systemtest";
            case SqmErrorServiceTypeVOD:
                return "VOD";
            case SqmErrorServiceTypeNUL:
                return "NUL";
        }
        return "";
    }

    public enum SqmErrorSubServiceType {
        Unknown,
        TYPE_SD,
        TYPE_HD,
        TYPE_4K,
    }

    /**
     * Only "SD", "HD" and "4K" are recognised, in any case; for example "4k" maps to TYPE_4K and
     * "UHD" to Unknown.
     */
    public static SqmErrorSubServiceType parseSubServiceType(final String type) {
        if (type != null) {
            if (type.equalsIgnoreCase("SD")) {
                return SqmErrorSubServiceType.TYPE_SD;
            } else if (type.equalsIgnoreCase("HD")) {
                return SqmErrorSubServiceType.TYPE_HD;
            } else if (type.equalsIgnoreCase("4K")) {
                return SqmErrorSubServiceType.TYPE_4K;
            }
        }

        return SqmErrorSubServiceType.Unknown;
    }

    /**
     * Same contract as serviceTypeToString: a null argument throws, and Unknown gives "".
     */
    public static String subServiceTypeToString(SqmErrorSubServiceType type) {
        switch (type) {
            case TYPE_SD:
                return "SD";
            case TYPE_HD:
                return "HD";
            case TYPE_4K:
                return "4K";
        }
        return "";
    }

    public enum SqmErrorType {
        SqmErrorTypeUnknown,
        SqmErrorTypeDeviceInternalError,
        SqmErrorTypeNetworkChange,
        SqmErrorTypeDRMError,
        SqmErrorTypeErrorMessagePopup,
        SqmErrorTypeInitializationError,
        SqmErrorTypeLoginError,
        SqmErrorTypeMediaStartError,
        SqmErrorTypeMediaPerformanceIndicator,
        SqmErrorTypeMediaInterruption,
        SqmErrorTypeUniversalAPPDataMigration
    }

    /**
     * Labels are spaced phrases, except UniversalAPPDataMigration, which is one word. Example:
     * "drm error" gives SqmErrorTypeDRMError, while "DRMError" gives Unknown.
     */
    public static SqmErrorType parseErrorType(final String type) {
        if (type != null) {
            if (type.equalsIgnoreCase("Device Internal Error")) {
                return SqmErrorType.SqmErrorTypeDeviceInternalError;
            } else if (type.equalsIgnoreCase("Network Change")) {
                return SqmErrorType.SqmErrorTypeNetworkChange;
            } else if (type.equalsIgnoreCase("DRM Error")) {
                return SqmErrorType.SqmErrorTypeDRMError;
            } else if (type.equalsIgnoreCase("Error Message Popup")) {
                return SqmErrorType.SqmErrorTypeErrorMessagePopup;
            } else if (type.equalsIgnoreCase("Initialization Error")) {
                return SqmErrorType.SqmErrorTypeInitializationError;
            } else if (type.equalsIgnoreCase("Login Error")) {
                return SqmErrorType.SqmErrorTypeLoginError;
            } else if (type.equalsIgnoreCase("Media Start Error")) {
                return SqmErrorType.SqmErrorTypeMediaStartError;
            } else if (type.equalsIgnoreCase("Media Performance Indicator")) {
                return SqmErrorType.SqmErrorTypeMediaPerformanceIndicator;
            } else if (type.equalsIgnoreCase("Media Interruption")) {
                return SqmErrorType.SqmErrorTypeMediaInterruption;
            } else if (type.equalsIgnoreCase("UniversalAPPDataMigration")) {
                return SqmErrorType.SqmErrorTypeUniversalAPPDataMigration;
            }
        }

        return SqmErrorType.SqmErrorTypeUnknown;
    }

    /**
     * Returns exactly the label parseErrorType accepts for each constant, and "" for
     * SqmErrorTypeUnknown; a null argument throws.
     */
    public static String errorTypeToString(SqmErrorType type) {
        switch (type) {
            case SqmErrorTypeDeviceInternalError:
                return "Device Internal Error";
            case SqmErrorTypeNetworkChange:
                return "Network Change";
            case SqmErrorTypeDRMError:
                return "DRM Error";
            case SqmErrorTypeErrorMessagePopup:
                return "Error Message Popup";
            case SqmErrorTypeInitializationError:
                return "Initialization Error";
            case SqmErrorTypeLoginError:
                return "Login Error";
            case SqmErrorTypeMediaStartError:
                return "Media Start Error";
            case SqmErrorTypeMediaPerformanceIndicator:
                return "Media Performance Indicator";
            case SqmErrorTypeMediaInterruption:
                return "Media Interruption";
            case SqmErrorTypeUniversalAPPDataMigration:
                return "UniversalAPPDataMigration";
        }
        return "";
    }

    /**
     * Package-private, so it is visible only inside de.meldalio.entertaintv.sqm.
     */
    static final HttpRequest.LogLevel logLevel = HttpRequest.LogLevel.VERBOSE;

}
