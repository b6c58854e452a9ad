/*
 * Contract for an MQTT SUBACK packet: it fixes the packet type and exposes the reason codes.
 */
package app.mqtt;

import app.packets.MqttPacket;
import app.packets.PacketType;
import java.util.List;

public interface SubackPacket  extends MqttPacket {

  @Override
  default PacketType getType() {
    return PacketType.SUBACK;
  }

  List<ReasonCode> getReasonCodes();

}
