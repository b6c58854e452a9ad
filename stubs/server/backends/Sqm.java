package backends;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the SQM servers (stubs/, not the product's code), under /sqm: the TR-069 style
 * configuration servers and the upload servers of heartbeats, error events and crash reports.
 * Every request needs HTTP digest authentication (RFC 2617, qop auth, MD5) for a device account:
 * any user name with an empty password. A request without a valid answer to a nonce that this
 * server issued gets 401 with a fresh challenge. POST /sqm/{server} on a configuration server
 * (a key of data/sqm.json) answers its parameter list as ParameterValueStructs and keeps the body,
 * which {@link #configBodies()} hands back; POST /sqm/upload/{kind} keeps the body, which
 * {@link #uploads(String)} hands back.
 */
public class Sqm
{
    private final StandInServers servers;
    private final Set<String> nonces = ConcurrentHashMap.newKeySet();
    private final Map<String, List<String>> uploads = new HashMap<>();
    private final List<String> configBodies = new ArrayList<>();

    Sqm(StandInServers servers)
    {
        this.servers = servers;
    }

    /** The bodies uploaded to /sqm/upload/{kind}, oldest first. */
    public synchronized List<String> uploads(String kind)
    {
        return new ArrayList<>(uploads.getOrDefault(kind, Collections.emptyList()));
    }

    /** The bodies posted to the configuration servers, oldest first. */
    public synchronized List<String> configBodies()
    {
        return new ArrayList<>(configBodies);
    }

    void handle(StandInServers.Call call, String path) throws IOException
    {
        if (!authorized(call, "/sqm" + path))
        {
            String nonce = UUID.randomUUID().toString().replace("-", "");
            nonces.add(nonce);
            call.setHeader("WWW-Authenticate", "Digest realm=\"acs\", qop=\"auth\", nonce=\"" + nonce + "\", opaque=\"" + md5(nonce) + "\"");
            call.send(401, "text/plain", "");
            return;
        }
        if (path.startsWith("/upload/"))
        {
            synchronized (this)
            {
                uploads.computeIfAbsent(path.substring("/upload/".length()), k -> new ArrayList<>()).add(call.body());
            }
            call.send(200, "text/plain", "");
            return;
        }
        JsonObject data = servers.readData("sqm.json").getAsJsonObject();
        JsonObject parameters = data.getAsJsonObject(path.substring(1));
        if (parameters == null)
        {
            call.send(404, "text/plain", "not found");
            return;
        }
        synchronized (this)
        {
            configBodies.add(call.body());
        }
        StringBuilder xml = new StringBuilder("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:cwmp=\"urn:dslforum-org:cwmp-1-0\"><soap:Body><cwmp:GetParameterValuesResponse><ParameterList>");
        for (String name : parameters.keySet())
        {
            xml.append("<ParameterValueStruct><Name>").append(name).append("</Name><Value>")
                    .append(parameters.get(name).getAsString()).append("</Value></ParameterValueStruct>");
        }
        call.send(200, "text/xml; charset=utf-8", xml.append("</ParameterList></cwmp:GetParameterValuesResponse></soap:Body></soap:Envelope>").toString());
    }

    private boolean authorized(StandInServers.Call call, String uri)
    {
        String header = call.header("Authorization");
        if (header == null || !header.trim().startsWith("Digest "))
        {
            return false;
        }
        Map<String, String> f = new HashMap<>();
        for (String part : header.trim().substring("Digest ".length()).split(","))
        {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2)
            {
                f.put(kv[0], kv[1].replace("\"", ""));
            }
        }
        if (!nonces.contains(f.get("nonce")) || !uri.equals(f.get("uri")))
        {
            return false;
        }
        String ha1 = md5(f.get("username") + ":" + f.get("realm") + ":");
        String ha2 = md5(call.method + ":" + uri);
        String expected = md5(ha1 + ":" + f.get("nonce") + ":" + f.get("nc") + ":" + f.get("cnonce") + ":" + f.get("qop") + ":" + ha2);
        return expected.equals(f.get("response")) && nonces.remove(f.get("nonce"));
    }

    private static String md5(String text)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
