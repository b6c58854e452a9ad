package app.services;

import de.meldalio.entertaintv.smartphone.service.model.ControlMetadata;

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

    boolean isEnabledFor(String serviceId, boolean defaultValue);
}
