/*
 * Reads and writes a subscriber's settings on the EPG's HTTPS JSON endpoints: user setting values,
 * TDS parameters, the subscriber's data-privacy opt, a device's parental-control config and the
 * DCAM device list. Each blocking method first waits for silent login through the auth service,
 * then builds its URL from the EPG HTTPS base plus one of the path constants. It sends the request
 * through the shared REST client with an EpgResponseChecker and parses JSON replies with
 * VsonParser. The Cancellable overloads run the blocking methods inside a CallbackTask. The only
 * shared state is subscriberId, which querySubscriber fills and subscriberMgmt sends, so
 * querySubscriber has to run before the subscriberMgmt calls send a real id.
 */
package de.meldalio.entertaintv.services.implementation;

import android.text.TextUtils;

import app.core3.Callback;
import app.url.UrlBuilder;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import logging.Logger;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.AuthService;
import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.definition.UserSettingsService;
import de.meldalio.entertaintv.services.model.KeyValueMap;
import de.meldalio.entertaintv.services.model.huawei.HuaweiBaseResponse;
import de.meldalio.entertaintv.services.model.huawei.settings.HuaweiDataPrivacy;
import de.meldalio.entertaintv.services.model.huawei.settings.HuaweiDcamDevices;
import de.meldalio.entertaintv.services.model.huawei.settings.HuaweiUserSettingConfig;
import de.meldalio.entertaintv.services.model.huawei.settings.HuaweiUserSettingValueResponse;
import de.meldalio.entertaintv.services.model.huawei.settings.UserPermission;
import de.meldalio.entertaintv.services.model.sam3.IdToken;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasHttpAction;
import de.meldalio.entertaintv.services.parser.VsonParser;
import de.meldalio.entertaintv.services.responsecheckers.EpgResponseChecker;
import de.meldalio.entertaintv.services.util.Utils;
import de.meldalio.entertaintv.services.utils.AppSettings;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.threading.CallbackTask;

import lombok.SneakyThrows;

import rest.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Huawei json settings service.
 */
public class HuaweiSettingsServiceImpl implements UserSettingsService, UserSettingsService.UserSettingsServiceAsync {
    /**
     * Log tag used only by the debug output in querySubscriber().
     */
    private static final String TAG = HuaweiSettingsServiceImpl.class.getSimpleName();

    // Constants
    private static final String PATH_QUERY_USER_SETTINGS = "/EPG/JSON/QueryUserSetting";
    /**
     * Each path is appended directly to the EPG HTTPS base URL, so it keeps its leading slash.
     */
    private static final String PATH_GET_USER_SETTINGS = "/EPG/JSON/GetUserSettingValue";
    private static final String PATH_SET_USER_SETTINGS = "/EPG/JSON/SetUserSettingValue";
    private static final String PATH_TDS_GET = "/EPG/JSON/TDSGet";
    private static final String PATH_TDS_SET = "/EPG/JSON/TDSSet";
    private static final String PATH_QUERY_SUBSCRIBER = "/EPG/JSON/QuerySubscriber";
    private static final String PATH_SUBSCRIBER_MGMT = "/EPG/JSON/SubscriberMgmt";
    /**
     * Unlike the other paths, this one is not under /EPG/JSON, and it is called through the Vodas
     * client with a device token rather than through the auth-based client.
     */
    private static final String PATH_DCAM_DEVICES = "/EPG/cups/default/csc/v1/devices";
    private static final String PATH_UPDATE_DEVICE_INFO = "/EPG/JSON/UpdateDeviceInfo";

    // Dependencies
    private AuthService authManager;
    /**
     * Stays empty until querySubscriber caches the server's id, and clearCache() empties it again.
     * subscriberMgmt sends whatever value it holds at that moment.
     */
    private String subscriberId = "";
    private EntertainTvServices service;

    /**
     * The auth service is fetched once here and reused for every login wait, base URL lookup and
     * response checker.
     */
    HuaweiSettingsServiceImpl(EntertainTvServices huaweiService) {
        service = huaweiService;
        authManager = huaweiService.auth();
    }

    /**
     * The blocking and Cancellable interfaces are both implemented by this instance, so callers of
     * either one share the same cached subscriberId.
     */
    @Override
    public UserSettingsService.UserSettingsServiceAsync async() {
        return this;
    }

    @Override
    public void clearCache() {
        // Resets only the cached subscriber id; the opt value already written to AppSettings is
        // left as it is.
        subscriberId = "";
    }

    /**
     * Returns true once querySubscriber has cached a non-empty id. TextUtils.isEmpty treats both
     * null and "" as empty, so a null id from the server also leaves this false.
     */
    public boolean isInitialised() {
        if (!TextUtils.isEmpty(getSubscriberId())) {
            return true;
        }
        return false;
    }

    public String getSubscriberId() {
        return subscriberId;
    }

    @SneakyThrows
    public void resetDcamDevices(String deviceToken, VodasHttpAction vodasHttpAction) {
        HttpRequest.HttpMethod method;
        try {
            method = HttpRequest.HttpMethod.valueOf(vodasHttpAction.getMethod().toUpperCase());
        } catch (Exception e) {
            throw new ServiceException(ServiceException.StatusCode.INVALID_PARAMETERS);
        }

        // Calls the action's href exactly as given, with no silent-login wait and no body. The
        // reply is not parsed, so only the response checker can turn it into an error.
        Utils
                .getVodasRestClient(vodasHttpAction.getHref(), deviceToken, service)
                .method(method)
                .header("Content-Type", "application/json")
                .responseChecker(new EpgResponseChecker(this, authManager))
                .execute();
    }

    public String updateSubscriberEx(String user, String password, String deviceToken) {
        return null;
    }

    /**
     * Waits for silent login, then sends a GET to the DCAM device list with fixed query
     * parameters. resolution and cid are sent empty, and the request is authorised with the
     * caller's device token.
     */
    @SneakyThrows
    public HuaweiDcamDevices getDcamDevices(String deviceToken) {
        authManager.checkAndWaitForSilentLogin();
        String url = new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_DCAM_DEVICES)
                .addQueryParam("theme", "hdr")
                .addQueryParam("resolution", "")
                .addQueryParam("cid", "")
                .addQueryParam("redirect", "false")
                .addQueryParam("hideAdult", "true")
                .toString();

        return Utils
                .getVodasRestClient(url, deviceToken, service)
                .method(HttpRequest.HttpMethod.GET)
                .header("Content-Type", "application/json")
                .responseChecker(new EpgResponseChecker(this, authManager))
                .parse(new VsonParser<HuaweiDcamDevices>() {});
    }

    public HuaweiBaseResponse setCustomChanNo(String user, String password, KeyValueMap map) {
        return null;
    }

    /**
     * Sends a POST with an empty body. The reply is not parsed, so the caller only learns whether
     * the response checker accepted it.
     */
    public void getTds() {
        authManager.checkAndWaitForSilentLogin();
        String url = new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_TDS_GET)
                .toString();

        Utils
                .getRestClient(url, authManager)
                .method(HttpRequest.HttpMethod.POST)
                .body("")
                .header("Content-Type", "application/json")
                .responseChecker(new EpgResponseChecker(this, authManager))
                .execute();
    }

    /**
     * Each map entry becomes one {"key","value"} object in a "parameters" array; for example
     * {"a":"1"} is sent as {"parameters":[{"key":"a","value":"1"}]}. An empty map sends an empty
     * array. The body is built before the login wait.
     */
    public void setTds(final KeyValueMap userSettings) {
        JsonObject json = new JsonObject();
        JsonArray parameters = new JsonArray();

        for (String key : userSettings.keySet()) {
            JsonObject parameter = new JsonObject();
            parameter.addProperty("key", key);
            parameter.addProperty("value", userSettings.get(key));
            parameters.add(parameter);
        }

        json.add("parameters", parameters);

        authManager.checkAndWaitForSilentLogin();
        String url = new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_TDS_SET)
                .toString();

        Utils
                .getRestClient(url, authManager)
                .method(HttpRequest.HttpMethod.POST)
                .body(json.toString())
                .header("Content-Type", "application/json")
                .responseChecker(new EpgResponseChecker(this, authManager))
                .execute();
    }

    @Override
    public Cancellable resetOptIn(Callback<Void> onSuccess, Callback<ServiceException> onError) {
        // The Cancellable variants hand their blocking counterpart to a CallbackTask with the
        // caller's success and error callbacks, and return the handle from executeAndReturn.
        return new CallbackTask<Void, ServiceException>(onSuccess, onError) {
            @Override
            public Void call(Void... params) {
                resetOptIn();
                return null;
            }
        }.executeAndReturn();
    }

    @Override
    public Cancellable resetDcamDevices(final String deviceToken, final VodasHttpAction vodasHttpAction, Callback<Void> onSuccess, Callback<ServiceException> onError) {
        return new CallbackTask<Void, ServiceException>(onSuccess, onError) {
            @Override
            public Void call(Void... params) {
                resetDcamDevices(deviceToken, vodasHttpAction);
                return null;
            }
        }.executeAndReturn();
    }

    /**
     * Sends each of the three permission fields, keyed by its pField, with an empty value in a
     * single TDS set request.
     */
    public void resetOptIn() {
        KeyValueMap userSettings = new KeyValueMap();
        userSettings.put(UserPermission.PERMISSION_PRODUCT_IMPROVEMENT.pField, "");
        userSettings.put(UserPermission.PERMISSION_PERSONALIZED_ADVERTISING.pField, "");
        userSettings.put(UserPermission.PERMISSION_INFO_TO_3RD_PARTY.pField, "");
        setTds(userSettings);
    }

    /**
     * Since getTds() returns nothing, onSuccess always receives null here.
     */
    public Cancellable getTds(Callback<Void> onSuccess, Callback<ServiceException> onError) {
        return new CallbackTask<Void, ServiceException>(onSuccess, onError) {
            @Override
            public Void call(Void... params) {
                getTds();
                return null;
            }
        }.executeAndReturn();
    }

    /**
     * Builds the same key/value array as setTds, but under "UserSettingValues", and posts it to
     * SetUserSettingValue instead of TDSSet.
     */
    public void setUserSettings(KeyValueMap userSettings) {
        JsonObject json = new JsonObject();
        JsonArray userSettingsJsonArray = new JsonArray();

        for (String key : userSettings.keySet()) {
            JsonObject setting = new JsonObject();
            setting.addProperty("key", key);
            setting.addProperty("value", userSettings.get(key));
            userSettingsJsonArray.add(setting);
        }

        json.add("UserSettingValues", userSettingsJsonArray);

        authManager.checkAndWaitForSilentLogin();
        String url = new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_SET_USER_SETTINGS)
                .toString();

        Utils
                .getRestClient(url, authManager)
                .method(HttpRequest.HttpMethod.POST)
                .body(json.toString())
                .header("Content-Type", "application/json")
                .responseChecker(new EpgResponseChecker(this, authManager))
                .execute();

    }

    @Override
    @SneakyThrows
    public HuaweiUserSettingValueResponse getUserSettingValue(String domainType, String domainId) {
        JsonObject json = new JsonObject();
        json.addProperty("domainType", domainType);
        json.addProperty("domainId", domainId);

        authManager.checkAndWaitForSilentLogin();
        String url = new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_GET_USER_SETTINGS)
                .toString();

        return Utils
                .getRestClient(url, authManager)
                .method(HttpRequest.HttpMethod.POST)
                .body(json.toString())
                .header("Content-Type", "application/json")
                .responseChecker(new EpgResponseChecker(this, authManager))
                .parse(new VsonParser<HuaweiUserSettingValueResponse>() {});
    }

    @Override
    public Cancellable setUserSettings(final KeyValueMap userSettings, Callback<Void> onSuccess, Callback<ServiceException> onError) {
        return new CallbackTask<Void, ServiceException>(onSuccess, onError) {
            @Override
            public Void call(Void... params) {
                setUserSettings(userSettings);
                return null;
            }
        }.executeAndReturn();
    }

    @Override
    public Cancellable setTds(final KeyValueMap userSettings, Callback<Void> onSuccess, Callback<ServiceException> onError) {
        return new CallbackTask<Void, ServiceException>(onSuccess, onError) {
            @Override
            public Void call(Void... params) {
                setTds(userSettings);
                return null;
            }
        }.executeAndReturn();
    }

    @Override
    public void storeDataPrivacyOpt(boolean opt) {
        AppSettings.setDataPrivacyOpt(opt);
    }

    /**
     * Called only from querySubscriber. It caches the subscriber id that later subscriberMgmt
     * calls send and stores the opt that the server reported.
     */
    private void cacheDataPrivacy(HuaweiDataPrivacy dataPrivacy) {
        subscriberId = dataPrivacy.getSubscriber().getSubscriberId();
        storeDataPrivacyOpt(dataPrivacy.getSubscriber().getOpt());
    }

    @Override
    public boolean isDataPrivacyOpt() {
        return getDataPrivacyOpt();
    }

    /**
     * The result is true when there is no authentication, when there is no ID token, or when the
     * token's personalized-UI permission status is unset. It is false only when that status is
     * set.
     */
    private boolean getDataPrivacyOpt() {
        IdToken idToken = authManager.getAuthentication() == null ? null : authManager.getAuthentication().getIdToken();
        return idToken == null || !idToken.isPermissionPersonalizedUiStatusSet();
    }

    /**
     * The parsed response is dropped, so onSuccess receives null; the lasting effect is the
     * subscriber id and opt cached by querySubscriber().
     */
    public Cancellable querySubscriber(Callback<Void> onSuccess, Callback<ServiceException> onError) {
        return new CallbackTask<Void, ServiceException>(onSuccess, onError) {
            @Override
            public Void call(Void... params) {
                querySubscriber();
                return null;
            }
        }.executeAndReturn();
    }

    /**
     * Unlike the Void wrappers, this one passes the parsed list on to onSuccess.
     */
    public Cancellable queryUserSettings(Callback<List<HuaweiUserSettingConfig>> onSuccess, Callback<ServiceException> onError) {
        return new CallbackTask<List<HuaweiUserSettingConfig>, ServiceException>(onSuccess, onError) {
            @Override
            public List<HuaweiUserSettingConfig> call(Void... params) {
                return queryUserSettings();
            }
        }.executeAndReturn();
    }

    public Cancellable getUserSettingValue(final String domainType, final String domainId, Callback<HuaweiUserSettingValueResponse> onSuccess, Callback<ServiceException> onError) {
        return new CallbackTask<HuaweiUserSettingValueResponse, ServiceException>(onSuccess, onError) {
            @Override
            public HuaweiUserSettingValueResponse call(Void... params) {
                return getUserSettingValue(domainType, domainId);
            }
        }.executeAndReturn();
    }

    @Override
    public Cancellable getDcamDevices(final String deviceToken, Callback<HuaweiDcamDevices> onSuccess, Callback<ServiceException> onError) {
        return new CallbackTask<HuaweiDcamDevices, ServiceException>(onSuccess, onError) {
            @Override
            public HuaweiDcamDevices call(Void... params) {
                return getDcamDevices(deviceToken);
            }
        }.executeAndReturn();
    }

    @SneakyThrows
    public HuaweiDataPrivacy querySubscriber() {
        authManager.checkAndWaitForSilentLogin();
        String url = new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_QUERY_SUBSCRIBER)
                .addQueryParam("SID", "menuRecordProfile")
                .toString();
        HuaweiDataPrivacy result = Utils
                .getRestClient(url, authManager)
                .method(HttpRequest.HttpMethod.POST)
                .body("")
                .header("Content-Type", "application/json")
                .responseChecker(new EpgResponseChecker(this, authManager))
                .parse(new VsonParser<HuaweiDataPrivacy>() {});
        Logger.debug(TAG, "querySubscriber():\n" + result);
        cacheDataPrivacy(result);
        return result;
    }

    /**
     * Stores the negation of the token-derived opt, then sends the same value through
     * subscriberMgmt.
     */
    public Cancellable updateDataPrivacyOpt(Callback<Void> onSuccess, Callback<ServiceException> onError) {
        return new CallbackTask<Void, ServiceException>(onSuccess, onError) {
            @Override
            public Void call(Void... params) {
                // With a token whose status is unset, getDataPrivacyOpt() is true, so newOpt is
                // false; false is stored locally first and then sent as "0". The local store
                // happens before the server call, so AppSettings already holds the new value while
                // the request runs.
                boolean newOpt = !HuaweiSettingsServiceImpl.this.getDataPrivacyOpt();
                HuaweiSettingsServiceImpl.this.storeDataPrivacyOpt(newOpt);
                HuaweiSettingsServiceImpl.this.subscriberMgmt(newOpt);
                return null;
            }

            @Override
            public void onSuccess(Void data) {
                super.onSuccess(data);
            }

            @Override
            public void onFailure(Exception e) {
                // On failure, restores the token-derived opt, recomputed at this point.
                HuaweiSettingsServiceImpl.this.storeDataPrivacyOpt(HuaweiSettingsServiceImpl.this.getDataPrivacyOpt());
                // The restore is done before super.onFailure, so the error callback already sees
                // the rolled-back setting.
                super.onFailure(e);
            }
        }.executeAndReturn();
    }

    @SneakyThrows
    public List<HuaweiUserSettingConfig> queryUserSettings() {
        // The empty list is replaced by the parser's result, so this method returns whatever the
        // parser yields.
        List<HuaweiUserSettingConfig> result = new ArrayList<>();
        JsonObject json = new JsonObject();
        // The request body is {"count":-1}.
        json.addProperty("count", -1);

        authManager.checkAndWaitForSilentLogin();
        String url = new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_QUERY_USER_SETTINGS)
                .toString();

        result = Utils
                .getRestClient(url, authManager)
                .method(HttpRequest.HttpMethod.POST)
                .body(json.toString())
                .header("Content-Type", "application/json")
                .responseChecker(new EpgResponseChecker(this, authManager))
                .parse(new VsonParser<List<HuaweiUserSettingConfig>>() {});

        return result;
    }

    @SneakyThrows
    public void subscriberMgmt() {
        subscriberMgmt(getDataPrivacyOpt());
    }

    @SneakyThrows
    private void subscriberMgmt(boolean opt) {
        JsonObject subscriberJson = new JsonObject();
        subscriberJson.addProperty("subscriberId", subscriberId);
        subscriberJson.addProperty("opt", opt ? "1" : "0");
        JsonObject json = new JsonObject();
        json.add("subscriber", subscriberJson);
        json.addProperty("action", "UPDATE");

        authManager.checkAndWaitForSilentLogin();
        String url = authManager.getInit().getEpgHttpsUrl() + PATH_SUBSCRIBER_MGMT;

        HuaweiBaseResponse result = Utils
                .getRestClient(url, authManager)
                .method(HttpRequest.HttpMethod.POST)
                .body(json.toString())
                .header("Content-Type", "application/json")
                .responseChecker(new EpgResponseChecker(this, authManager))
                .parse(new VsonParser<HuaweiBaseResponse>() {});

        // Success needs both retCode "0" and exactly that retMsg text. Any other combination
        // throws INVALID_RESPONSE carrying the server's message.
        if (!"0".equals(result.getRetCode()) || !"Returncode from TDB".equals(result.getRetMsg())) {
            throw new ServiceException(ServiceException.StatusCode.INVALID_RESPONSE, result.getRetMsg());
        }
    }

    @SneakyThrows
    public void updateDeviceInfo(String deviceId, boolean lockTypeOn, String ctrCfg) {
        JsonObject parentalCtrlCfgObj = new JsonObject();
        parentalCtrlCfgObj.addProperty("name", ctrCfg);
        parentalCtrlCfgObj.addProperty("lockType", lockTypeOn ? "1" : "0");
        parentalCtrlCfgObj.addProperty("editable", "1");
        JsonArray parentalCtrlCfg = new JsonArray();
        parentalCtrlCfg.add(parentalCtrlCfgObj);
        JsonObject json = new JsonObject();
        json.addProperty("deviceId", deviceId);
        json.add("parentalCtrlCfg", parentalCtrlCfg);

        authManager.checkAndWaitForSilentLogin();
        String url = authManager.getInit().getEpgHttpsUrl() + PATH_UPDATE_DEVICE_INFO;

        HuaweiBaseResponse result = Utils
                .getRestClient(url, authManager)
                .method(HttpRequest.HttpMethod.POST)
                .body(json.toString())
                .header("Content-Type", "application/json")
                .responseChecker(new EpgResponseChecker(this, authManager))
                .parse(new VsonParser<HuaweiBaseResponse>() {});
        // Only retCode is checked here; the message is not compared, unlike in subscriberMgmt.
        if (!"0".equals(result.getRetCode())) {
            throw new ServiceException(ServiceException.StatusCode.INVALID_RESPONSE, result.getRetMsg());
        }
    }

    public Cancellable updateDeviceInfo(final String deviceId, final boolean lockTypeOn, final String ctrCfg, Callback<Void> onSuccess, Callback<ServiceException> onError) {
        return new CallbackTask<Void, ServiceException>(onSuccess, onError) {
            @Override
            public Void call(Void... params) {
                HuaweiSettingsServiceImpl.this.updateDeviceInfo(deviceId, lockTypeOn, ctrCfg);
                return null;
            }
        }.executeAndReturn();
    }
}
