/*
 * Marks an MQTT packet as PUBREL through a default getType.
 */
package mqtt.reason;

import mqtt.MqttPacket;
import mqtt.PacketType;

public interface PubrelPacket extends MqttPacket {

    @Override
    default PacketType getType() {
        return PacketType.PUBREL;
    }

}
