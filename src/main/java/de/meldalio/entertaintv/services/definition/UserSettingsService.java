/*
 * Reads and writes user settings. It holds a data privacy opt flag that is stored and read
 * synchronously, a clearable cache and a blocking lookup of one setting by domain type and ID.
 * Async calls cover DCAM devices, settings and TDS key-value maps and the opt-in reset, with
 * results and ServiceException failures arriving through callbacks and each call returning a
 * Cancellable.
 */
package de.meldalio.entertaintv.services.definition;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.KeyValueMap;
import de.meldalio.entertaintv.services.model.huawei.settings.HuaweiDcamDevices;
import de.meldalio.entertaintv.services.model.huawei.settings.HuaweiUserSettingValueResponse;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasHttpAction;

import app.core3.Callback;

import hu.sydator.commons.threading.Cancellable;

public interface UserSettingsService {

    UserSettingsServiceAsync async();
    void clearCache();
    boolean isDataPrivacyOpt();
    void storeDataPrivacyOpt(boolean status);

    /**
     * Each call returns a Cancellable that can cancel the scheduled request. Failures arrive through
     * onError.
     */
    interface UserSettingsServiceAsync {
        /**
         * Takes the device token and an HTTP action and reports only completion, with no result
         * value.
         */
        Cancellable resetDcamDevices(String deviceToken, VodasHttpAction vodasHttpAction, Callback<Void> onSuccess, Callback<ServiceException> onError);

        Cancellable getDcamDevices(String deviceToken, Callback<HuaweiDcamDevices> onSuccess, Callback<ServiceException> onError);

        Cancellable setUserSettings(KeyValueMap huaweiKeyValueMap, Callback<Void> onSuccess, Callback<ServiceException> onError);

        Cancellable setTds(KeyValueMap keyValueMap, Callback<Void> onSuccess, Callback<ServiceException> onError);

        Cancellable resetOptIn(Callback<Void> onSuccess, Callback<ServiceException> onError);
    }

    HuaweiUserSettingValueResponse getUserSettingValue(String domainType, String domainId);
}
