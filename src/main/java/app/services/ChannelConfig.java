package app.services;

import android.content.Context;

import app.core3.Callback;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.smartphone.service.model.ControlMetadata;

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
     * Whether the control metadata knows the user group; defaultValue while no metadata is loaded.
     */
    boolean isEnabledFor(String serviceId, boolean defaultValue);

    /**
     * Loads the control metadata off the main thread, then reports whether the user is logged in.
     */
    Cancellable initApp(Context context, boolean justLoggedIn, Callback<Boolean> onSuccess, Callback<ServiceException> onFailure);
}
