/*
 * Enumerates six user permissions. Each carries the config name of its history field, a short
 * field code and a type string that marks it opt-in or opt-out.
 */
package de.meldalio.entertaintv.services.model.huawei.settings;

public enum UserPermission {

    /**
     * Constructor arguments are, in order, the history config name, the field code and the type.
     */
    PERMISSION_PERSONALIZED_UI("permissionPersonalizedUIHistory", "p100", "typeOptOut"),
    PERMISSION_INFO_SERVICE("permissionInfoServiceHistory", "p169", "typeOptIn"),
    PERMISSION_PRODUCT_IMPROVEMENT("permissionProductImprovementHistory", "p170", "typeOptIn"),
    PERMISSION_PERSONALIZED_ADVERTISING("permissionPersAdvertisingHistory", "p171", "typeOptIn"),
    PERMISSION_INFO_TO_BROADCASTERS("permissionInfoToBroadcastersHistory", "p172", "typeOptOut"),
    PERMISSION_INFO_TO_3RD_PARTY("permissionInfoTo3rdPartyHistory", "p173", "typeOptIn");

    /**
     * Public final fields, so they can be read directly or through the getters below.
     */
    public final String pFieldConfigName;
    public final String pField;
    public final String type;

    UserPermission(String pFieldConfigName, String pField, String type) {
        this.pFieldConfigName = pFieldConfigName;
        this.pField = pField;
        this.type = type;
    }

    public String getPField() {
        return pField;
    }

    public String getPFieldConfigName() {
        return pFieldConfigName;
    }

    public String getType() {
        return type;
    }

    /**
     * Only the exact string typeOptIn gives true, so PERSONALIZED_UI and INFO_TO_BROADCASTERS,
     * which are typeOptOut, return false.
     */
    public boolean isOptIn() {
        return "typeOptIn".equals(type);
    }

    @Override
    public String toString() {
        return "UserPermission{" +
                "pFieldConfigName='" + pFieldConfigName + '\'' +
                ", pField='" + pField + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
