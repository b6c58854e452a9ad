/*
 * Sends remote-control commands to a device over MQTT as JSON envelopes, and checks that the
 * device answers. Each command method checks isReady, builds a payload, wraps it with
 * buildEnvelope and publishes it to the device's command topic, whose name is formed from the
 * device's topic base in Settings. connect must succeed before any command: connected is set only
 * after a SUCCESS connack, and is cleared by disconnect or by the callback given to the client
 * builder. checkStatus sends a query and waits for a reply whose correlation id matches
 * lastCorrelationId. The async variants run the same synchronous calls inside AsyncTask, and
 * async() returns this same instance, so both paths share one client and one connected flag.
 */
package de.meldalio.entertaintv.smartphone.service.implementation;

import android.net.Uri;

import com.google.gson.JsonObject;
import com.hivemq.client.mqtt.MqttGlobalPublishFilter;
import com.hivemq.client.mqtt.datatypes.MqttQos;
import com.hivemq.client.mqtt.datatypes.b;
import com.hivemq.client.mqtt.i_2;
import com.hivemq.client.mqtt.k.c;
import com.hivemq.client.mqtt.mqtt3.message.connect.connack.Mqtt3ConnAckReturnCode;

import commons.android.core.task.AsyncTask;
import commons.android.core.task.TaskHandle;
import commons.android.core.util.Callback;
import commons.android.core.util.DeviceIdentifiers;
import commons.android.core.util.DeviceInfo;

import de.meldalio.entertaintv.services.TerminalTypes;
import de.meldalio.entertaintv.smartphone.model.RemoteKeyCode;
import de.meldalio.entertaintv.smartphone.service.api.RemoteControlService;
import de.meldalio.entertaintv.smartphone.utils.Settings;

import logging.Logger;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import java9.util.Optional;

import org.json.JSONObject;

public class MqttServiceImpl implements RemoteControlService, RemoteControlService.AsyncInterface {

    private static final String logTag = "MQTT";
    /**
     * Topic suffixes; topicFor appends them directly to the device's topic base.
     */
    private static final String TOPIC_COMMAND = "_command";
    private static final String TOPIC_QUERY = "_query";
    private static final String TOPIC_REPLY = "_reply";
    /**
     * Seconds checkStatus waits for a reply before treating the device as unresponsive.
     */
    private static final long QUERY_TIMEOUT = 2L;

    /**
     * Created in connect and replaced on every reconnect; null until the first connect.
     */
    private c client;
    /**
     * Written by buildStatusQuery and compared, then cleared, in checkStatus.
     */
    private String lastCorrelationId;
    /**
     * Set only after a successful connack; cleared by disconnect and by the builder's disconnect
     * callback.
     */
    private boolean connected;

    /**
     * Takes a topic suffix, not a full topic. The payload is encoded with the platform default
     * charset and sent with AT_MOST_ONCE, so there is no delivery acknowledgement.
     */
    private void publish(String messagePayload, String topic) {
        String targetTopic = topicFor(topic);
        byte[] payload = messagePayload.getBytes();
        Logger.info(logTag, "Sending " + messagePayload + " to " + targetTopic);
        client.b().e(
            com.hivemq.client.mqtt.mqtt3.message.e.a.a()
                .d(targetTopic)
                .c(payload)
                .a(MqttQos.AT_MOST_ONCE)
                .b()
        );
    }

    /**
     * Unlike publish, this takes a full topic; checkStatus passes the result of topicFor.
     */
    private void subscribe(String topic) {
        Logger.info(logTag, "Subscribing to " + topic);
        client.b().h(((com.hivemq.client.mqtt.mqtt3.message.f.d_2.a) ((com.hivemq.client.mqtt.mqtt3.message.f.d_2.a) com.hivemq.client.mqtt.mqtt3.message.f.a.a()
            .c(b.a(topic)))
            .a(MqttQos.AT_MOST_ONCE))
            .b());
    }

    /**
     * Like a function, but apply may throw checked exceptions, which the checkStatus lambda needs.
     */
    private interface PublishesBody<T, R> {
        R apply(T publishes) throws Exception;
    }

    /**
     * try-with-resources closes the resource whether body returns or throws, and the returned
     * value remains usable after the close.
     */
    private static <T extends AutoCloseable, R> R withPublishes(T publishes, PublishesBody<T, R> body) throws Exception {
        try (T p = publishes) {
            return body.apply(p);
        }
    }

    /**
     * Takes a full topic, matching subscribe.
     */
    private void unsubscribe(String topic) {
        Logger.info(logTag, "Unsubscribing from " + topic);
        client.b().c(com.hivemq.client.mqtt.mqtt3.message.g.a.a()
            .c(b.a(topic))
            .b()
        );
    }

    /**
     * Every topic is built from Settings.getRemoteDevice() in topicFor, so commands need both a
     * live connection and current preferences.
     */
    private boolean isReady() {
        // Command methods throw IllegalStateException when this is false; checkStatus just returns
        // false.
        return connected && Settings.getRemoteDevice() != null;
    }

    /**
     * One random UUID serves as both $correlationId and tracking requestID, so the two always
     * match. It is not stored, so replies to commands are never matched, unlike status queries.
     */
    private String buildEnvelope(JsonObject payload, String actingAs, OriginalIntent originalIntent, JsonObject parameters) {
        String correlationId = UUID.randomUUID().toString();

        JsonObject envelope = new JsonObject();
        envelope.addProperty("$correlationId", correlationId);
        envelope.add("payload", payload);
        envelope.add("trackingInformation", buildTrackedEnvelope(actingAs, originalIntent, parameters, correlationId));
        return envelope.toString();
    }

    /**
     * The start position is chosen per content type. For a recording, useBookmark is always sent
     * and startPositionSeconds only when useBookmark is false. For other types it is sent only
     * when seconds > -1. For example, startVod(id, p, 120) sends startPositionSeconds 120, while
     * startChannel passes -1, so the key is omitted.
     */
    private String buildPlayContentMessage(ContentType contentType, String id, boolean useBookmark, int seconds, JsonObject extraParams) {
        JsonObject message = new JsonObject();
        message.addProperty("$type", "services.livetv.playcontent");
        message.addProperty("contentType", contentType.name);
        message.addProperty("contentId", id);
        message.addProperty("navigateToPlayer", true);

        // The bookmark flag is ignored for live TV and VOD.
        if (contentType == ContentType.RECORDING) {
            message.addProperty("useBookmark", useBookmark);
            if (!useBookmark) {
                message.addProperty("startPositionSeconds", seconds);
            }
        } else if (seconds > -1) {
            message.addProperty("startPositionSeconds", seconds);
        }

        // Start TV content from soft RC
        return buildEnvelope(message, "soft_rc", OriginalIntent.byContentType(contentType), extraParams);
    }

    /**
     * The key name is carried twice: as virtualKey in the payload and as key in the tracking
     * parameters.
     */
    private String buildRemoteKeyMessage(RemoteKeyCode keyCode) {
        JsonObject message = new JsonObject();
        message.addProperty("$type", "services.keyevent.sendkey");
        message.addProperty("virtualKey", keyCode.name());

        JsonObject keyParams = new JsonObject();
        keyParams.addProperty("key", keyCode.name());


        // Send RC key via soft RC
        return buildEnvelope(message, "soft_rc", OriginalIntent.REMOTE_KEY, keyParams);
    }

    /**
     * Carries no tracking parameters, because it passes null, and is tracked as a remote key
     * intent.
     */
    private String buildSearchMessage() {
        JsonObject intent = new JsonObject();
        intent.addProperty("pathname", "/appcore/searchmain");

        JsonObject message = new JsonObject();
        message.addProperty("$type", "services.route.startintent");
        message.addProperty("useExitWithMarker", "true");
        message.add("intent", intent);

        // Open search page via soft RC
        return buildEnvelope(message, "soft_rc", OriginalIntent.REMOTE_KEY, null);
    }

    /**
     * This is the only message sent with acting-as "voice" instead of "soft_rc".
     */
    private String buildGlowMessage() {
        JsonObject message = new JsonObject();
        message.addProperty("$type", "services.remote.show");
        message.addProperty("icon", "voicecloud");
        message.addProperty("timeout", "30000");

        // Show glow via voice
        return buildEnvelope(message, "voice", OriginalIntent.SHOW_GLOW, null);
    }

    /**
     * Side effect: overwrites lastCorrelationId, so each new query invalidates the previous one.
     * $replyToTopic names the full reply topic that checkStatus subscribes to. The tracking data
     * has no originalIntent, unlike buildTrackedEnvelope.
     */
    private String buildStatusQuery() {
        lastCorrelationId = UUID.randomUUID().toString();

        JsonObject message = new JsonObject();
        message.addProperty("$type", "services.instrumentation.getstatus");

        JsonObject envelope = new JsonObject();
        envelope.addProperty("$correlationId", lastCorrelationId);
        envelope.addProperty("$replyToTopic", topicFor(TOPIC_REPLY));
        envelope.add("payload", message);
        envelope.add("trackingInformation", buildTrackingInfo("soft_rc", lastCorrelationId));

        return envelope.toString();
    }

    /**
     * Requires Settings.getRemoteDevice() to be non-null, which callers ensure through isReady. No
     * separator is added: a base of "box1" plus "_command" gives "box1_command".
     */
    private String topicFor(String topic) {
        return Settings.getRemoteDevice().getTopicBase() + topic;
    }

    /**
     * Adds originalIntent to the common tracking fields. A null parameters object omits the key;
     * search, glow and volume pass null.
     */
    private JsonObject buildTrackedEnvelope(String actingAs, OriginalIntent originalIntent, JsonObject parameters, String correlationId) {
        JsonObject trackingInformation = buildTrackingInfo(actingAs, correlationId);
        trackingInformation.addProperty("originalIntent", originalIntent.name);
        if (parameters != null) {
            trackingInformation.add("parameters", parameters);
        }

        return trackingInformation;
    }

    /**
     * Fields shared by every outgoing envelope. triggerStatus is always "OK", and requestID
     * repeats the correlation id.
     */
    private JsonObject buildTrackingInfo(String actingAs, String correlationId) {
        JsonObject trackingInfo = new JsonObject();
        trackingInfo.addProperty("triggerStatus", "OK");
        trackingInfo.addProperty("triggerPhysicalDeviceID", DeviceIdentifiers.getDeviceId(DeviceInfo.get()));
        trackingInfo.addProperty("triggerTerminalType", TerminalTypes.SMARTPHONE);
        trackingInfo.addProperty("triggerActingAs", actingAs);
        trackingInfo.addProperty("requestID", correlationId);

        return trackingInfo;
    }

    /**
     * The value is sent with volumeMode "offset". For example, offset -2 sends volume -2 with that
     * mode rather than an absolute level.
     */
    private String buildVolumeMessage(int offset) {
        JsonObject message = new JsonObject();
        message.addProperty("$type", "services.volume.setvalue");
        message.addProperty("volume", offset);
        message.addProperty("volumeMode", "offset");

        // Set volume via soft RC
        return buildEnvelope(message, "soft_rc", OriginalIntent.REMOTE_KEY, null);
    }

    /**
     * Live TV passes -1 and useBookmark false, so the message has neither a start position nor a
     * bookmark flag. Like every command here, it logs and throws an IllegalStateException with no
     * message when not ready.
     */
    public void startChannel(String channelId, JsonObject parameters) throws IllegalStateException {
        if (isReady()) {
            publish(buildPlayContentMessage(ContentType.LIVE_TV, channelId, false, -1, parameters), TOPIC_COMMAND);
        } else {
            Logger.warning(logTag, "Unable to start channel: " + channelId);
            throw new IllegalStateException();
        }
    }

    /**
     * startPositionSeconds is only used when useBookmark is false.
     */
    public void startRecording(String recordingId, JsonObject parameters, boolean useBookmark, int startPositionSeconds) throws IllegalStateException {
        if (isReady()) {
            publish(buildPlayContentMessage(ContentType.RECORDING, recordingId, useBookmark, startPositionSeconds, parameters), TOPIC_COMMAND);
        } else {
            Logger.warning(logTag, "Unable to start recording: " + recordingId);
            throw new IllegalStateException();
        }
    }

    /**
     * Pass -1 to leave the start position out.
     */
    public void startVod(String vodId, JsonObject parameters, int startPositionSeconds) throws IllegalStateException {
        if (isReady()) {
            publish(buildPlayContentMessage(ContentType.VOD, vodId, false, startPositionSeconds, parameters), TOPIC_COMMAND);
        } else {
            Logger.warning(logTag, "Unable to start vod: " + vodId);
            throw new IllegalStateException();
        }
    }

    /**
     * Tracked as a remote key intent, with the key name as a parameter.
     */
    public void sendKey(RemoteKeyCode keyCode) throws IllegalStateException {
        if (isReady()) {
            publish(buildRemoteKeyMessage(keyCode), TOPIC_COMMAND);
        } else {
            Logger.warning(logTag, "Unable to send " + keyCode);
            throw new IllegalStateException();
        }
    }

    /**
     * Not-ready handling is the same as for the other commands.
     */
    public void setVolume(int offset) throws IllegalStateException {
        if (isReady()) {
            publish(buildVolumeMessage(offset), TOPIC_COMMAND);
        } else {
            Logger.warning(logTag, "Unable to set volume");
            throw new IllegalStateException();
        }
    }

    /**
     * Not-ready handling is the same as for the other commands.
     */
    public void showGlow() throws IllegalStateException {
        if (isReady()) {
            publish(buildGlowMessage(), TOPIC_COMMAND);
        } else {
            Logger.warning(logTag, "Unable to show glow");
            throw new IllegalStateException();
        }
    }

    /**
     * startChannel runs inside the task's call, so a not-ready IllegalStateException is raised
     * there, not by this method, and goes to the AsyncTask that holds errorCallback.
     */
    @Override
    public TaskHandle startChannelAsync(final String channelId, final JsonObject parameters, Callback<Void> successCallback, Callback<Exception> errorCallback) {
        return new AsyncTask<Void, Exception>(successCallback, errorCallback) {
            @Override
            public Void call(Void... params) throws IllegalStateException {
                startChannel(channelId, parameters);
                return null;
            }
        }.executeAndReturn();
    }

    /**
     * The Boolean handed to the task is checkStatus's result, false also when not ready or on
     * timeout.
     */
    @Override
    public TaskHandle checkStatusAsync(Callback<Boolean> successCallback, Callback<Exception> errorCallback) {
        return new AsyncTask<Boolean, Exception>(successCallback, errorCallback) {
            @Override
            public Boolean call(Void... params) throws Exception {
                return checkStatus();
            }
        }.executeAndReturn();
    }

    /**
     * Forwards every argument unchanged to startRecording inside the task.
     */
    @Override
    public TaskHandle startRecordingAsync(final String recordingId, final JsonObject parameters, final boolean useBookmark, final int startPositionSeconds, Callback<Void> successCallback, Callback<Exception> errorCallback) {
        return new AsyncTask<Void, Exception>(successCallback, errorCallback) {
            @Override
            public Void call(Void... params) throws IllegalStateException {
                startRecording(recordingId, parameters, useBookmark, startPositionSeconds);
                return null;
            }
        }.executeAndReturn();
    }

    /**
     * Runs disconnect in the task; it does nothing when there is no live connection.
     */
    @Override
    public TaskHandle disconnectAsync(Callback<Void> successCallback, Callback<Exception> errorCallback) {
        return new AsyncTask<Void, Exception>(successCallback, errorCallback) {
            @Override
            public Void call(Void... params) throws Exception {
                disconnect();
                return null;
            }
        }.executeAndReturn();
    }

    /**
     * Forwards to startVod inside the task.
     */
    @Override
    public TaskHandle startVodAsync(final String vodId, final JsonObject parameters, final int startPositionSeconds, Callback<Void> successCallback, Callback<Exception> errorCallback) {
        return new AsyncTask<Void, Exception>(successCallback, errorCallback) {
            @Override
            public Void call(Void... params) throws IllegalStateException {
                startVod(vodId, parameters, startPositionSeconds);
                return null;
            }
        }.executeAndReturn();
    }

    /**
     * connect disconnects any existing session first, so calling this while connected replaces the
     * client.
     */
    @Override
    public TaskHandle connectAsync(final String host, Callback<Void> successCallback, Callback<Exception> errorCallback) {
        return new AsyncTask<Void, Exception>(successCallback, errorCallback) {
            @Override
            public Void call(Void... params) throws Exception {
                connect(host);
                return null;
            }
        }.executeAndReturn();
    }

    /**
     * Wraps showGlow in a task.
     */
    @Override
    public TaskHandle showGlowAsync(Callback<Void> successCallback, Callback<Exception> errorCallback) {
        return new AsyncTask<Void, Exception>(successCallback, errorCallback) {
            @Override
            public Void call(Void... params) throws IllegalStateException {
                showGlow();
                return null;
            }
        }.executeAndReturn();
    }

    /**
     * Wraps sendKey in a task.
     */
    @Override
    public TaskHandle sendKeyAsync(final RemoteKeyCode keyCode, Callback<Void> successCallback, Callback<Exception> errorCallback) {
        return new AsyncTask<Void, Exception>(successCallback, errorCallback) {
            @Override
            public Void call(Void... params) throws IllegalStateException {
                sendKey(keyCode);
                return null;
            }
        }.executeAndReturn();
    }

    /**
     * Wraps setVolume in a task.
     */
    @Override
    public TaskHandle setVolumeAsync(final int offset, Callback<Void> successCallback, Callback<Exception> errorCallback) {
        return new AsyncTask<Void, Exception>(successCallback, errorCallback) {
            @Override
            public Void call(Void... params) throws IllegalStateException {
                setVolume(offset);
                return null;
            }
        }.executeAndReturn();
    }

    /**
     * Wraps startSearch in a task.
     */
    @Override
    public TaskHandle startSearchAsync(Callback<Void> successCallback, Callback<Exception> errorCallback) {
        return new AsyncTask<Void, Exception>(successCallback, errorCallback) {
            @Override
            public Void call(Void... params) throws IllegalStateException {
                startSearch();
                return null;
            }
        }.executeAndReturn();
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    /**
     * Returns true only if a reply arrives within QUERY_TIMEOUT seconds and its $correlationId
     * equals lastCorrelationId, ignoring case. It returns false without throwing when not ready,
     * on timeout, on a mismatch or on unparsable JSON.
     */
    public boolean checkStatus() throws Exception {
        boolean statusReceived = false;

        if (isReady()) {
            final String replyTopic = topicFor(TOPIC_REPLY);
            // Subscribe before publishing the query so that a reply sent right after the query is
            // not missed.
            // Wait for a reply that carries the correlation id of the status query
            Optional<com.hivemq.client.mqtt.mqtt3.message.e.b> optionalPublish = withPublishes(client.b().g(MqttGlobalPublishFilter.SUBSCRIBED), publishes -> {
                subscribe(replyTopic);

                publish(buildStatusQuery(), TOPIC_QUERY);

                // An empty Optional here is treated as a timeout by the else branch below.
                return publishes.g(QUERY_TIMEOUT, TimeUnit.SECONDS);
            });
            if (optionalPublish.isPresent()) {
                // Decoded with the default charset, which mirrors the getBytes call in publish.
                String payload = new String(optionalPublish.get().a());
                Logger.info(logTag, "Payload received: " + payload);

                try {
                    JSONObject json = new JSONObject(payload);
                    // A reply without $correlationId leaves the result false and keeps
                    // lastCorrelationId. When the key is present, the id is cleared after a single
                    // comparison.
                    if (lastCorrelationId != null && json.has("$correlationId")) {
                        statusReceived = lastCorrelationId.equalsIgnoreCase(json.getString("$correlationId"));
                        lastCorrelationId = null;

                    }
                } catch (Exception e) {
                    Logger.exception(e);
                }
            } else {
                Logger.info(logTag, "Didn't receive payload in time");
            }

            // Runs after both a received reply and a timeout, but is skipped if withPublishes
            // throws.
            unsubscribe(replyTopic);
        }

        return statusReceived;
    }

    /**
     * Throws a plain Exception with no message on a non-SUCCESS return code, leaving connected
     * false.
     */
    public void connect(String host) throws Exception {
        // Make sure it's disconnected
        disconnect();

        Logger.info(logTag, "Connecting");
        // Parsed only to extract the host name; the full string is also given to the builder.
        Uri url = Uri.parse(host);
        // Build the client, which clears the connected flag once it gets disconnected
        client = ((com.hivemq.client.mqtt.b) ((i_2) ((com.hivemq.client.mqtt.b) com.hivemq.client.mqtt.a.a()
            .e(onDisconnectedContext -> connected = false)
            .d(url.getHost())
            .a())
            .c()
            .b(host))
            .a())
            .f()
            .b();

        // connected becomes true only after this check passes.
        if (client.b().f().b() != Mqtt3ConnAckReturnCode.SUCCESS) {
            throw new Exception();
        }

        connected = true;
        Logger.info(logTag, "Connected");
    }

    /**
     * Does nothing unless connected and a client exists. The flag is cleared before the client
     * call, so the builder callback clearing it again is harmless. The client object is kept until
     * the next connect replaces it.
     */
    public void disconnect() {
        if (connected && client != null) {
            Logger.info(logTag, "Disconnecting");
            connected = false;
            client.b().d();
            Logger.info(logTag, "Disconnected");
        }
    }

    /**
     * Sends no tracking parameters and uses the remote key intent.
     */
    public void startSearch() throws IllegalStateException {
        if (isReady()) {
            publish(buildSearchMessage(), TOPIC_COMMAND);
        } else {
            Logger.warning(logTag, "Unable to initiate search");
            throw new IllegalStateException();
        }
    }

    /**
     * Returns this instance, so async calls share state with the synchronous ones.
     */
    @Override
    public AsyncInterface async() {
        return this;
    }

    /**
     * The name of each constant is the value sent as contentType.
     */
    private enum ContentType {
        LIVE_TV("channel"), RECORDING("recording"), VOD("vod");
        String name;
        ContentType(String name) {
            this.name = name;
        }
    }

    /**
     * The name of each constant is the value written to the tracking field originalIntent.
     */
    private enum OriginalIntent {
        SHOW_GLOW("OpenVIL"), REMOTE_KEY("remoteControlKey"),
        SHIFT_LIVE_TO_STB("ShiftLiveTVToSTB"), SHIFT_RECORDING_TO_STB("ShiftRecordingToSTB"), SHIFT_VOD_TO_STB("ShiftVODToSTB");

        String name;
        OriginalIntent(String name) {
            this.name = name;
        }

        /**
         * VOD falls to the default branch. A null argument makes the enum switch throw
         * NullPointerException.
         */
        protected static OriginalIntent byContentType(ContentType contentType) {
            switch (contentType) {
                case LIVE_TV:
                    return SHIFT_LIVE_TO_STB;
                case RECORDING:
                    return SHIFT_RECORDING_TO_STB;
                default:
                    return SHIFT_VOD_TO_STB;
            }
        }
    }
}
