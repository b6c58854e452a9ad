/*
 * Asynchronous face of the MQTT 3 client, where every operation returns a CompletableFuture
 * instead of a plain result. Each *With() method returns a fluent builder. The connect, publish
 * and unsubscribe builders wrap a reference to the matching method of this same client, while
 * subscribeWith receives the whole client. connect() with no argument forwards
 * Mqtt3ConnectView.DEFAULT to connect(ConnectTypeProvider).
 */
package app.mqtt.client;

import com.hivemq.client.internal.mqtt.message.connect.mqtt3.Mqtt3ConnectView;
import com.hivemq.client.internal.mqtt.message.connect.mqtt3.Mqtt3ConnectViewBuilder;
import com.hivemq.client.internal.mqtt.message.publish.mqtt3.Mqtt3PublishViewBuilder;
import com.hivemq.client.internal.mqtt.message.unsubscribe.mqtt3.Mqtt3UnsubscribeViewBuilder;
import com.hivemq.client.internal.mqtt.mqtt3.Mqtt3AsyncClientView;

import app.types.ConnectTypeProvider;
import app.types.SelfBoundedNode;

import mqtt.connect.ConnectResult;
import mqtt.publish.PublishView;
import mqtt.publish.PublishViewBuilder;
import mqtt.subscribe.SubscribeRequest;
import mqtt.subscribe.result.SubscribeResult;
import mqtt.unsubscribe.SendUnsubscribeBuilder;
import mqtt.unsubscribe.UnsubscribeRequest;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

public interface AsyncClient extends Mqtt3Client {
    /**
     * Returns this instance unchanged, so no wrapper is built when the client is already
     * asynchronous.
     */
    default AsyncClient toAsync() {
        return this;
    }

    CompletableFuture<SubscribeResult> subscribe(SubscribeRequest subscribe);

    CompletableFuture<SubscribeResult> subscribe(SubscribeRequest subscribe, Consumer<PublishView> consumer);

    CompletableFuture<SubscribeResult> subscribe(SubscribeRequest subscribe, Consumer<PublishView> consumer, Executor executor);

    default SelfBoundedNode.SelfBoundedChild<CompletableFuture<ConnectResult>> connectWith() {
        return new Mqtt3ConnectViewBuilder.Send<>(this::connect);
    }

    default PublishViewBuilder.TypedBuilder<CompletableFuture<PublishView>> publishWith() {
        return new Mqtt3PublishViewBuilder.Send<>(this::publish);
    }

    default CallbackSubscribeBuilder subscribeWith() {
        // Unlike the other builders, this one receives the whole client rather than a single
        // method reference, and it is returned typed as a CallbackSubscribeBuilder.
        return new Mqtt3AsyncClientView.Mqtt3SubscribeViewAndCallbackBuilder(this);
    }

    default SendUnsubscribeBuilder<CompletableFuture<Void>> unsubscribeWith() {
        return new Mqtt3UnsubscribeViewBuilder.Send<>(this::unsubscribe);
    }

    default CompletableFuture<ConnectResult> connect() {
        return connect(Mqtt3ConnectView.DEFAULT);
    }

    CompletableFuture<ConnectResult> connect(ConnectTypeProvider connectTypeProvider);

    CompletableFuture<PublishView> publish(PublishView publishView);

    CompletableFuture<Void> unsubscribe(UnsubscribeRequest unsubscribe);
}
