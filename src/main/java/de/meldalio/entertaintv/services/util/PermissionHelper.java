/*
 * Translates user permission flags between the id token, backend request payloads and simple
 * enabled checks. getPermissionMap reads six flags from an IdToken. The two getKeyValueMapFor
 * methods turn such a map into key/value pairs, either for the TDS set call with "1"/"0" values or
 * for the user settings set call with one JSON history record per permission. The isEnabled family
 * interprets a map and falls back to a per-type default for missing entries, and the tracking
 * checks combine those results; all members are static and the class cannot be instantiated.
 */
package de.meldalio.entertaintv.services.util;

import time.Clock;

import android.text.TextUtils;

import app.core3.DeviceIdProvider;
import app.core3.SessionApplication;

import de.meldalio.entertaintv.services.ServiceConstants;
import de.meldalio.entertaintv.services.model.KeyValueMap;
import de.meldalio.entertaintv.services.model.huawei.settings.HuaweiUserPermissionHistory;
import de.meldalio.entertaintv.services.model.huawei.settings.UserPermission;
import de.meldalio.entertaintv.services.model.sam3.IdToken;
import de.meldalio.entertaintv.services.parser.VsonParser;

import java.util.HashMap;
import java.util.Map;

public class PermissionHelper {

    public static final String CALL_TYPE_TDS_SET = "callTypeTdsSet";
    public static final String CALL_TYPE_USER_SETTINGS_SET = "callTypeUserSettingsSet";

    public static final String ORIGIN_FTU = "ftu";
    public static final String ORIGIN_SETTINGS = "settings";

    private static final String PERMISSION_PERMITTED = "permitted";
    private static final String PERMISSION_REVOKED = "revoked";

    private PermissionHelper() { }

    /**
     * Entries whose name or value is null are skipped, and a null map yields an empty result.
     * Opt-out values are inverted for every call type except user settings, e.g. an opt-out
     * permission stored as true is sent to TDS as "0" but to user settings as permitted.
     */
    private static KeyValueMap getKeyValueMapByCallType(HashMap<UserPermission, Boolean> permissions, String callType, String msgOrigin, String appSwVersion) {
        KeyValueMap keyValueMap = new KeyValueMap();
        if (permissions == null) {
            return keyValueMap;
        }

        for (UserPermission permission : permissions.keySet()) {
            Boolean permissionValue = permissions.get(permission);
            final String permissionName = getPermissionNameByCallType(permission, callType);
            if (permissionName != null && permissionValue != null) {
                //additional handling for opt_out permissions
                if (TextUtils.equals(permission.type, "typeOptOut")
                        && !TextUtils.equals(callType, PermissionHelper.CALL_TYPE_USER_SETTINGS_SET)) {
                    permissionValue = !permissionValue;
                }
                final String permissionValueStr = getPermissionValueByCallType(permissionValue, callType, msgOrigin, appSwVersion);
                keyValueMap.put(permissionName, permissionValueStr);
            }
        }

        return keyValueMap;
    }

    public static KeyValueMap getKeyValueMapForTdsSet(HashMap<UserPermission, Boolean> permissions) {
        return getKeyValueMapByCallType(permissions, CALL_TYPE_TDS_SET, null, null);
    }

    public static KeyValueMap getKeyValueMapForUserSettingsSet(HashMap<UserPermission, Boolean> permissions, String msgOrigin, String appSwVersion) {
        return getKeyValueMapByCallType(permissions, CALL_TYPE_USER_SETTINGS_SET, msgOrigin, appSwVersion);
    }

    /**
     * Parse user permissions from id token
     * @param idToken id token of the logged user
     * @return permission map
     */
    public static HashMap<UserPermission, Boolean> getPermissionMap(IdToken idToken) {
        HashMap<UserPermission, Boolean> out = new HashMap<>();

        // A null token gives an empty map, so isEnabled then falls back to each type's default.
        if (idToken == null) return out;

        out.put(UserPermission.PERMISSION_PERSONALIZED_UI, idToken.isPermissionPersonalizedUiStatusSet());
        out.put(UserPermission.PERMISSION_INFO_SERVICE, idToken.isPermissionInfoServiceStatusSet());
        out.put(UserPermission.PERMISSION_PRODUCT_IMPROVEMENT, idToken.isPermissionProductImprovementStatusSet());
        out.put(UserPermission.PERMISSION_PERSONALIZED_ADVERTISING, idToken.isPermissionPersonalizedAdvertisingStatusSet());
        out.put(UserPermission.PERMISSION_INFO_TO_BROADCASTERS, idToken.isPermissionInfoToBroadcastersStatusSet());
        out.put(UserPermission.PERMISSION_INFO_TO_3RD_PARTY, idToken.isPermissionInfoTo3rdPartyStatusSet());

        return out;
    }

    private static String getPermissionNameByCallType(UserPermission permission, String callType) {
        // The user settings call keys by the permission's field config name and TDS by its pField;
        // any other call type gives null, and the caller skips the entry. A null callType would
        // throw, since a switch on a String dereferences it.
        switch (callType) {
            case CALL_TYPE_USER_SETTINGS_SET:
                return permission.getPFieldConfigName();
            case CALL_TYPE_TDS_SET:
                return permission.getPField();
            default:
                return null;
        }
    }

    private static String getPermissionValueByCallType(boolean permissionValue, String callType, String msgOrigin, String appSwVersion) {
        switch (callType) {
            case CALL_TYPE_USER_SETTINGS_SET:
                // Serialises one history record per permission: a 14-digit year-to-second change
                // time from the app clock, permitted or revoked status, device id, platform id,
                // the caller's origin (e.g. ORIGIN_FTU or ORIGIN_SETTINGS) and software version.
                final HuaweiUserPermissionHistory upHistory = new HuaweiUserPermissionHistory()
                        .setChangedAt(Utils.formatTimestamp("yyyyMMddHHmmss", Clock.getInstance().getCurrentTime()))
                        .setStatus(permissionValue ? PERMISSION_PERMITTED : PERMISSION_REVOKED)
                        .setDeviceId(DeviceIdProvider.getDeviceId(SessionApplication.getAppContext()))
                        .setDeviceModel(ServiceConstants.PLATFORM_ID)
                        .setOrigin(msgOrigin)
                        .setSoftwareVersion(appSwVersion);
                return VsonParser.getGson().toJson(upHistory);
            case CALL_TYPE_TDS_SET:
                return permissionValue ? "1" : "0";
            default:
                return null;
        }
    }

    /**
     * Reverse lookup from a pField string to its constant by comparing it with six constants in
     * turn; returns null when none matches.
     */
    public static UserPermission getUserPermissionByPFlag(String pFlag) {
        if (TextUtils.equals(pFlag, UserPermission.PERMISSION_INFO_SERVICE.pField)) {
            return UserPermission.PERMISSION_INFO_SERVICE;
        } else if (TextUtils.equals(pFlag, UserPermission.PERMISSION_PRODUCT_IMPROVEMENT.pField)) {
            return UserPermission.PERMISSION_PRODUCT_IMPROVEMENT;
        } else if (TextUtils.equals(pFlag, UserPermission.PERMISSION_PERSONALIZED_ADVERTISING.pField)) {
            return UserPermission.PERMISSION_PERSONALIZED_ADVERTISING;
        } else if (TextUtils.equals(pFlag, UserPermission.PERMISSION_PERSONALIZED_UI.pField)) {
            return UserPermission.PERMISSION_PERSONALIZED_UI;
        } else if (TextUtils.equals(pFlag, UserPermission.PERMISSION_INFO_TO_BROADCASTERS.pField)) {
            return UserPermission.PERMISSION_INFO_TO_BROADCASTERS;
        } else if (TextUtils.equals(pFlag, UserPermission.PERMISSION_INFO_TO_3RD_PARTY.pField)) {
            return UserPermission.PERMISSION_INFO_TO_3RD_PARTY;
        }
        return null;
    }

    /**
     * Both personalised UI and product improvement must be enabled; this uses the raw isEnabled
     * value, not the external-usage one.
     */
    public static boolean isAdjustTrackingEnabled(IdToken idToken) {
        HashMap<UserPermission, Boolean> userPermissions = PermissionHelper.getPermissionMap(idToken);
        return isEnabled(userPermissions, UserPermission.PERMISSION_PERSONALIZED_UI) &&
                isEnabled(userPermissions, UserPermission.PERMISSION_PRODUCT_IMPROVEMENT);
    }

    /**
     * Any one of four permissions is enough; info service and third-party info are not considered.
     */
    public static boolean isAtiTrackingEnabled(IdToken idToken) {
        HashMap<UserPermission, Boolean> userPermissions = PermissionHelper.getPermissionMap(idToken);
        return isEnabled(userPermissions, UserPermission.PERMISSION_PERSONALIZED_UI) ||
                isEnabled(userPermissions, UserPermission.PERMISSION_PRODUCT_IMPROVEMENT) ||
                isEnabled(userPermissions, UserPermission.PERMISSION_PERSONALIZED_ADVERTISING) ||
                isEnabled(userPermissions, UserPermission.PERMISSION_INFO_TO_BROADCASTERS);
    }

    /**
     * The map must be non-null. A missing value falls back to true for opt-in types and false for
     * all others.
     */
    public static boolean isEnabled(Map<UserPermission, Boolean> userPermissions, UserPermission permission) {
        Boolean value = userPermissions.get(permission);

        if (value == null) {
            //if cannot be determined from id-token claims
            return "typeOptIn".equals(permission.type);
        } else {
            return value;
        }

    }

    /**
     * Get user permission status for external usage
     *
     * NOTE:
     * For opt_in, true means the user allowed usage of a functionality.
     * For opt_out, true means the user DIS-allowed usage and therefore it must be reversed to get the intended permission status.
     * The value for external usage must align in sense with opt_in -- ie. true meaning that the functionality can be used.
     *
     * @param userPermissions user permissions
     * @param permission requested permission
     * @return permission status safe for external usage
     */
    public static boolean isEnabledForExternalUsage(Map<UserPermission, Boolean> userPermissions, UserPermission permission) {
        // Equal booleans give true: opt-in true stays true and opt-in false stays false, while for
        // any other type true becomes false and false, including the missing-value default,
        // becomes true.
        return "typeOptIn".equals(permission.type) == isEnabled(userPermissions, permission);
    }

    public static boolean isPermissionSet(String value) {
        // True only for "1", the value the TDS call sends for a granted permission.
        return PermissionHelper.isPermissionValid(value) && TextUtils.equals(value, "1");
    }

    public static boolean isPermissionValid(String value) {
        // Accepts only the two TDS flag strings "0" and "1".
        return ServiceTools.equalsAny(value, "0", "1");
    }

    /**
     * Returns false for a null permission or token, and for any constant not listed in the switch.
     */
    public static boolean isPermissionSet(UserPermission userPermission, IdToken idToken) {
        if (userPermission == null || idToken == null) return false;

        boolean isStatusSet = false;

        switch (userPermission) {
            case PERMISSION_INFO_SERVICE:
                isStatusSet = idToken.isPermissionInfoServiceStatusSet();
                break;
            case PERMISSION_PERSONALIZED_UI:
                isStatusSet = idToken.isPermissionPersonalizedUiStatusSet();
                break;
            case PERMISSION_PERSONALIZED_ADVERTISING:
                isStatusSet = idToken.isPermissionPersonalizedAdvertisingStatusSet();
                break;
            case PERMISSION_PRODUCT_IMPROVEMENT:
                isStatusSet = idToken.isPermissionProductImprovementStatusSet();
                break;
            case PERMISSION_INFO_TO_BROADCASTERS:
                isStatusSet = idToken.isPermissionInfoToBroadcastersStatusSet();
                break;
            case PERMISSION_INFO_TO_3RD_PARTY:
                isStatusSet = idToken.isPermissionInfoTo3rdPartyStatusSet();
                break;
        }
        return isStatusSet;
    }
}
