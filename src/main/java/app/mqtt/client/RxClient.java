/*
 * Reactive face of the MQTT 3 client, whose operations return y_2 or io.reactivex.c_2 values.
 * There are two subscribe paths: subscribe yields only the SubscribeResult, while subscribeStream
 * returns a com.hivemq.client.rx.b_2 typed over both PublishView and SubscribeResult. Every
 * *With() method returns a Nested builder that wraps a reference to the matching method of this
 * client. connect() with no argument forwards Mqtt3ConnectView.DEFAULT.
 */
package app.mqtt.client;

import com.hivemq.client.internal.mqtt.message.connect.mqtt3.Mqtt3ConnectView;
import com.hivemq.client.internal.mqtt.message.connect.mqtt3.Mqtt3ConnectViewBuilder;
import com.hivemq.client.internal.mqtt.message.subscribe.mqtt3.Mqtt3SubscribeViewBuilder;
import com.hivemq.client.internal.mqtt.message.unsubscribe.mqtt3.Mqtt3UnsubscribeViewBuilder;

import app.types.ConnectTypeProvider;
import app.types.SelfBoundedNode;

import io.reactivex.y_2;

import mqtt.connect.ConnectResult;
import mqtt.publish.PublishView;
import mqtt.subscribe.NestedSubscribeBuilder;
import mqtt.subscribe.SubscribeRequest;
import mqtt.subscribe.result.SubscribeResult;
import mqtt.unsubscribe.NestedUnsubscribeBuilder;
import mqtt.unsubscribe.UnsubscribeRequest;

public interface RxClient extends Mqtt3Client {
    /**
     * Returns this instance unchanged, so no wrapper is built.
     */
    default RxClient toRx() {
        return this;
    }

    y_2<SubscribeResult> subscribe(SubscribeRequest subscribe);

    com.hivemq.client.rx.b_2<PublishView, SubscribeResult> subscribeStream(SubscribeRequest subscribe);

    default SelfBoundedNode.SelfBoundedOther<y_2<ConnectResult>> connectWith() {
        return new Mqtt3ConnectViewBuilder.Nested<>(this::connect);
    }

    default NestedSubscribeBuilder<com.hivemq.client.rx.b_2<PublishView, SubscribeResult>> subscribeStreamWith() {
        // Uses the same Nested builder type as subscribeWith, but the reference points to
        // subscribeStream, so the built request yields the b_2 typed over messages and the result.
        return new Mqtt3SubscribeViewBuilder.Nested<>(this::subscribeStream);
    }

    default NestedSubscribeBuilder<y_2<SubscribeResult>> subscribeWith() {
        return new Mqtt3SubscribeViewBuilder.Nested<>(this::subscribe);
    }

    default NestedUnsubscribeBuilder<io.reactivex.c_2> unsubscribeWith() {
        return new Mqtt3UnsubscribeViewBuilder.Nested<>(this::unsubscribe);
    }

    default y_2<ConnectResult> connect() {
        return connect(Mqtt3ConnectView.DEFAULT);
    }

    y_2<ConnectResult> connect(ConnectTypeProvider connectTypeProvider);

    io.reactivex.c_2 unsubscribe(UnsubscribeRequest unsubscribe);
}
