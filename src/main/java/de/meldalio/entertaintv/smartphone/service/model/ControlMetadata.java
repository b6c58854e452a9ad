/*
 * Holds the app's remote control settings, such as web links, texts, EPG and search tuning,
 * playback, DRM, cast and welcome-tour options, and turns raw field values into what callers use.
 * Fields are filled from outside the class, one of them through a JSON path annotation. Getters
 * then apply defaults, convert seconds, minutes or hours to milliseconds, check lists against
 * Build.MODEL or Build.VERSION.SDK_INT, and look values up by key or key prefix. A few getters
 * write a computed value back into their field on first call, so later calls return that cached
 * value. validate rejects an instance missing vital data, and isReinitializationNeeded compares a
 * newly loaded instance with this one.
 */
package de.meldalio.entertaintv.smartphone.service.model;

import app.core.ServiceLocator;

import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;

import logging.Logger;

import de.meldalio.entertaintv.services.ServiceConstants;
import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.EpgSyncParameters;
import de.meldalio.entertaintv.services.model.auth.LoginA1Params;
import de.meldalio.entertaintv.services.model.auth.TokenScopesToPrefetch;
import de.meldalio.entertaintv.services.util.Joiner;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.services.util.Utils;
import de.meldalio.entertaintv.smartphone.service.model.control.CastReceiverConfig;
import de.meldalio.entertaintv.smartphone.service.model.control.DownloadBannedConfig;
import de.meldalio.entertaintv.smartphone.service.model.control.FeatureRestriction;
import de.meldalio.entertaintv.smartphone.service.model.control.MaintenanceMode;
import de.meldalio.entertaintv.smartphone.service.model.control.NRealConfiguration;
import de.meldalio.entertaintv.smartphone.service.model.control.OptionalFeatures;
import de.meldalio.entertaintv.smartphone.service.model.control.PlaybackLoadControl;
import de.meldalio.entertaintv.smartphone.service.model.control.WelcomePageImage;
import de.meldalio.entertaintv.smartphone.service.model.control.WelcomeTourPage;
import de.meldalio.entertaintv.smartphone.service.model.control.license.LicensedComponents;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.Settings;
import de.meldalio.entertaintv.smartphone.utils.LocalNetworkConstants;
import de.meldalio.magentatv.secureprovider.permission.Permissions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import jsonpath.JsonPaths;

/**
 * Implements Serializable with a fixed serialVersionUID, so Java serialization keeps accepting
 * stored instances as long as field changes stay compatible.
 */
public class ControlMetadata implements Serializable
{
    /**
     * Keys looked up in externalWebLinks by the URL getters further down; the map must contain
     * them for those getters to return non-null.
     */
    private static final String AGB_URL                              = "agb_url";
    private static final String CUSTOMER_CENTER_URL_GROUP_F          = "customer_center_url_group_F";
    private static final String CUSTOMER_CENTER_URL_GROUP_UNDEFINED  = "customer_center_url_group_undefined";
    private static final String DANTENSCHUTZ_URL                     = "datenschutz_url";
    /**
     * Returned by getBingeWatchingButtonTimeout whenever the configured value is zero or negative.
     */
    private static final int    DEFAULT_BINGE_WATCHING_BUTTON_TIMEOUT = 6;
    /**
     * Written into heroCarouselAutoSwitchTimeInterval when the loaded value is null or negative.
     */
    private static final int    DEFAULT_HERO_CAROUSEL_SWITCH         = 7;
    private static final String EU_PORTABILITY_URL_GROUP_D1          = "eu_portability_url_group_D1";
    private static final String EU_PORTABILITY_URL_GROUP_F           = "eu_portability_url_group_F";
    private static final String FAQ_URL_GROUP_D1                     = "faq_url_group_D1";
    private static final String FAQ_URL_GROUP_UNDEFINED              = "faq_url_group_undefined";
    private static final String FTV_DEBUG_APP_KEY                    = "dt-ftv-debug";
    private static final String FTV_RELEASE_APP_KEY                  = "dt-ftv-release";
    private static final String GEOBLOCKED_URL                       = "geoblocked_url";
    private static final String IMPRESSUM_URL                        = "impressum_url";
    private static final String LOGIN_PREVENTED_UPGRADE_URL          = "login_prevented_upgrade_url";
    public static final int     LOW_QUALITY_DEFAULT                  = 440000;
    private static final String PURCHASE_INFO_URL                    = "purchase_info_link";
    private static final String REGISTRATION_URL                     = "registration_url";
    /**
     * Prefix joined with a customer group name, e.g. group "D1" gives the key
     * "reset_pin_url_group_D1".
     */
    private static final String RESET_PIN_URL_GROUP_                 = "reset_pin_url_group_";
    /**
     * Suffix for the fallback key, giving "reset_pin_url_group_undefined" when no group-specific
     * link exists.
     */
    private static final String UNDEFINED                            = "undefined";
    private static final long   serialVersionUID                     = -7639018598526630627L;

    /**
     * Must pass ServiceTools.isUrl in validate, otherwise the whole instance is rejected.
     */
    private String   realEdmHostBaseUrl                        = null;
    private Bitrates bitrates                                  = null;
    private Map<String, MenuIcon>    menuIcons                 = null;
    /**
     * Keyed by platform id; getDcpApiKey reads only the ServiceConstants.PLATFORM_ID entry.
     */
    private Map<String, String> dcpApiKey            = null;
    /**
     * Keyed by platform name; only the "Android" entry is read.
     */
    private Map<String, String> sam3Clientid;
    /**
     * Cache built from stbDeviceTypeList on the first getStbDeviceTypes call and kept afterwards.
     */
    private String[]    stbDeviceTypes = null;
    private List<String> stbDeviceTypeList;
    /**
     * Cast role keys, looked up with a "huawei_" or "vodas_" prefix
     */
    private Map<String, String> castRoles;
    private String dcpBaseUrl              = null;
    private String checkNewStbUrl          = null;
    /**
     * Required non-null by validate, because every URL getter calls get on it directly.
     */
    private Map<String, String> externalWebLinks;
    /**
     * Compared with Objects.equals in isReinitializationNeeded and required non-null by validate.
     */
    private Map<String, MtvError>     sqmErrors;
    /**
     * German texts; required by validate and compared in isReinitializationNeeded.
     */
    private Map<String, String>       textDe            = null;
    private Map<String, String>       textEn            = null;
    private Map<String, String>       contentDescriptionDe;
    private Map<String, String>       contentDescriptionEn;
    /**
     * The annotation maps this field from the nested path minimumAllowedVersion/Android instead of
     * a top-level key.
     */
    @JsonPaths.Path("minimumAllowedVersion/Android")
    private String                    minimumAllowedVersion = null;
    private MaintenanceMode           maintenanceMode;

    private Integer                              getDataVersionRateMins      = null;
    /**
     * Returned as stored, so zero stays zero here, unlike the EPG fields below whose getters swap
     * zero for a default.
     */
    private int                                  epgUpdateFetchInterval      = 0;
    private int                                  epgFetchChannelCount        = 0;
    // The default count is 2
    private int                                  epgMaxRetryCount            = 0;
    // The default coolDown is 3
    private int                                  epgRetryCooldown            = 0;
    /**
     * Seconds-free raw count; getEpgRequestTimeout returns 5 when this is zero.
     */
    private int                                  epgRequestTimeout           = 0;
    // The default time is Hours
    private int                                  epgPreFetchTime             = 0;
    // The default time is Hours
    private int                                  epgPostFetchTime            = 0;
    /**
     * Created once with the instance and handed out as the same object by its getter.
     */
    private final EpgSyncParameters epgSyncParameters      = new EpgSyncParameters();
    // The default value is 7
    private Integer                              heroCarouselAutoSwitchTimeInterval;
    private TokenScopesToPrefetch    tokenScopesToPrefetch;
    private int                                  searchHistoryMaxItems       = 0;
    private int                                  searchResultsDisplayDelay   = 0;
    private int                                  searchPageSize              = 0;
    private int                                  autoHidePlayerControlsTimeout             = 0;
    private int                                  autoHidePlayerControlsTimeoutWithScreenReader = 0;
    private double                               tokenPrefetchAndRetryPercentage           = 0.01;
    private double                               tokenPrefetchEndOfRetryPercentage         = 0.05;
    private double                               tokenPrefetchAndRetryRandomPercentage     = 0.01;

    /**
     * Created once with the instance; getLoginNetworkParams returns this same object, so changes
     * made by callers are shared.
     */
    private final LoginA1Params loginNetworkParams       = new LoginA1Params();
    private String                               castReceiverAppId           = null;
    private CastReceiverConfig                   castReceiverConfig;
    private List<String>                         legacyTerminalTypes         = null;
    private int                                  appReviewMinNumberOfAppStarts               = 0;
    private int                                  appReviewMinNumberOfDaysFromInstall         = 0;
    private List<String>                         playerSettingsSubtitleOptions               = null;
    private List<String>                         playerSettingsAudioOptions                  = null;
    private List<String>                         videoQualitySettingsLiveTv                  = null;
    private List<String>                         videoQualitySettingsVod                     = null;
    private List<String>                         downloadSettingsLiveTv                      = null;
    private List<String>                         downloadSettingsVod                         = null;
    /**
     * Returned as the array itself, not copied, unlike the list settings above.
     */
    private int[]                                recordingsSettingsPostPaddingTimes          = null;
    private int[]                                recordingsSettingsPrePaddingTimes           = null;
    /**
     * Held in seconds; getRemoteDcpCheckInterval converts it to milliseconds.
     */
    private int                                  remoteDcpCheckIntervalSeconds               = 0;
    private int                                  remoteIotBrokerCallIntervalSeconds          = 0;
    private int                                  remoteIotBrokerRetryCount                   = 0;
    /**
     * May be null after loading; getPlaybackLoadControl fills it with a default object on first
     * use.
     */
    private PlaybackLoadControl androidPlaybackLoadControl;
    /**
     * Held in seconds; the getter multiplies by 1000.
     */
    private int defaultFloatingMessageTime;
    private Permissions packagePermissions;
    private NRealConfiguration nRealConfiguration;
    private List<WelcomeTourPage> welcomeTourPages;
    private List<WelcomePageImage> welcomePageImage;
    private Integer onNowLaneRefreshTimeInterval;
    private LicensedComponents licensedComponents;
    private String defaultIptvChannelNamespace;
    private Map<String, String> defaultOttChannelNamespace;
    private int comfortModeDuration;
    private Integer sqmMaxCrashLogs;
    private OptionalFeatures optionalFeatures;
    private List<FeatureRestriction> featureRestrictions;
    /**
     * Compared with Build.VERSION.SDK_INT; at the default zero every API level counts as
     * supported.
     */
    private int minimumSupportedAndroidApiLevel;
    /**
     * When null, downloads count as available on every device.
     */
    private DownloadBannedConfig downloadNotAvailable;
    private List<WelcomePageImage> ngtvToFtvRedirectionPageIcon;
    private List<WelcomePageImage> ngtvToFtvRedirectionPageTopImage;
    private List<String> pipBlacklist;
    private String structuredGridBaseUrl;
    /**
     * Read only under the keys "genre" and "tv_package".
     */
    private Map<String, String> epgFilterParentCategories;
    private Map<String, List<String>> customerSubgroups;
    private List<LocalNetworkConstants.ChannelCode> vodOnlySubgroups;
    private int vodBookmarkPlayBehindSeconds;
    private int vodSaveBookmarkInterval;
    // default is: 6
    private int bingeWatchingButtonTimeout;
    /**
     * SDK levels kept as strings and parsed with AppUtils.parseInt during the check.
     */
    private List<String> blacklistAndroidSdkIntForOfflineDrm = null;
    private int defaultTarpitTime;
    private int stillWatchingLimitMinutes;
    private int stillWatchingAutoCloseSeconds;
    /**
     * Device model names matched case-insensitively against Build.MODEL.
     */
    private List<String> androidFrameRateOverride = null;
    private List<String> androidLiveForceWvL3 = null;
    /**
     * Maps an app key to that app's settings; only the "androidPackageId" entry of an app is read
     * here.
     */
    private Map<String, Map<String, String>> externalPartnerApps;
    private Map<String, Boolean> androidOverwriteSubtitleStyle;
    private int firstTimeUsageOverlayDelay;
    /**
     * Held in seconds; the getter converts to milliseconds.
     */
    private long accedoOneRefreshInterval;
    private int relatedCarouselMaxItems;
    /**
     * Content classes for which shouldApplyKidPatch returns true.
     */
    private List<String> kidPatchContentClassList;

    /**
     * Returns null when no pages are configured but an empty list when pages exist and none
     * qualify, so callers must handle both. A page qualifies only if it matches the user's group,
     * is not newer than version "3.15.0" and was not already shown under the previous app version.
     */
    public List<WelcomeTourPage> getUnwatchedWelcomeTutorialPages()
    {
        if (AppUtils.isEmptyCollection(welcomeTourPages))
        {
            return null;
        }

        List<WelcomeTourPage> result = new ArrayList<>();

        // A null user group matches only pages that list no customer groups.
        final String customerGroup = ServiceLocator.serviceRegistry.getUserGroup();
        final String prevAppVersion = Settings.getPreviousVersion();

        for (WelcomeTourPage tutorialPage : welcomeTourPages)
        {
            // Logs each page's version, previous version and groups to help explain why a page was
            // kept or skipped.
            Logger.debug("WelcomeTutorialPage", "Title: " + tutorialPage.getTitle() + "; since / previous version " + tutorialPage.getAvailableSinceVersion()
                    + " / " + prevAppVersion + "; customer groups:" + tutorialPage.getCustomerGroups());

            final String pageVersion = tutorialPage.getAvailableSinceVersion();

            boolean isForCurrentCustomerGroup = AppUtils.isEmptyCollection(tutorialPage.getCustomerGroups()) || (customerGroup != null && tutorialPage.getCustomerGroups().contains(customerGroup));
            // A page version above "3.15.0" is skipped, e.g. page "3.16" gives
            // compareVersions("3.15.0", "3.16") = -1 from 15 < 16; page "3.15" gives 0 and is
            // kept.
            boolean isCompatibleWithThisVersion = TextUtils.isEmpty(pageVersion) || !(compareVersions("3.15.0", pageVersion) < 0);
            // With no previous version recorded, every matching page counts as unseen. Otherwise
            // the page version must be newer than the previous version, e.g. page "3.15" after
            // previous "3.14.2" gives 15 > 14; a page without a version was seen then.
            boolean wasNotSeenYet = TextUtils.isEmpty(prevAppVersion) || !TextUtils.isEmpty(pageVersion) && compareVersions(pageVersion, prevAppVersion) > 0;

            if (isForCurrentCustomerGroup && isCompatibleWithThisVersion && wasNotSeenYet)
            {
                result.add(tutorialPage);
            }
        }

        return result;
    }

    /**
     * Seconds to milliseconds, e.g. 30 gives 30000; zero stays zero.
     */
    public long getRemoteDcpCheckInterval() { return TimeUnit.SECONDS.toMillis(remoteDcpCheckIntervalSeconds); }

    public long getRemoteIotBrokerCallInterval() { return TimeUnit.SECONDS.toMillis(remoteIotBrokerCallIntervalSeconds); }

    public int getRemoteIotBrokerRetryCount() { return remoteIotBrokerRetryCount; }

    public String getEdmHostBaseUrl() { return realEdmHostBaseUrl; }

    public Bitrates getBitrates() { return bitrates; }

    public MaintenanceMode getMaintenanceMode() { return maintenanceMode; }

    public Map<String, MenuIcon> getMenuIcons() { return menuIcons; }

    /**
     * Reads only the entry for ServiceConstants.PLATFORM_ID.
     */
    public String getDcpApiKey() {
        return dcpApiKey.get(ServiceConstants.PLATFORM_ID);
    }

    public String getDcpBaseUrl() { return dcpBaseUrl; }

    public String getCheckNewStbUrl() { return checkNewStbUrl; }

    /**
     * Looks up the group-specific key first and falls back to the undefined key, e.g. group "F"
     * with no "reset_pin_url_group_F" entry returns the "reset_pin_url_group_undefined" link. A
     * null group becomes the text "null" in the key through string concatenation.
     */
    public String getPinResetUrl(String group)
    {
        return getExternalWebLinks(RESET_PIN_URL_GROUP_ + group) != null ? getExternalWebLinks(RESET_PIN_URL_GROUP_ + group) : getExternalWebLinks(RESET_PIN_URL_GROUP_ + UNDEFINED);
    }

    public String getAgbUrl() { return getExternalWebLinks(AGB_URL); }

    public String getDatenschutzUrl() { return getExternalWebLinks(DANTENSCHUTZ_URL); }

    public String getImpressumUrl() { return getExternalWebLinks(IMPRESSUM_URL); }

    public String getGeoblockedUrl() { return getExternalWebLinks(GEOBLOCKED_URL); }

    public String getCustomerCenterUrlGroupF() { return getExternalWebLinks(CUSTOMER_CENTER_URL_GROUP_F); }

    public String getCustomerCenterUrlGroupUndefined() { return getExternalWebLinks(CUSTOMER_CENTER_URL_GROUP_UNDEFINED); }

    public String getFaqUrlGroupD1() { return getExternalWebLinks(FAQ_URL_GROUP_D1); }

    public String getFaqUrlGroupUndefined() { return getExternalWebLinks(FAQ_URL_GROUP_UNDEFINED); }

    public String getEuPortabilityUrlGroupF() { return getExternalWebLinks(EU_PORTABILITY_URL_GROUP_F); }

    public String getEuPortabilityUrlGroupD1() { return getExternalWebLinks(EU_PORTABILITY_URL_GROUP_D1); }

    public String getRegistrationUrl() { return getExternalWebLinks(REGISTRATION_URL); }

    public String getLoginPreventedUpgradeUrl() { return getExternalWebLinks(LOGIN_PREVENTED_UPGRADE_URL); }

    public String getPurchaseInfoUrl() { return getExternalWebLinks(PURCHASE_INFO_URL); }

    /**
     * Shared lookup for all link getters; returns null for an unknown key.
     */
    public String getExternalWebLinks(String urlKey) { return externalWebLinks.get(urlKey); }

    public Map<String, MtvError> getSqmErrors() { return sqmErrors; }

    /**
     * When no German texts are loaded, a new empty ArrayMap is returned on each call, so entries
     * put into it are not kept.
     */
    public Map<String, String> getTextDe() { return textDe == null ? new ArrayMap<>() : textDe; }

    /**
     * Falls back to the German texts, or to an empty map, when no English texts exist.
     */
    public Map<String, String> getTextEn() { return textEn == null ? getTextDe() : textEn; }

    // English texts are used only in debug builds on a non-German locale
    public Map<String, String> getTextMobile()
    {
        if (Utils.isDebugBuild() && !"de".equals(Locale.getDefault().getLanguage()))
        {
            return getTextEn();
        }
        return getTextDe();
    }

    /**
     * Same fallback as getTextDe, with a fresh HashMap per call when nothing is loaded.
     */
    public Map<String, String> getContentDescriptionDe() { return contentDescriptionDe == null ? new HashMap<>() : contentDescriptionDe; }

    public Map<String, String> getContentDescriptionEn() { return contentDescriptionEn == null ? getContentDescriptionDe() : contentDescriptionEn; }

    // English descriptions are used only in debug builds on a non-German locale
    public Map<String, String> getContentDescriptions()
    {
        if (Utils.isDebugBuild() && !"de".equals(Locale.getDefault().getLanguage()))
        {
            return getContentDescriptionEn();
        }
        return getContentDescriptionDe();
    }

    public int getDataVersionRateMins() { return getDataVersionRateMins; }

    /**
     * Only zero is replaced by the default 3; a negative value is returned as it is.
     */
    public int getEpgRetryCoolDown() { return epgRetryCooldown  == 0 ? 3 : epgRetryCooldown; }

    /**
     * Zero becomes 5; any other value is returned as stored.
     */
    public int getEpgRequestTimeout() { return epgRequestTimeout == 0 ? 5 : epgRequestTimeout; }

    /**
     * The default count is 2
     */
    public int getEpgMaxRetryCount() { return epgMaxRetryCount == 0 ? 2 : epgMaxRetryCount; }

    public int getEpgUpdateFetchInterval() { return epgUpdateFetchInterval; }

    /**
     * The default time is hours
     */
    public long getEpgPreFetchTime() { return TimeUnit.HOURS.toMillis(epgPreFetchTime  == 0 ? 1 : epgPreFetchTime); }

    /**
     * The default time is hours
     */
    public long getEpgPostFetchTime() { return TimeUnit.HOURS.toMillis(epgPostFetchTime == 0 ? 1 : epgPostFetchTime); }

    public EpgSyncParameters getEpgSyncParameters() { return epgSyncParameters; }

    /**
     * The default count is 20
     */
    public int getEpgFetchChannelCount() { return epgFetchChannelCount  == 0 ? 20 : epgFetchChannelCount; }

    /**
     * The default is null
     */
    public String getEpgGenreCategoryId() { return epgFilterParentCategories == null ? null : epgFilterParentCategories.get("genre"); }

    /**
     * The default is null
     */
    public String getEpgTvPackageCategoryId() { return epgFilterParentCategories == null ? null : epgFilterParentCategories.get("tv_package"); }

    /**
     * Return the hero carousel auto switch time interval,
     * if the value is null or negative,
     * set the value to DEFAULT_HERO_CAROUSEL_SWITCH
     */
    public int getHeroCarouselAutoSwitchTimeInterval() {
        if (heroCarouselAutoSwitchTimeInterval == null || heroCarouselAutoSwitchTimeInterval < 0) {
            heroCarouselAutoSwitchTimeInterval = DEFAULT_HERO_CAROUSEL_SWITCH;
        }
        return heroCarouselAutoSwitchTimeInterval;
    }

    /**
     * takes token scopes value from backend if available, otherwise defaults to
     * "ngtvepg", "ngtvvod" and "stream-mgr"
     */
    public TokenScopesToPrefetch getTokenScopesToPrefetch() {
        TokenScopesToPrefetch defaultValue = new TokenScopesToPrefetch();
        defaultValue.put("ngtvepg", true);
        defaultValue.put("ngtvvod", true);
        defaultValue.put("stream-mgr", true);

        return ServiceTools.isEmpty(tokenScopesToPrefetch) ? defaultValue : tokenScopesToPrefetch;
    }

    public int getSearchHistoryMaxItems() { return searchHistoryMaxItems; }

    public int getSearchResultsDisplayDelay() { return searchResultsDisplayDelay; }

    public int getSearchPageSize() { return searchPageSize; }

    public int getAutoHidePlayerControlsTimeout() { return autoHidePlayerControlsTimeout; }

    public int getAutoHidePlayerControlsTimeoutWithScreenReader() { return autoHidePlayerControlsTimeoutWithScreenReader; }

    public double getTokenPrefetchAndRetryPercentage() { return tokenPrefetchAndRetryPercentage; }

    public double getTokenPrefetchEndOfRetryPercentage() { return tokenPrefetchEndOfRetryPercentage; }

    public double getTokenPrefetchAndRetryRandomPercentage() { return tokenPrefetchAndRetryRandomPercentage; }

    public LoginA1Params getLoginNetworkParams() { return loginNetworkParams; }

    public String getCastReceiverAppId() { return castReceiverAppId; }

    public CastReceiverConfig getCastReceiverConfig() { return castReceiverConfig; }

    /**
     * Reads only the "Android" entry of the client id map.
     */
    public String getSam3ClientId() { return sam3Clientid.get("Android"); }

    /**
     * Maps each role through castRoles with a "vodas_" prefix, prefers the localized text for that
     * id, falls back to the id itself, drops roles that yield neither, then joins with ", " and
     * capitalizes each entry's first letter. A null list gives "".
     */
    public String getVodasCastRoles(List<String> roles)
    {
        if (roles == null)
        {
            return "";
        }

        List<String> vodasCastRoles = new ArrayList<>();
        for (String role : roles)
        {
            String roleId = getVodasCastRole(role);
            String roleTranslation = LocalizedText.getTextByKey(roleId);

            if (!TextUtils.isEmpty(roleTranslation))
            {
                vodasCastRoles.add(roleTranslation);
            }
            else if (!TextUtils.isEmpty(roleId))
            {
                vodasCastRoles.add(roleId);
            }
        }

        return Joiner.join(vodasCastRoles, ", ", AppUtils::capitalizeFirst);
    }

    /**
     * Looks up a single role with the "huawei_" prefix and returns its localized text; a null role
     * is passed on as "" to the text lookup.
     */
    public String getHuaweiCastRoles(String role)
    {
        if (role != null)
        {
            role = getHuaweiCastRole(role);
        }
        else
        {
            role="";
        }

        return LocalizedText.getTextByKey(role);
    }

    /**
     * Builds the array once: an empty or missing list gives the single entry "0", otherwise the
     * list's values in order. Later changes to stbDeviceTypeList are not reflected, and the cached
     * array itself is returned.
     */
    public String[] getStbDeviceTypes()
    {
        if (stbDeviceTypes == null)
        {
            if (AppUtils.isEmptyCollection(stbDeviceTypeList))
            {
                stbDeviceTypes = new String[1];
                stbDeviceTypes[0] = "0";
            }
            else
            {
                stbDeviceTypes = new String[stbDeviceTypeList.size()];
                stbDeviceTypeList.toArray(stbDeviceTypes);
            }

        }

        return stbDeviceTypes;
    }

    private String getHuaweiCastRole(String role) { return castRoles.get("huawei_" + role); }

    private String getVodasCastRole(String role)
    {
        return castRoles.get("vodas_" + role);
    }

    public List<String> getLegacyTerminalTypes() { return legacyTerminalTypes; }

    public int getAppReviewMinNumberOfAppStarts() { return appReviewMinNumberOfAppStarts; }

    public int getAppReviewMinNumberOfDaysFromInstall() { return appReviewMinNumberOfDaysFromInstall; }

    public List<String> getPlayerSettingsSubtitleOptions() { return newList(playerSettingsSubtitleOptions); }

    /**
     * Copies the list so callers can change the result without changing the stored settings; null
     * stays null.
     */
    private static List<String> newList(List<String> originalList)
    {
        return originalList == null ? null : new ArrayList<>(originalList);
    }

    public List<String> getPlayerSettingsAudioOptions() { return newList(playerSettingsAudioOptions); }

    public List<String> getVideoQualitySettingsLiveTv() { return newList(videoQualitySettingsLiveTv); }

    public List<String> getVideoQualitySettingsVod() { return newList(videoQualitySettingsVod); }

    public List<String> getDownloadSettingsLiveTv() { return newList(downloadSettingsLiveTv); }

    public List<String> getDownloadSettingsVod() { return newList(downloadSettingsVod); }

    public int[] getRecordingsSettingsPostPaddingTimes() { return recordingsSettingsPostPaddingTimes; }

    public int[] getRecordingsSettingsPrePaddingTimes() { return recordingsSettingsPrePaddingTimes; }

    public Permissions getPackagePermissions() { return packagePermissions; }

    /**
     * Seconds to milliseconds, e.g. 5 gives 5000.
     */
    public long getDefaultFloatingMessageTime() { return defaultFloatingMessageTime * 1000L; }

    /**
     * Creates a default PlaybackLoadControl on first call and keeps it, so later calls return the
     * same object.
     */
    public PlaybackLoadControl getPlaybackLoadControl()
    {
        if (androidPlaybackLoadControl == null)
        {
            androidPlaybackLoadControl = new PlaybackLoadControl();
        }

        return androidPlaybackLoadControl;
    }

    public NRealConfiguration getNRealConfiguration() { return nRealConfiguration; }

    public List<WelcomePageImage> getWelcomePageImages() { return welcomePageImage; }

    /**
     * Seconds to milliseconds by multiplying with 1000L.
     */
    public long getOnNowLaneRefreshTimeInterval() { return onNowLaneRefreshTimeInterval * 1000L; }

    public LicensedComponents getLicensedComponents()
    {
        return licensedComponents;
    }

    public String getDefaultIptvChannelNamespace() { return defaultIptvChannelNamespace; }

    /**
     * Returns the value whose key equals type, or null when the map is empty, missing or has no
     * such key; a null type matches nothing.
     */
    public String getDefaultOttChannelNamespace(String type)
    {
        if (AppUtils.isEmptyMap(defaultOttChannelNamespace))
        {
            return null;
        }

        for (Map.Entry<String, String> entry : defaultOttChannelNamespace.entrySet())
        {
            final String key = entry.getKey();
            final String value = entry.getValue();

            if (key.equals(type)) { return value; }
        }

        return null;
    }

    public int getComfortModeDuration()
    {
        return comfortModeDuration;
    }

    /**
     * Returns the stored count after unboxing the Integer field.
     */
    public int getSqmMaxCrashLogs()
    {
        return sqmMaxCrashLogs;
    }

    /**
     * With no optional feature block loaded, this feature counts as enabled.
     */
    public boolean isYouboraEnabled()
    {
        return optionalFeatures == null || optionalFeatures.isYouboraEnabled();
    }

    public boolean isMoEngageEnabled()
    {
        return optionalFeatures == null || optionalFeatures.isMoEngageEnabled();
    }

    public boolean isAudioVideoQualityDisplayOverride()
    {
        return optionalFeatures == null || optionalFeatures.isAudioVideoQualityDisplayOverride();
    }

    /**
     * False when the list is empty or missing, otherwise true only for a listed content class.
     */
    public boolean shouldApplyKidPatch(String contentClass)
    {
        return !ServiceTools.isEmpty(kidPatchContentClassList) && kidPatchContentClassList.contains(contentClass);
    }

    public List<FeatureRestriction> getFeatureRestrictions()
    {
        return featureRestrictions;
    }

    /**
     * True when the device SDK level is at least the configured minimum.
     */
    public boolean isApiLevelSupported()
    {
        return Build.VERSION.SDK_INT >= minimumSupportedAndroidApiLevel;
    }

    /**
     * Requires a non-empty minimum, a non-debug build and the fixed version "3.15.0" below that
     * minimum, e.g. minimum "3.16.0" gives true, "3.15" gives 0 and so false.
     */
    public boolean isForceUpdateNeeded()
    {
        return !TextUtils.isEmpty(minimumAllowedVersion) && !Utils.isDebugBuild() && (compareVersions("3.15.0", minimumAllowedVersion) < 0);
    }

    /**
     * @noinspection rawtypes
     */
    public static int compareVersions(String current, String minimum)
    {
        String[] minimumParts = minimum.split("\\.");
        String[] currentParts = current.split("\\.");

        for (int i = 0; i < minimumParts.length; i++)
        {
            if (i < currentParts.length)
            {
                Comparable minimumPart = minimumParts[i];
                Comparable currentPart = currentParts[i];
                int result = compareVersionParts((String) currentPart, (String) minimumPart);
                if(result > 0)
                {
                    return result;
                }
                else if(result < 0)
                {
                    return result;
                }
            }
        }

        return 0;
    }

    /**
     * A part that is not a plain integer is logged and counted as 0, e.g. ("15b", "15") compares 0
     * with 15 and gives -1. Integer.compare returns -1, 0 or 1.
     */
    static int compareVersionParts(String current, String minimum)
    {
        int currentInt = 0;
        int minimumInt = 0;
        try
        {
            minimumInt = Integer.parseInt(minimum);
        }
        catch (NumberFormatException e)
        {
            Logger.logException(e);
        }

        try
        {
            currentInt = Integer.parseInt(current);
        }
        catch (NumberFormatException e)
        {
            Logger.logException(e);
        }

        return Integer.compare(currentInt, minimumInt);

    }

    /**
     * With a config present, downloads are unavailable when it reports a match for this device
     * model and SDK level.
     */
    public boolean isDownloadAvailable()
    {
        if (downloadNotAvailable != null)
        {
            return !downloadNotAvailable.contains(Build.MODEL, String.valueOf(Build.VERSION.SDK_INT));
        }
        return true;
    }

    public List<WelcomePageImage> getNgtvToFtvRedirectionPageIcon() { return ngtvToFtvRedirectionPageIcon; }

    public List<WelcomePageImage> getNgtvToFtvRedirectionPageTopImage() { return ngtvToFtvRedirectionPageTopImage; }

    public String getFtvPackageId() { return getExternalPartnerPackageId(FTV_RELEASE_APP_KEY); }

    /**
     * Returns null when the map is missing, the app key is absent, its settings are null or they
     * lack "androidPackageId".
     */
    public String getExternalPartnerPackageId(String appKey)
    {
        if (externalPartnerApps != null && externalPartnerApps.containsKey(appKey))
        {
            final Map<String, String> externalAppConfig = externalPartnerApps.get(appKey);

            if (externalAppConfig != null && externalAppConfig.containsKey("androidPackageId"))
            {
                return externalAppConfig.get("androidPackageId");
            }
        }

        return null;
    }

    public List<String> getPipBlacklist()
    {
        return pipBlacklist;
    }

    /**
     * Replaces every "{flexId}" in the base URL with the given value; a missing base URL gives "".
     */
    public String getStructuredGridUrl(String url)
    {
        return structuredGridBaseUrl ==
                null ? "" :
                structuredGridBaseUrl.replace("{flexId}", url);
    }

    public Map<String, List<String>> getCustomerSubgroups()
    {
        return customerSubgroups;
    }

    public List<LocalNetworkConstants.ChannelCode> getVodOnlySubgroups()
    {
        return vodOnlySubgroups;
    }

    public int getVodBookmarkPlayBehindSeconds()
    {
        return vodBookmarkPlayBehindSeconds;
    }

    public int getVodSaveBookmarkInterval() { return vodSaveBookmarkInterval; }

    /**
     * Zero or negative values fall back to 6.
     */
    public int getBingeWatchingButtonTimeout()
    {
        if (bingeWatchingButtonTimeout <= 0)
        {
            return DEFAULT_BINGE_WATCHING_BUTTON_TIMEOUT;
        }

        return bingeWatchingButtonTimeout;
    }

    /**
     * True when Build.MODEL equals any listed model, ignoring case.
     */
    public boolean forceLivePlaybackDrmWvL3()
    {
        if (!ServiceTools.isEmpty(androidLiveForceWvL3))
        {
            for (String model : androidLiveForceWvL3)
            {
                if (Build.MODEL.equalsIgnoreCase(model))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Joins models with ";\n", e.g. ["A", "B"] gives "A;\nB"; a missing list gives "".
     */
    public String getAndroidLiveForceWvL3List()
    {
        return androidLiveForceWvL3 == null ? "" : String.join(";\n", androidLiveForceWvL3);
    }

    /**
     * True when any listed entry, parsed with AppUtils.parseInt, equals the device SDK level.
     */
    public boolean isDeviceOfflineDrmBlacklisted()
    {
        if (!ServiceTools.isEmpty(blacklistAndroidSdkIntForOfflineDrm))
        {
            for (String androidSdk : blacklistAndroidSdkIntForOfflineDrm)
            {
                if (Build.VERSION.SDK_INT == AppUtils.parseInt(androidSdk))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean shouldHideUHDResolution()
    {
        // With no optional feature block loaded, UHD resolution is hidden.
        return optionalFeatures == null || optionalFeatures.shouldHideUHDResolution();
    }

    /**
     * @return true if this device model is listed for frame rate override.
     */
    public boolean applyFrameRateOverride()
    {
        if (!ServiceTools.isEmpty(androidFrameRateOverride))
        {
            for (String model : androidFrameRateOverride)
            {
                if (Build.MODEL.equalsIgnoreCase(model))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Seconds to milliseconds by multiplying with 1000L.
     */
    public long getDefaultTarpitTime()
    {
        return defaultTarpitTime * 1000L;
    }

    public boolean isReinitializationNeeded(ControlMetadata other)
    {
        // The maintenance, force update, OS and text checks use the other instance's values, and
        // the OS check reads the other instance's minimum API level. Any single condition is enough to
        // require reinitialization.
        if (maintenanceMode(other)
                || forceUpdateNeeded(other)
                || other.notSupportedOsVersion()
                || sqmErrorsAreNotEqual(other)
                || dcpBaseUrlNotEqual(other)
                || textDeNotEqual(other)
        )
        {
            return true;
        }

        return false;
    }

    /**
     * A new instance without maintenance data does not trigger; otherwise any difference per
     * MaintenanceMode.equals from this instance's value does.
     */
    private boolean maintenanceMode(ControlMetadata other)
    {
        if (other.maintenanceMode == null)
        {
            return false;
        }

        return !other.maintenanceMode.equals(maintenanceMode);
    }

    /**
     * Uses the new instance's minimum version, so this instance's own value plays no part.
     */
    private boolean forceUpdateNeeded(ControlMetadata other)
    {
        return other.isForceUpdateNeeded();
    }

    /**
     * Reads the minimum API level of the instance it is called on.
     */
    private boolean notSupportedOsVersion()
    {
        return !isApiLevelSupported();
    }

    /**
     * Objects.equals treats two null maps as equal, so only a real difference triggers.
     */
    private boolean sqmErrorsAreNotEqual(ControlMetadata other)
    {
        return !Objects.equals(sqmErrors, other.sqmErrors);
    }

    private boolean dcpBaseUrlNotEqual(ControlMetadata other)
    {
        return !Objects.equals(dcpBaseUrl, other.dcpBaseUrl);
    }

    private boolean textDeNotEqual(ControlMetadata other)
    {
        return !Objects.equals(textDe, other.textDe);
    }

    /**
     * Unlike the other feature flags, this one is false when no optional feature block is loaded.
     */
    public boolean takeNpvrRetentionTimeFromChannel()
    {
        return optionalFeatures != null && optionalFeatures.npvrRetentionTimeFromChannel();
    }

    /**
     *
     * @return first time usage overlay delay in milliseconds.
     */
    public int getFirstTimeUsageOverlayDelay()
    {
        // Seconds to milliseconds, cast to int, e.g. 3 gives 3000.
        return (int) TimeUnit.SECONDS.toMillis(firstTimeUsageOverlayDelay);
    }

    public long getStillWatchingLimitMillis()
    {
        // Zero or negative falls back to 200 minutes, i.e. 12000000 ms.
        return TimeUnit.MINUTES.toMillis(stillWatchingLimitMinutes > 0 ? stillWatchingLimitMinutes : 200L);
    }

    public long getStillWatchingAutoCloseMillis()
    {
        return TimeUnit.SECONDS.toMillis(stillWatchingAutoCloseSeconds);
    }

    public long getLivePlaybackTargetOffsetMs()
    {
        // Reads the field directly instead of calling getPlaybackLoadControl, so it returns 0 when
        // no load control or live configuration was loaded.
        return (androidPlaybackLoadControl != null && androidPlaybackLoadControl.getLiveConfiguration() != null) ? androidPlaybackLoadControl.getLiveConfiguration().getTargetOffsetMs() : 0;
    }

    /**
     * @return refresh interval in milliseconds
     */
    public long getAccedoOneRefreshInterval()
    {
        // Seconds to milliseconds, e.g. 600 gives 600000.
        return TimeUnit.SECONDS.toMillis(accedoOneRefreshInterval);
    }

    public int getRelatedCarouselMaxItems() {
        return relatedCarouselMaxItems;
    }

    public Map<String, Boolean> getOverwriteSubtitleStyle()
    {
        return androidOverwriteSubtitleStyle;
    }

    /**
     * Throws ServiceException with INVALID_RESPONSE when the EDM host URL fails ServiceTools.isUrl
     * or textDe, sqmErrors or externalWebLinks is null; getters such as getExternalWebLinks call
     * those fields directly, so this should run before they do.
     */
    public void validate() throws ServiceException
    {
        if (!ServiceTools.isUrl(realEdmHostBaseUrl) || textDe == null || sqmErrors == null || externalWebLinks == null)
        {
            throw new ServiceException(ServiceException.StatusCode.INVALID_RESPONSE, "ControlMetadata missing vital information");
        }
    }

}
