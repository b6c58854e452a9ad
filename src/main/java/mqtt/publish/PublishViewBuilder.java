/*
 * Fluent chain: topic() yields a BuildableBuilder, which adds payload, qos and retain setters plus
 * build() for a PublishView.
 */
package mqtt.publish;

public interface PublishViewBuilder extends TopicBuilder<PublishViewBuilder.BuildableBuilder> {
    interface SimpleBuilder extends TopicBuilder {
    }

    interface TypedBuilder<P> extends TopicBuilder {
    }

    interface BuildableBuilder extends PublishViewBuilder, TopicBuilder.PayloadBuilder<PublishViewBuilder.BuildableBuilder> {
        PublishView build();
    }
}
