/*
 * Default packet type for implementers is PUBREC unless they override getType.
 */
package mqtt.packet;

import message.PacketType;

public interface PacketTypeProvider {
    default PacketType getType() {
        return PacketType.PUBREC;
    }
}
