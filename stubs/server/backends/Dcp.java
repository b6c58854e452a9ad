package backends;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the device control platform (stubs/, not the product's code), under /dcp: POST
 * /auth/bootstrap and POST /core/stb/devices/list answer from data/dcp.json; the stream management
 * keeps the stream locks while it runs: POST /streams locks one for the X-Terminal-ID (400
 * TOO_MANY_STREAMS past "maxStreams", 400 MISSING_TERMINAL_ID without the header), PUT
 * /streams/{id} is the heartbeat, DELETE /streams/{id} unlocks, GET /terminals lists the terminals
 * holding a stream. A bearer token that the sign-in stand-in did not issue, or that expired, gets
 * 403.
 */
public class Dcp
{
    private final StandInServers servers;
    /** stream id -> terminal id */
    private final Map<String, String> streams = new LinkedHashMap<>();

    Dcp(StandInServers servers)
    {
        this.servers = servers;
    }

    synchronized void handle(StandInServers.Call call, String path) throws IOException
    {
        String auth = call.header("Authorization");
        if (auth == null || !servers.signIn.isValidAccessToken(auth.replaceFirst("^Bearer ", "")))
        {
            call.send(403, "application/json", "{\"code\":\"TOKEN_EXPIRED\"}");
            return;
        }
        JsonObject data = servers.readData("dcp.json").getAsJsonObject();
        if (path.equals("/auth/bootstrap"))
        {
            call.sendJson(200, data.get("bootstrap"));
            return;
        }
        if (path.equals("/core/stb/devices/list"))
        {
            JsonObject o = new JsonObject();
            o.add("devices", data.get("devices"));
            call.sendJson(200, o);
            return;
        }
        if (path.equals("/terminals"))
        {
            JsonArray list = new JsonArray();
            for (String terminal : new java.util.LinkedHashSet<>(streams.values()))
            {
                JsonObject t = new JsonObject();
                t.addProperty("id", terminal);
                list.add(t);
            }
            call.sendJson(200, list);
            return;
        }
        String terminal = call.header("X-Terminal-ID");
        if (terminal == null || terminal.isEmpty())
        {
            error(call, "MISSING_TERMINAL_ID");
            return;
        }
        long interval = data.get("heartbeatInterval").getAsLong();
        if (path.equals("/streams") && call.method.equals("POST"))
        {
            if (streams.size() >= data.get("maxStreams").getAsInt())
            {
                error(call, "TOO_MANY_STREAMS");
                return;
            }
            String id = UUID.randomUUID().toString();
            streams.put(id, terminal);
            JsonObject o = new JsonObject();
            o.addProperty("streamId", id);
            o.addProperty("heartbeatInterval", interval);
            call.sendJson(201, o);
            return;
        }
        if (path.startsWith("/streams/"))
        {
            String id = path.substring("/streams/".length());
            if (!terminal.equals(streams.get(id)))
            {
                error(call, "CONDITIONAL_CHECK_FAILED");
                return;
            }
            if (call.method.equals("DELETE"))
            {
                streams.remove(id);
                call.send(204, "application/json", "");
                return;
            }
            JsonObject o = new JsonObject();
            o.addProperty("heartbeatInterval", interval);
            call.sendJson(200, o);
            return;
        }
        call.send(404, "text/plain", "not found");
    }

    private static void error(StandInServers.Call call, String code) throws IOException
    {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", code);
        call.sendJson(400, o);
    }
}
