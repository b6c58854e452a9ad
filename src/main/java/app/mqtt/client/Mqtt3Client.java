/*
 * Base MQTT 3 client type whose only member of its own converts it to the blocking form.
 */
package app.mqtt.client;

import mqtt.core.ClientBase;

public interface Mqtt3Client extends ClientBase {
    BlockingClient toBlocking();
}
