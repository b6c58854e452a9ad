/*
 * Models the claims of a decoded identity token as Gson fills them: annotated fields take the
 * listed claim keys, and the rest (exp, iat, nonce) take their own field names. Flag-like claims
 * arrive as strings and are read through PermissionHelper, while the permission setters and update
 * write them back as "1" or "0". Two encodings meet here: opt-in fields store "1" for enabled,
 * opt-out fields store "0" for enabled, and the matching StatusSet checks negate accordingly.
 * isFtvUser combines several of these flags, and update maps UserPermission keys onto the setters.
 */
package de.meldalio.entertaintv.services.model.sam3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import de.meldalio.entertaintv.services.model.huawei.settings.UserPermission;
import de.meldalio.entertaintv.services.util.PermissionHelper;

import java.io.Serializable;
import java.util.Map;

public class IdToken implements Serializable {

    private static final long serialVersionUID = 4975208460621464777L;

    @SerializedName("auth_time")
    @Nullable
    private Long authTime;

    @Nullable
    private Long exp;

    @SerializedName("urn:telekom.com:f600")
    @Nullable
    private String ftvAllowed;

    @SerializedName("urn:telekom.com:f601")
    @Nullable
    private String ftvForcedMigration;

    @SerializedName("urn:telekom.com:f197")
    @Nullable
    private String futUser;

    @Nullable
    private Long iat;

    @SerializedName("urn:telekom.com:f165")
    @Nullable
    private String isBasicTariff;

    @SerializedName("urn:telekom.com:f604")
    @Nullable
    private String migratedToFtv;

    @Nullable
    private String nonce;

    @SerializedName("urn:telekom.com:p169")
    @Nullable
    private String permissionInfoServiceStatus;

    @SerializedName("urn:telekom.com:p173")
    @Nullable
    private String permissionInfoTo3rdPartyStatus;

    @SerializedName("urn:telekom.com:p172")
    @Nullable
    private String permissionInfoToBroadcastersStatus;

    @SerializedName("urn:telekom.com:p171")
    @Nullable
    private String permissionPersonalizedAdvertisingStatus;

    @SerializedName("urn:telekom.com:p100")
    @Nullable
    private String permissionPersonalizedUiStatus;

    @SerializedName("urn:telekom.com:p170")
    @Nullable
    private String permissionProductImprovementStatus;

    /**
     * Opt-in encoding: enabled true gives "1" and false gives "0". It is used for the
     * info-service, third-party, advertising and product-improvement statuses.
     */
    private String getOptInValue(boolean enabled) {
        return enabled ? "1" : "0";
    }

    /**
     * Opt-out encoding, the inverse of getOptInValue: enabled true gives "0" and false gives "1".
     * It is used only for the broadcasters and personalized-UI statuses.
     */
    private String getOptOutValue(boolean enabled) {
        return enabled ? "0" : "1";
    }

    @Nullable
    public Long getAuthTime() {
        return authTime;
    }

    @Nullable
    public Long getExp() {
        return exp;
    }

    @Nullable
    public Long getIat() {
        return iat;
    }

    @Nullable
    public String getNonce() {
        return nonce;
    }

    @Nullable
    public String getPermissionInfoServiceStatus() {
        return permissionInfoServiceStatus;
    }

    @Nullable
    public String getPermissionInfoTo3rdPartyStatus() {
        return permissionInfoTo3rdPartyStatus;
    }

    @Nullable
    public String getPermissionInfoToBroadcastersStatus() {
        return permissionInfoToBroadcastersStatus;
    }

    @Nullable
    public String getPermissionPersonalizedAdvertisingStatus() {
        return permissionPersonalizedAdvertisingStatus;
    }

    @Nullable
    public String getPermissionPersonalizedUiStatus() {
        return permissionPersonalizedUiStatus;
    }

    @Nullable
    public String getPermissionProductImprovementStatus() {
        return permissionProductImprovementStatus;
    }

    public boolean hasMigratedToFtv() {
        return PermissionHelper.isPermissionSet(migratedToFtv);
    }

    public boolean isBasicTariff() {
        return PermissionHelper.isPermissionSet(isBasicTariff);
    }

    public boolean isFtvAllowed() {
        return PermissionHelper.isPermissionSet(ftvAllowed);
    }

    public boolean isFtvForcedMigration() {
        return PermissionHelper.isPermissionSet(ftvForcedMigration);
    }

    /**
     * The fut flag wins over all three FTV flags. With futUser and ftvAllowed both set, this
     * returns false; without futUser, any one of the three FTV flags is enough.
     */
    public boolean isFtvUser() {
        return !isFutUser() && (isFtvAllowed() || isFtvForcedMigration() || hasMigratedToFtv());
    }

    public boolean isFutUser() {
        return PermissionHelper.isPermissionSet(futUser);
    }

    /**
     * Checks only the product-improvement, advertising and third-party statuses. If any of them
     * fails isPermissionValid the result is true; the info-service, broadcasters and
     * personalized-UI statuses never affect it.
     */
    public boolean isOptInRequired() {
        return !PermissionHelper.isPermissionValid(permissionProductImprovementStatus) ||
                !PermissionHelper.isPermissionValid(permissionPersonalizedAdvertisingStatus) ||
                !PermissionHelper.isPermissionValid(permissionInfoTo3rdPartyStatus);
    }

    public boolean isPermissionInfoServiceStatusSet() {
        return PermissionHelper.isPermissionSet(permissionInfoServiceStatus);
    }

    public boolean isPermissionInfoTo3rdPartyStatusSet() {
        return PermissionHelper.isPermissionSet(permissionInfoTo3rdPartyStatus);
    }

    /**
     * Returns the negation of isPermissionSet, matching the opt-out encoding its setter writes
     * (enabled true stores "0").
     */
    public boolean isPermissionInfoToBroadcastersStatusSet() {
        return !PermissionHelper.isPermissionSet(permissionInfoToBroadcastersStatus);
    }

    public boolean isPermissionPersonalizedAdvertisingStatusSet() {
        return PermissionHelper.isPermissionSet(permissionPersonalizedAdvertisingStatus);
    }

    /**
     * Negated like the broadcasters check, matching the opt-out value written by
     * setPermissionPersonalizedUiEnabled.
     */
    public boolean isPermissionPersonalizedUiStatusSet() {
        return !PermissionHelper.isPermissionSet(permissionPersonalizedUiStatus);
    }

    public boolean isPermissionProductImprovementStatusSet() {
        return PermissionHelper.isPermissionSet(permissionProductImprovementStatus);
    }

    /**
     * The setters overwrite the raw claim string in place, so a later isOptInRequired or StatusSet
     * call reads the new value. Nothing else records that the object was changed.
     */
    public void setPermissionInfoServiceEnabled(boolean enabled) {
        permissionInfoServiceStatus = getOptInValue(enabled);
    }

    public void setPermissionInfoTo3rdPartyEnabled(boolean enabled) {
        permissionInfoTo3rdPartyStatus = getOptInValue(enabled);
    }

    public void setPermissionInfoToBroadcastersEnabled(boolean enabled) {
        permissionInfoToBroadcastersStatus = getOptOutValue(enabled);
    }

    public void setPermissionPersonalizedAdvertisingEnabled(boolean enabled) {
        permissionPersonalizedAdvertisingStatus = getOptInValue(enabled);
    }

    public void setPermissionPersonalizedUiEnabled(boolean enabled) {
        permissionPersonalizedUiStatus = getOptOutValue(enabled);
    }

    public void setPermissionProductImprovementEnabled(boolean enabled) {
        permissionProductImprovementStatus = getOptInValue(enabled);
    }

    /**
     * Applies each map entry through the matching setter in the map's iteration order, and ignores
     * keys without a case. A null value throws NullPointerException when unboxed to boolean, and a
     * null key throws when switched on; in both cases the entries processed before it stay
     * applied.
     */
    public void update(@NonNull Map<UserPermission, Boolean> updatedPermissions) {

        for (Map.Entry<UserPermission, Boolean> permission : updatedPermissions.entrySet()) {
            switch (permission.getKey()) {
                case PERMISSION_INFO_SERVICE:
                    setPermissionInfoServiceEnabled(permission.getValue());
                    break;
                case PERMISSION_INFO_TO_3RD_PARTY:
                    setPermissionInfoTo3rdPartyEnabled(permission.getValue());
                    break;
                case PERMISSION_INFO_TO_BROADCASTERS:
                    setPermissionInfoToBroadcastersEnabled(permission.getValue());
                    break;
                case PERMISSION_PERSONALIZED_ADVERTISING:
                    setPermissionPersonalizedAdvertisingEnabled(permission.getValue());
                    break;
                case PERMISSION_PERSONALIZED_UI:
                    setPermissionPersonalizedUiEnabled(permission.getValue());
                    break;
                case PERMISSION_PRODUCT_IMPROVEMENT:
                    setPermissionProductImprovementEnabled(permission.getValue());
                    break;
            }
        }
    }
}
