/*
 * A fluent client builder whose build step returns an Mqtt3Client.
 */
package app.mqtt.client;

import mqtt.core.FluentClientBuilder;

public interface ClientBuilder extends FluentClientBuilder<ClientBuilder> {
    Mqtt3Client build();
}
