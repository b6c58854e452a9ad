/*
 * Marker interface extending the raw TopicBuilder without adding members.
 */
package mqtt.publish;

public interface GenericPublishBuilder<P> extends TopicBuilder {
}
