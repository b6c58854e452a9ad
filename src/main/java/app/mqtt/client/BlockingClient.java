/*
 * Blocking face of the MQTT 3 client. connect and subscribe return their results directly, while
 * disconnect, publish and unsubscribe return nothing. The *With() builders wrap references to
 * these methods and use the void-returning builder variants for publish and unsubscribe. Incoming
 * messages are read through a PublishStream, which publishes opens with a PublishFilter and which
 * hands out one message at a time with a timeout.
 */
package app.mqtt.client;

import com.hivemq.client.internal.mqtt.message.connect.mqtt3.Mqtt3ConnectView;
import com.hivemq.client.internal.mqtt.message.connect.mqtt3.Mqtt3ConnectViewBuilder;
import com.hivemq.client.internal.mqtt.message.publish.mqtt3.Mqtt3PublishViewBuilder;
import com.hivemq.client.internal.mqtt.message.subscribe.mqtt3.Mqtt3SubscribeViewBuilder;
import com.hivemq.client.internal.mqtt.message.unsubscribe.mqtt3.Mqtt3UnsubscribeViewBuilder;

import app.types.ConnectTypeProvider;
import app.types.SelfBoundedNode;

import mqtt.connect.ConnectResult;
import mqtt.core.PublishFilter;
import mqtt.publish.PublishView;
import mqtt.publish.PublishViewBuilder;
import mqtt.subscribe.SendSubscribeBuilder;
import mqtt.subscribe.SubscribeRequest;
import mqtt.subscribe.result.SubscribeResult;
import mqtt.unsubscribe.SendVoidUnsubscribeBuilder;
import mqtt.unsubscribe.UnsubscribeRequest;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

public interface BlockingClient extends Mqtt3Client {
    /**
     * Implements the conversion declared by Mqtt3Client by returning this same instance.
     */
    @Override
    default BlockingClient toBlocking(){
        return this;
    }

    SubscribeResult subscribe(SubscribeRequest subscribe);

    PublishStream publishes(PublishFilter publishFilter);

    default SelfBoundedNode.SelfBoundedChild<ConnectResult> connectWith() {
        return new Mqtt3ConnectViewBuilder.Send<>(this::connect);
    }

    default PublishViewBuilder.SimpleBuilder publishWith() {
        // The SendVoid variant is used here because publish(PublishView) returns void.
        return new Mqtt3PublishViewBuilder.SendVoid(this::publish);
    }

    default SendSubscribeBuilder<SubscribeResult> subscribeWith() {
        return new Mqtt3SubscribeViewBuilder.Send<>(this::subscribe);
    }

    default SendVoidUnsubscribeBuilder unsubscribeWith() {
        return new Mqtt3UnsubscribeViewBuilder.SendVoid(this::unsubscribe);
    }

    default ConnectResult connect() {
        return connect(Mqtt3ConnectView.DEFAULT);
    }

    ConnectResult connect(ConnectTypeProvider connectTypeProvider);

    void disconnect();

    void publish(PublishView publishView);

    void unsubscribe(UnsubscribeRequest unsubscribe);

    /**
     * Being AutoCloseable, a stream can be opened in try-with-resources so it is closed when
     * reading ends.
     */
    interface PublishStream extends AutoCloseable {

        /**
         * Returns an Optional rather than a nullable PublishView.
         */
        Optional<PublishView> receive(long timeout, TimeUnit timeUnit);
    }
}
