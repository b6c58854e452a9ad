/*
 * Adds no members of its own to the ClientConfig it extends.
 */
package app.mqtt.client;

import mqtt.core.ClientConfig;

public interface ClientBuilderBase extends ClientConfig {
}
