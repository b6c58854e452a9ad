package app.services;

import android.content.Context;

import app.core3.Callback;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.vodas.VodasBootstrap;
import de.meldalio.entertaintv.smartphone.service.model.ControlMetadata;
import de.meldalio.entertaintv.sqm.SqmServiceException;

import hu.sydator.commons.threading.Cancellable;

/**
 * The app's configuration as the control metadata gives it, and the user's subgroup in it.
 * ServiceLocator.serviceRegistry holds it; ChannelConfigImpl implements it.
 */
public interface ChannelConfig {

    ControlMetadata getControlMetadata();

    /**
     * The subgroup of the control metadata that the signed-in user's group belongs to; null when
     * there is none.
     */
    String getUserGroup();

    /**
     * Whether the user group falls in one of the control metadata's VOD-only subgroups; defaultValue
     * while no metadata is loaded.
     */
    boolean isEnabledFor(String serviceId, boolean defaultValue);

    /**
     * Loads the control metadata off the main thread, then reports whether the user is logged in.
     */
    Cancellable initApp(Context context, boolean justLoggedIn, Callback<Boolean> onSuccess, Callback<ServiceException> onFailure);

    /**
     * The VOD bootstrap that loadBootstrap fetched; null before.
     */
    VodasBootstrap getBootstrap();

    /**
     * Whether initApp has loaded the control metadata and no logout has cleared it since.
     */
    boolean isInitialized();

    void setActive(boolean active);

    Async async();

    interface Async {

        /**
         * Runs the TV middleware's boot flow (its errors reported unless the user watches VOD only)
         * and loads the VOD bootstrap that the flow names.
         */
        Cancellable loadBootstrap(boolean vodOnly, Callback<Void> onSuccess, Callback<ServiceException> onFailure);

        /**
         * Removes a device of the user's full device list, so that this one can log in.
         */
        Cancellable freeDeviceSlot(Callback<Void> onSuccess, Callback<ServiceException> onFailure);

        /**
         * Starts SQM reporting with the SQM server that the middleware's configuration names;
         * without one there is nothing to start.
         */
        Cancellable initSqm(Callback<Void> onSuccess, Callback<SqmServiceException> onFailure);

        /**
         * Loads the control metadata anew from the configuration service; the copy held stays
         * when that fails.
         */
        Cancellable prefetchData(Callback<Void> onSuccess, Callback<ServiceException> onFailure);
    }
}
