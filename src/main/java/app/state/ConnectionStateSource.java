/*
 * Contract whose getType defaults to the MQTT 5 DISCONNECT message type unless overridden.
 */
package app.state;

import com.hivemq.client.mqtt.mqtt5.message.Mqtt5MessageType;

public interface ConnectionStateSource {
    default Mqtt5MessageType getType() {
        return Mqtt5MessageType.DISCONNECT;
    }
}
