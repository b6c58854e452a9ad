/*
 * Describes a publish message view whose type is always PUBLISH and whose payload is read as
 * bytes; builder() returns Mqtt3PublishViewBuilder.Default.
 */
package mqtt.publish;

import com.hivemq.client.internal.mqtt.message.publish.mqtt3.Mqtt3PublishViewBuilder;

public interface PublishView {
    datatypes.MqttQos defaultQos = datatypes.MqttQos.AT_MOST_ONCE;

    static PublishViewBuilder builder() {
        return new Mqtt3PublishViewBuilder.Default();
    }

    default messages.MqttMessageType getType() {
        return messages.MqttMessageType.PUBLISH;
    }

    byte[] getPayloadAsBytes();
}
