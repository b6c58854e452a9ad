/*
 * Lists the data-privacy settings. Each constant pairs three string resource ids, for title, short
 * description and long description, with the UserPermission it stands for.
 */
package de.meldalio.entertaintv.smartphone.model;

import de.meldalio.entertaintv.services.model.huawei.settings.UserPermission;

import app.resources.StringResources;

/**
 * The five constants map to five different UserPermission values. values() and ordinal() follow
 * the declaration order.
 */
public enum DataPrivacyOption {
    PRODUCT_IMPROVEMENT(
            StringResources.settings_data_privacy_product_improvement_title,
            StringResources.settings_data_privacy_product_improvement_short_description,
            StringResources.settings_data_privacy_product_improvement_long_description,
            UserPermission.PERMISSION_PRODUCT_IMPROVEMENT),
    PERSONAL_ADVERTISING(
            StringResources.settings_data_privacy_personal_advertising_title,
            StringResources.settings_data_privacy_personal_advertising_short_description,
            StringResources.settings_data_privacy_personal_advertising_long_description,
            UserPermission.PERMISSION_PERSONALIZED_ADVERTISING),
    PERSONAL_RECOMMENDATION(
            StringResources.settings_data_privacy_personal_recommendation_title,
            StringResources.settings_data_privacy_personal_recommendation_short_description,
            StringResources.settings_data_privacy_personal_recommendation_long_description,
            UserPermission.PERMISSION_PERSONALIZED_UI),
    REPORTING_FOR_BROADCASTERS (
            StringResources.settings_data_privacy_reporting_for_broadcasters_title,
            StringResources.settings_data_privacy_reporting_for_broadcasters_short_description,
            StringResources.settings_data_privacy_reporting_for_broadcasters_long_description,
            UserPermission.PERMISSION_INFO_TO_BROADCASTERS),
    HANDOVER_FOR_THIRD_PARTY (
            StringResources.settings_data_privacy_handover_for_third_party_title,
            StringResources.settings_data_privacy_handover_for_third_party_short_description,
            StringResources.settings_data_privacy_handover_for_third_party_long_description,
            UserPermission.PERMISSION_INFO_TO_3RD_PARTY);

    /**
     * These are Android resource ids from StringResources, not text; they have to be resolved
     * through a Context or Resources.
     */
    public final int titleResId;
    public final int shortDescriptionResId;
    public final int longDescriptionResId;
    /**
     * The permission linked to this option; no two constants share one.
     */
    public final UserPermission userPermission;

    /**
     * Stores its arguments unchanged; enum constructors run only once per constant, when the enum
     * class is initialized.
     */
    DataPrivacyOption(int titleResId, int shortDescriptionResId, int longDescriptionResId, UserPermission userPermission) {
        this.titleResId = titleResId;
        this.shortDescriptionResId = shortDescriptionResId;
        this.longDescriptionResId = longDescriptionResId;
        this.userPermission = userPermission;
    }
}
