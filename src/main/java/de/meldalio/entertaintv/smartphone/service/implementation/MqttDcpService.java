/*
 * Drives a remote TV device over MQTT 3, using a TLS WebSocket broker connection described by a
 * DcpBootstrap. connectBlocking stores the bootstrap and the per-topic QoS and retain settings,
 * then builds the client and connects. Each command method first checks isReady, builds a JSON
 * envelope of payload plus tracking information, and publishes it to the "_command" topic.
 * checkStatus subscribes to a per-user reply topic, publishes a status request on "_query" and
 * waits up to two seconds for a reply whose correlation id matches. The async() view runs each
 * blocking operation in a CallbackTask that reports to success and error callbacks.
 */
package de.meldalio.entertaintv.smartphone.service.implementation;

import app.core.ServiceLocator;

import app.services.AsyncExecutor;

import android.net.Uri;

import com.hivemq.client.mqtt.MqttClient;
import com.hivemq.client.mqtt.MqttGlobalPublishFilter;

import com.hivemq.client.mqtt.datatypes.MqttQos;
import com.hivemq.client.mqtt.datatypes.MqttTopicFilter;

import com.google.gson.JsonObject;

import de.meldalio.entertaintv.services.ServiceConstants;
import de.meldalio.entertaintv.services.model.dcp.DcpBootstrap;
import de.meldalio.entertaintv.smartphone.model.RemoteKeyCode;
import de.meldalio.entertaintv.smartphone.utils.Settings;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import app.core3.Callback;
import app.core3.DeviceIdProvider;
import app.core3.SessionApplication;

import com.hivemq.client.mqtt.lifecycle.MqttClientDisconnectedContext;
import com.hivemq.client.mqtt.mqtt3.Mqtt3BlockingClient;
import com.hivemq.client.mqtt.mqtt3.Mqtt3Client;
import com.hivemq.client.mqtt.mqtt3.message.connect.connack.Mqtt3ConnAckReturnCode;
import com.hivemq.client.mqtt.mqtt3.message.publish.Mqtt3Publish;
import com.hivemq.client.mqtt.mqtt3.message.subscribe.Mqtt3Subscribe;
import com.hivemq.client.mqtt.mqtt3.message.unsubscribe.Mqtt3Unsubscribe;

import logging.Logger;

public class MqttDcpService implements AsyncExecutor, AsyncExecutor.Async {
    /**
     * Set only after a SUCCESS connect acknowledgement, and cleared by disconnectBlocking or by
     * the client's disconnect listener; isReady and disconnectBlocking both test it.
     */
    private boolean connected;
    /**
     * Keyed by the logical names "_command" and "_query" and refilled from the bootstrap on each
     * connect; holds raw QoS numbers that getQos maps to library levels.
     */
    private Map<String, Integer> qosByTopic = new HashMap<>();
    /**
     * Same keys as qosByTopic, refilled together with it; read by isRetain for each publish.
     */
    private Map<String, Boolean> retainByTopic = new HashMap<>();
    /**
     * Replaced on each successful bootstrap check in connectBlocking; disconnectBlocking leaves
     * the reference in place.
     */
    private Mqtt3Client mqttClient;
    /**
     * Source of the "_query" and "_command" topics in resolveTopic; cleared by disconnectBlocking.
     */
    private DcpBootstrap bootstrap;
    /**
     * Id of the latest status request, written by buildStatusRequest and consumed by checkStatus,
     * which clears it after comparing a reply.
     */
    private String correlationId;

    /**
     * A key that was never stored gives false, so only "_command" and "_query" can publish with
     * retain set.
     */
    private boolean isRetain(String key) {
        return retainByTopic.containsKey(key) && retainByTopic.get(key);
    }

    /**
     * 1 maps to AT_LEAST_ONCE and 2 to EXACTLY_ONCE. Anything else, including a missing key, maps
     * to AT_MOST_ONCE. connectBlocking never stores "_reply", so the reply subscription always uses
     * AT_MOST_ONCE.
     */
    private MqttQos getQos(String key) {
        Integer qos = qosByTopic.get(key);
        if (qos != null) {
            if (qos == 1) {
                return MqttQos.AT_LEAST_ONCE;
            } else if (qos == 2) {
                return MqttQos.EXACTLY_ONCE;
            }
        }
        return MqttQos.AT_MOST_ONCE;
    }

    /**
     * Subscribes to the same topic that buildStatusRequest sends as "$replyToTopic", so the
     * device's answer reaches this client; it uses the blocking client, so the subscribe has
     * completed before checkStatus publishes.
     */
    private void subscribeReply() {
        final String to = replyTopic();
        Logger.d("MQTT", "Subscribing to " + to);
        mqttClient.toBlocking()
            .subscribe(
                Mqtt3Subscribe.builder()
                    .topicFilter(MqttTopicFilter.of(to))
                    .qos(getQos("_reply"))
                    .build()
            );
    }

    /**
     * Removes the subscription that subscribeReply added once checkStatus has a reply or has timed
     * out.
     */
    private void unsubscribeReply() {
        final String to = replyTopic();
        Logger.d("MQTT", "Unsubscribing from " + to);
        mqttClient.toBlocking()
            .unsubscribe(
                Mqtt3Unsubscribe.builder()
                    .topicFilter(MqttTopicFilter.of(to))
                    .build()
            );
    }

    /**
     * Both parts are needed: resolveTopic dereferences Settings.getRemoteDevice(), so it must be
     * non-null before any publish.
     */
    private boolean isReady() {
        return connected && Settings.getRemoteDevice() != null;
    }

    /**
     * Draws a fresh random UUID for each message and uses it as both "$correlationId" and the
     * tracking "requestID", so the two always match. Unlike buildStatusRequest, it sets no reply
     * topic and stores no id, so no answer is awaited. Only buildPlaybackMessage passes wakeup as
     * true.
     */
    private String buildEnvelope(JsonObject payload, String actingAs, TrackingIntent originalIntent, JsonObject parameters, boolean wakeup) {
        String requestID = UUID.randomUUID().toString();
        JsonObject envelope = new JsonObject();
        envelope.addProperty("$correlationId", requestID);
        envelope.add("payload", payload);
        envelope.add("trackingInformation", buildTrackingInformation(actingAs, originalIntent, parameters, requestID));
        envelope.addProperty("wakeup", wakeup);
        return envelope.toString();
    }

    /**
     * Resolves the topic, QoS and retain flag from the same key, then publishes with the blocking
     * client, so the call returns only after the library's publish completes or throws.
     */
    private void publish(String message, String key) {
        final String to = resolveTopic(key);
        byte[] b = message.getBytes();
        Logger.d("MQTT", "Sending " + message + " to " + to);
        mqttClient.toBlocking().publish(
            Mqtt3Publish.builder()
                .topic(to)
                .payload(b)
                .qos(getQos(key))
                .retain(isRetain(key))
                .build()
        );
    }

    /**
     * Asks the device to start the intent at path "/appcore/searchmain", tracked as a remote-key
     * action with no parameters.
     */
    private String buildSearchMessage() {
        JsonObject pathname = new JsonObject();
        pathname.addProperty("pathname", "/appcore/searchmain");

        JsonObject payload = new JsonObject();
        payload.addProperty("$type", "services.route.startintent");
        payload.addProperty("useExitWithMarker", "true");
        payload.add("intent", pathname);

        return buildEnvelope(payload, "soft_rc", TrackingIntent.REMOTE_KEY, null, false);
    }

    /**
     * Writes the content type's wire name, not the enum constant, and always sets
     * navigateToPlayer.
     */
    private String buildPlaybackMessage(ContentType contentType, String contentId, boolean useStartPositionSeconds, int position, JsonObject parameters) {
        JsonObject payload = new JsonObject();

        payload.addProperty("$type", "services.livetv.playcontent");
        payload.addProperty("contentType", contentType.name);
        payload.addProperty("contentId", contentId);
        payload.addProperty("navigateToPlayer", true);

        // For recordings the flag becomes "useBookmark". With true, no start position is sent;
        // with false and position 90, the message carries useBookmark false and
        // startPositionSeconds 90. For live TV and VOD, -1 omits the position and any value from 0
        // up is sent.
        if (contentType == ContentType.RECORDING) {
            payload.addProperty("useBookmark", useStartPositionSeconds);
            if (!useStartPositionSeconds) {
                payload.addProperty("startPositionSeconds", position);
            }
        } else if (position > -1) {
            payload.addProperty("startPositionSeconds", position);
        }

        // The tracking intent follows the content type, and wakeup is true for playback only.
        return buildEnvelope(payload, "soft_rc", TrackingIntent.byContentType(contentType), parameters, true);
    }

    /**
     * The key's enum constant name is the wire value, sent as "virtualKey" and repeated in the
     * tracking parameters as {"key": name}.
     */
    private String buildKeyMessage(RemoteKeyCode key) {
        JsonObject payload = new JsonObject();
        payload.addProperty("$type", "services.keyevent.sendkey");
        payload.addProperty("virtualKey", key.name());

        JsonObject keyElement = new JsonObject();
        keyElement.addProperty("key", key.name());
        return buildEnvelope(payload, "soft_rc", TrackingIntent.REMOTE_KEY, keyElement, false);
    }

    /**
     * Built from the signed-in user id, the platform id and this phone's device id, giving
     * "tv/devices/<user>/<platform>/<device>/_reply".
     */
    private String replyTopic() {
        return String.format("tv/devices/%s/%s/%s/%s",
            ServiceLocator.authManager.getUserId(),
            ServiceConstants.PLATFORM_ID,
            DeviceIdProvider.getDeviceId(SessionApplication.getAppContext()),
            "_reply"
        );
    }

    /**
     * Overwrites correlationId, so only a reply to the most recent request can match in
     * checkStatus. The tracking block here has no originalIntent or parameters.
     */
    private String buildStatusRequest() {
        correlationId = UUID.randomUUID().toString();

        JsonObject payload = new JsonObject();
        payload.addProperty("$type", "services.instrumentation.getstatus");

        JsonObject envelope = new JsonObject();
        envelope.addProperty("$correlationId", correlationId);
        envelope.addProperty("$replyToTopic", replyTopic());
        envelope.add("payload", payload);
        envelope.add("trackingInformation", buildBaseTrackingInformation("soft_rc", correlationId));

        return envelope.toString();
    }

    /**
     * Adds the intent's wire name to the base block; parameters appear only when non-null, so
     * search and volume messages carry none.
     */
    private JsonObject buildTrackingInformation(String actingAs, TrackingIntent originalIntent, JsonObject payloadParams, String requestId) {
        JsonObject result = buildBaseTrackingInformation(actingAs, requestId);
        result.addProperty("originalIntent", originalIntent.name);
        if (payloadParams != null) {
            result.add("parameters", payloadParams);
        }

        return result;
    }

    /**
     * Identifies this phone as the trigger; triggerStatus is always "OK".
     */
    private JsonObject buildBaseTrackingInformation(String actingAs, String requestId) {
        JsonObject result = new JsonObject();
        result.addProperty("triggerStatus", "OK");
        result.addProperty("triggerPhysicalDeviceID", DeviceIdProvider.getDeviceId(SessionApplication.getAppContext()));
        result.addProperty("triggerTerminalType", ServiceConstants.PLATFORM_ID);
        result.addProperty("triggerActingAs", actingAs);
        result.addProperty("requestID", requestId);

        return result;
    }

    /**
     * The number is passed through unchanged with volumeMode fixed to "offset"; neither setVolume
     * nor its async wrapper checks its range.
     */
    private String buildVolumeMessage(int volume) {
        JsonObject payload = new JsonObject();
        payload.addProperty("$type", "services.volume.setvalue");
        payload.addProperty("volume", volume);
        payload.addProperty("volumeMode", "offset");
        return buildEnvelope(payload, "soft_rc", TrackingIntent.REMOTE_KEY, null, false);
    }

    /**
     * "_query" and "_command" take their topic from the bootstrap, so connectBlocking must have set it.
     * "{device}" is replaced by the physical device id. A null topic or any other key falls back
     * to topicBase + key; with topicBase "a/b/" and key "_command" that gives "a/b/_command".
     */
    private String resolveTopic(String key) {
        String to = null;
        switch (key) {
            case "_query":
                to = bootstrap.getQuery().getTopic();
                break;
            case "_command":
                to = bootstrap.getCommand().getTopic();
                break;
        }

        if (to != null && to.contains("{device}")) {
            // Callers reach this only through isReady, so the remote device is non-null here.
            to = to.replace("{device}", Settings.getRemoteDevice().getDcpDevice().getPhysicalDeviceId());
        }

        if (to == null) {
            to = Settings.getRemoteDevice().getTopicBase() + key;
        }
        return to;
    }

    /**
     * Like every command method, it refuses to publish when not ready: it logs and throws
     * IllegalStateException rather than returning a status.
     */
    public void sendKey(RemoteKeyCode key) {
        if (isReady()) {
            publish(buildKeyMessage(key), "_command");
        } else {
            Logger.w("MQTT", "Unable to send " + key);
            throw new IllegalStateException();
        }
    }

    public void setVolume(int volume) {
        if (isReady()) {
            publish(buildVolumeMessage(volume), "_command");
        } else {
            Logger.w("MQTT", "Unable to set volume");
            throw new IllegalStateException();
        }
    }

    public void startSearch() {
        if (isReady()) {
            publish(buildSearchMessage(), "_command");
        } else {
            Logger.w("MQTT", "Unable to initiate search");
            throw new IllegalStateException();
        }
    }

    /**
     * A position of -1 sends no start position.
     */
    public void startVod(String vodId, JsonObject payloadParams, int position) {
        if (isReady()) {
            publish(buildPlaybackMessage(ContentType.VOD, vodId, false, position, payloadParams), "_command");
        } else {
            Logger.w("MQTT", "Unable to start vod: " + vodId);
            throw new IllegalStateException();
        }
    }

    /**
     * Always passes -1, so live TV never carries a start position.
     */
    public void startLiveTv(String channelId, JsonObject payloadParams) {
        if (isReady()) {
            publish(buildPlaybackMessage(ContentType.LIVE_TV, channelId, false, -1, payloadParams), "_command");
        } else {
            Logger.w("MQTT", "Unable to start channel: " + channelId);
            throw new IllegalStateException();
        }
    }

    /**
     * When useStartPositionSeconds is true, the message asks for the bookmark and position is not
     * sent.
     */
    public void startRecording(String recordingId, JsonObject payloadParams, boolean useStartPositionSeconds, int position) {
        if (isReady()) {
            publish(buildPlaybackMessage(ContentType.RECORDING, recordingId, useStartPositionSeconds, position, payloadParams), "_command");
        } else {
            Logger.w("MQTT", "Unable to start recording: " + recordingId);
            throw new IllegalStateException();
        }
    }

    /**
     * Only the flag is cleared, and the client and bootstrap stay set. disconnectBlocking then does
     * nothing, because it requires connected.
     */
    private void onConnectionLost(MqttClientDisconnectedContext rawMessage) {
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    /**
     * Drops any current connection first, so the old client is disconnected even when the new
     * bootstrap then fails the check and "Invalid bootstrap" is thrown.
     */
    public void connectBlocking(DcpBootstrap newBootstrap) throws Exception {
        disconnectBlocking();

        if (newBootstrap != null && newBootstrap.isValid()) {
            bootstrap = newBootstrap;
            qosByTopic.clear();
            qosByTopic.put("_command", newBootstrap.getCommand().getQualityOfService());
            qosByTopic.put("_query", newBootstrap.getQuery().getQualityOfService());
            retainByTopic.clear();
            retainByTopic.put("_command", newBootstrap.getCommand().isRetain());
            retainByTopic.put("_query", newBootstrap.getQuery().isRetain());

            Logger.d("MQTT", "Connecting");

            Uri uri = Uri.parse(newBootstrap.getPresignedBrokerUrl());

            mqttClient = MqttClient.builder()
                .addDisconnectedListener(rawMessage -> onConnectionLost(rawMessage))
                .serverHost(uri.getHost())
                .sslWithDefaultConfig()
                .serverPort(uri.getPort() != -1 ? uri.getPort() : 443)
                .webSocketConfig()
                .serverPath(uri.getPath())
                .queryString(uri.getEncodedQuery() != null ? uri.getEncodedQuery() : "")
                .applyWebSocketConfig()
                .useMqttVersion3()
                .build();

            // A CONNACK code other than SUCCESS throws, leaving connected false while the new
            // bootstrap and settings maps stay stored.
            Mqtt3ConnAckReturnCode returnCode = mqttClient.toBlocking().connect().getReturnCode();
            if (returnCode != Mqtt3ConnAckReturnCode.SUCCESS) {
                throw new Exception();
            }
            connected = true;
            Logger.d("MQTT", "Connected");
        } else {
            throw new Exception("Invalid bootstrap");
        }
    }

    /**
     * Does nothing unless connected and a client exists. The flag and bootstrap are cleared before
     * the blocking disconnect, so commands stop passing isReady at once.
     */
    public void disconnectBlocking() {
        if (connected && mqttClient != null) {
            Logger.d("MQTT", "Disconnecting");
            connected = false;
            bootstrap = null;
            mqttClient.toBlocking().disconnect();
            Logger.d("MQTT", "Disconnected");
        }
    }

    /**
     * Returns true only when a reply arrives within two seconds, parses as JSON and carries a
     * "$correlationId" equal, ignoring case, to the stored one. It returns false when not ready,
     * on timeout, on a parse error or on a mismatch.
     */
    public boolean checkStatus() throws InterruptedException {
        boolean result = false;
        if (isReady()) {
            subscribeReply();
            // The stream of received messages is opened before the publish, as a reply that
            // arrives before it opens is lost.
            Mqtt3BlockingClient.Mqtt3Publishes publishes = mqttClient.toBlocking().publishes(MqttGlobalPublishFilter.SUBSCRIBED);
            Optional<Mqtt3Publish> optional;
            try {
                publish(buildStatusRequest(), "_query");

                // Waits at most two seconds; on timeout the Optional is empty and the else branch
                // logs.
                optional = publishes.receive(2L, TimeUnit.SECONDS);
            } finally {
                // Closing in finally releases the stream even when publish throws.
                publishes.close();
            }
            if (optional.isPresent()) {
                Mqtt3Publish view = optional.get();
                String payload = new String(view.getPayloadAsBytes());
                Logger.d("MQTT", "Payload received: " + payload);
                try {
                    JSONObject jsonObject = new JSONObject(payload);
                    if (correlationId != null
                        && jsonObject.has("$correlationId")) {
                        result = correlationId
                            .equalsIgnoreCase(jsonObject.getString("$correlationId"));
                        // Clearing the id means a second reply to the same request cannot produce
                        // true again.
                        correlationId = null;
                    }
                } catch (Exception e) {
                    Logger.e(e);
                }
            } else {
                Logger.d("MQTT", "Didn't receive payload in time");
            }
            unsubscribeReply();
        }
        return result;
    }

    /**
     * Returns itself, so the callback-based variants below are methods of this same object.
     */
    @Override
    public AsyncExecutor.Async async() {
        return this;
    }

    /**
     * Runs connectBlocking in a CallbackTask; its exceptions, including "Invalid bootstrap", go to
     * the task's error path rather than to the caller.
     */
    @Override
    public hu.sydator.commons.threading.Cancellable connect(final DcpBootstrap newBootstrap, Callback<Void> onSuccess, Callback<Exception> onError) {
        return (new hu.sydator.commons.threading.CallbackTask<Void, Exception>(onSuccess, onError) {
            @Override
            public Void call(Void... params) throws Exception {
                connectBlocking(newBootstrap);
                return null;
            }
        }).executeAndReturn();
    }

    /**
     * Wraps disconnectBlocking; because that method does nothing when not connected, this is
     * harmless to call repeatedly.
     */
    @Override
    public hu.sydator.commons.threading.Cancellable disconnect(Callback<Void> onSuccess, Callback<Exception> onError) {
        return (new hu.sydator.commons.threading.CallbackTask<Void, Exception>(onSuccess, onError) {
            @Override
            public Void call(Void... params) {
                disconnectBlocking();
                return null;
            }
        }).executeAndReturn();
    }

    /**
     * Wraps sendKey; the IllegalStateException thrown when not ready is raised inside the task
     * rather than to the caller.
     */
    @Override
    public hu.sydator.commons.threading.Cancellable sendKey(final RemoteKeyCode key, Callback<Void> onSuccess, Callback<Exception> onError) {
        return new hu.sydator.commons.threading.CallbackTask<Void, Exception>(onSuccess, onError) {
            @Override
            public Void call(Void... params) {
                sendKey(key);
                return null;
            }
        }
            .executeAndReturn();
    }

    @Override
    public hu.sydator.commons.threading.Cancellable setVolume(final int volume, Callback<Void> onSuccess, Callback<Exception> onError) {
        return new hu.sydator.commons.threading.CallbackTask<Void, Exception>(onSuccess, onError) {
            @Override
            public Void call(Void... params) {
                setVolume(volume);
                return null;
            }
        }
            .executeAndReturn();
    }

    /**
     * Passes startPositionSeconds as the position, so -1 means no start position.
     */
    @Override
    public hu.sydator.commons.threading.Cancellable startVod(final String vodId, final JsonObject parameters, final int startPositionSeconds, Callback<Void> onSuccess, Callback<Exception> onError) {
        return new hu.sydator.commons.threading.CallbackTask<Void, Exception>(onSuccess, onError) {
            @Override
            public Void call(Void... params) {
                startVod(vodId, parameters, startPositionSeconds);
                return null;
            }
        }
            .executeAndReturn();
    }

    @Override
    public hu.sydator.commons.threading.Cancellable startLiveTv(final String channelId, final JsonObject parameters, Callback<Void> onSuccess, Callback<Exception> onError) {
        return new hu.sydator.commons.threading.CallbackTask<Void, Exception>(onSuccess, onError) {
            @Override
            public Void call(Void... params) {
                startLiveTv(channelId, parameters);
                return null;
            }
        }
            .executeAndReturn();
    }

    /**
     * useBookmark feeds the useStartPositionSeconds flag, which is written to the message as
     * "useBookmark".
     */
    @Override
    public hu.sydator.commons.threading.Cancellable startRecording(final String recordingId, final JsonObject parameters, final boolean useBookmark, final int startPositionSeconds, Callback<Void> onSuccess, Callback<Exception> onError) {
        return new hu.sydator.commons.threading.CallbackTask<Void, Exception>(onSuccess, onError) {
            @Override
            public Void call(Void... params) {
                startRecording(recordingId, parameters, useBookmark, startPositionSeconds);
                return null;
            }
        }
            .executeAndReturn();
    }

    @Override
    public hu.sydator.commons.threading.Cancellable startSearch(Callback<Void> onSuccess, Callback<Exception> onError) {
        return new hu.sydator.commons.threading.CallbackTask<Void, Exception>(onSuccess, onError) {
            @Override
            public Void call(Void... params) {
                startSearch();
                return null;
            }
        }
            .executeAndReturn();
    }

    /**
     * The boolean from checkStatus is handed to onSuccess, so a timeout or a mismatch arrives as
     * false, not as an error.
     */
    @Override
    public hu.sydator.commons.threading.Cancellable checkStatus(Callback<Boolean> onSuccess, Callback<Exception> onError) {
        return (new hu.sydator.commons.threading.CallbackTask<Boolean, Exception>(onSuccess, onError) {
            @Override
            public Boolean call(Void... params) throws Exception {
                return checkStatus();
            }
        }).executeAndReturn();
    }

    /**
     * Each constant's name field is the value sent as "contentType".
     */
    private enum ContentType {
        LIVE_TV("channel"),
        RECORDING("recording"),
        VOD("vod");

        String name;

        ContentType(String val) {
            name = val;
        }
    }

    /**
     * Each constant's name field is the value sent as tracking "originalIntent".
     */
    private enum TrackingIntent {
        SHOW_GLOW("OpenVIL"),
        REMOTE_KEY("remoteControlKey"),
        SHIFT_LIVE_TO_STB("ShiftLiveTVToSTB"),
        SHIFT_RECORDING_TO_STB("ShiftRecordingToSTB"),
        SHIFT_VOD_TO_STB("ShiftVODToSTB");

        String name;

        TrackingIntent(String val) {
            name = val;
        }

        /**
         * VOD and any other type fall to the default branch.
         */
        protected static TrackingIntent byContentType(ContentType contentType) {
            switch (contentType) {
                case RECORDING:
                    return SHIFT_RECORDING_TO_STB;
                case LIVE_TV:
                    return SHIFT_LIVE_TO_STB;
                default:
                    return SHIFT_VOD_TO_STB;
            }
        }
    }
}
