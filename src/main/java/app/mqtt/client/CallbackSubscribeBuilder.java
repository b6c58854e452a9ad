/*
 * A single builder type that combines the start and complete stages of a subscribe request.
 */
package app.mqtt.client;

import mqtt.subscribe.SubscribeCompleteBuilder;
import mqtt.subscribe.SubscribeStartBuilder;

public interface CallbackSubscribeBuilder extends SubscribeStartBuilder, SubscribeCompleteBuilder {
}
