package de.meldalio.entertaintv.services.definition;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.huawei.HuaweiDevice;

import app.core3.Callback;
import hu.sydator.commons.threading.Cancellable;
import rest.HttpResponse;

import java.util.List;

public interface HuaweiDeviceService {


    /**
     * Returns the raw HttpResponse, so the caller has to inspect its status itself.
     */
    HttpResponse replaceDevice(HuaweiDevice toReplace, String sourceId);

    /**
     * Declared to throw ServiceException, unlike replaceDevice, which hands back the HttpResponse.
     */
    HttpResponse replaceOldestDevice() throws ServiceException;

    /**
     * fetchNew chooses a fresh fetch over the cached device list.
     */
    List<HuaweiDevice> getDeviceList(boolean fetchNew) throws ServiceException;

    String getClientId();


    interface DeviceAsync {
        /**
         * Async form of replaceDevice. onSuccess receives Void, so the HttpResponse of the
         * synchronous form is not passed on.
         */
        Cancellable replaceDevice(HuaweiDevice toReplace, String sourceId, Callback<Void> onSuccess, Callback<ServiceException> onFailure);

        Cancellable getDeviceList(boolean fetchNew, Callback<List<HuaweiDevice>> onSuccess, Callback<ServiceException> onFailure);
    }

    HuaweiDeviceService.DeviceAsync async();


    /**
     * Gets cached json of all STB deviceList
     * <p>Use ONLY when logged-in, otherwise result will be <code>null</code></p>
     *
     * @return deviceList or <code>null</code>
     */
    List<HuaweiDevice> getCachedSetTopBoxDevices();

    /**
     * Get the Sat Stb device from the cached json
     *
     * @return sat stb device
     */
    HuaweiDevice getCachedSatStbDevice();

    /**
     * Get the Master STB device from the cached json
     *
     * @return master stb device
     */
    HuaweiDevice getCachedMasterStbDevice();

    /**
     * Returns the device which the user is currently using from the cached deviceList
     */
    HuaweiDevice getMyCachedDevice();

}
