/*
 * Supplies a default getType that reports the MQTT 3 CONNECT message type.
 */
package app.types;

import com.hivemq.client.mqtt.mqtt3.message.Mqtt3MessageType;

public interface ConnectTypeProvider {

    default Mqtt3MessageType getType() {
        return Mqtt3MessageType.CONNECT;
    }

}
