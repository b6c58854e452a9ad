/*
 * Self-typed fluent builder: C is the concrete PayloadBuilder, so topic, payload, qos and retain
 * each return it for chaining.
 */
package mqtt.publish;

public interface TopicBuilder<C extends TopicBuilder.PayloadBuilder<C>> {
    C topic(final String topic);

    interface PayloadBuilder<C extends TopicBuilder.PayloadBuilder<C>> extends TopicBuilder<C> {
        C payload(final byte[] payload);

        C qos(final datatypes.MqttQos qos);

        C retain(final boolean retain);
    }
}
