package backends;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hivemq.client.mqtt.MqttClient;
import com.hivemq.client.mqtt.datatypes.MqttQos;
import com.hivemq.client.mqtt.mqtt3.Mqtt3AsyncClient;
import com.hivemq.client.mqtt.mqtt3.message.publish.Mqtt3Publish;

import java.io.Closeable;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the TV box, a device (stubs/, not the product's code): an MQTT client on the
 * {@link MqttBroker} that subscribes to the box's command and query topics (the DCP bootstrap's
 * templates in data/dcp.json with {device} set to the box's physicalDeviceId). A command changes
 * the box's state (the content it plays, the last key, the volume) and is kept for whoever watches
 * the box; a status query ("services.instrumentation.getstatus") is answered on the query's
 * $replyToTopic with its $correlationId and the box's state.
 */
public class TvBox implements Closeable
{
    private final Mqtt3AsyncClient client;
    private final BlockingQueue<JsonObject> commands = new LinkedBlockingQueue<>();
    private String contentType = "channel";
    private String contentId = "";
    private String lastKey = "";
    private int volume = 20;

    public TvBox(MqttBroker broker, String commandTopic, String queryTopic) throws Exception
    {
        client = MqttClient.builder().useMqttVersion3().identifier("tv-box-" + System.nanoTime())
                .serverHost("127.0.0.1").serverPort(broker.plainPort).buildAsync();
        client.connect().get(5, TimeUnit.SECONDS);
        client.subscribeWith().topicFilter(commandTopic).qos(MqttQos.AT_LEAST_ONCE).callback(this::onCommand).send()
                .get(5, TimeUnit.SECONDS);
        client.subscribeWith().topicFilter(queryTopic).qos(MqttQos.AT_LEAST_ONCE).callback(this::onQuery).send()
                .get(5, TimeUnit.SECONDS);
    }

    /** The next command that reached the box (its payload), or null when none came in time. */
    public JsonObject nextCommand(long timeout, TimeUnit unit) throws InterruptedException
    {
        return commands.poll(timeout, unit);
    }

    private static JsonObject read(Mqtt3Publish publish)
    {
        return JsonParser.parseString(new String(publish.getPayloadAsBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private synchronized void onCommand(Mqtt3Publish publish)
    {
        JsonObject payload = read(publish).getAsJsonObject("payload");
        String type = payload.get("$type").getAsString();
        if (type.equals("services.livetv.playcontent"))
        {
            contentType = payload.get("contentType").getAsString();
            contentId = payload.get("contentId").getAsString();
        }
        else if (type.equals("services.keyevent.sendkey"))
        {
            lastKey = payload.get("virtualKey").getAsString();
        }
        else if (type.equals("services.volume.setvalue"))
        {
            volume = Math.max(0, Math.min(100, volume + payload.get("volume").getAsInt()));
        }
        commands.add(payload);
    }

    private synchronized void onQuery(Mqtt3Publish publish)
    {
        JsonObject query = read(publish);
        if (!query.has("$replyToTopic")
                || !"services.instrumentation.getstatus".equals(query.getAsJsonObject("payload").get("$type").getAsString()))
        {
            return;
        }
        JsonObject status = new JsonObject();
        status.addProperty("$type", "services.instrumentation.status");
        status.addProperty("contentType", contentType);
        status.addProperty("contentId", contentId);
        status.addProperty("lastKey", lastKey);
        status.addProperty("volume", volume);
        JsonObject reply = new JsonObject();
        reply.addProperty("$correlationId", query.get("$correlationId").getAsString());
        reply.add("payload", status);
        client.publishWith().topic(query.get("$replyToTopic").getAsString()).qos(MqttQos.AT_LEAST_ONCE)
                .payload(reply.toString().getBytes(StandardCharsets.UTF_8)).send();
    }

    @Override
    public void close()
    {
        client.disconnect();
    }
}
