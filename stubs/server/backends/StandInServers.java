package backends;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the servers the app talks to, on one loopback port (stubs/, not the product's code).
 * It serves, from the data files in stubs/server/backends/data and from the state it keeps while it runs:
 * the app configuration service (GET /session, /metadata/, /metadata/{key}), the login host and the
 * TV middleware (/EDS/JSON/*, /EPG/...: {@link TvMiddleware}), a plain sign-in stand-in for the one
 * test user (/sam3/...: {@link SignIn}), the VOD backend (/vod/...: {@link VodBackend}), DCP
 * (/dcp/...: {@link Dcp}), the SQM configuration and upload servers (/sqm/...: {@link Sqm}), an
 * ATI hit sink (/ati/hit, hits kept) and a licence server that
 * always refuses (/licence). Every URL it hands out points back at itself, so the app learns them
 * in the order the real start-up chain does. The app's fixed configuration host is pointed here by
 * the setting named in {@link #CONFIG_HOST_PROPERTY}. A test may count the requests that reached
 * it, refuse one request as a failing backend would and replace configuration entries.
 *
 * Start: {@code java backends.StandInServers [port] [dataDir]} or {@link #start(int)} from a
 * test (port 0 picks a free one).
 */
public class StandInServers
{
    /** The setting (a system property) that app/core/ServiceLocator reads for its configuration host. */
    public static final String CONFIG_HOST_PROPERTY = "app.config.host";

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final File dataDir;
    final String base;
    final TvMiddleware tv;
    final SignIn signIn;
    final VodBackend vod;
    final Dcp dcp;
    final Sqm sqm;
    /** The query of each ATI hit, oldest first. */
    private final List<String> atiHitQueries = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** When false, every request is refused with 503, as a host that is down. */
    volatile boolean online = true;
    /** The next request whose path holds this is refused with 503, once (null: none). */
    private volatile String failOnce;
    /** Requests served, by path. */
    private final Map<String, AtomicInteger> requests = new java.util.concurrent.ConcurrentHashMap<>();
    /** Configuration entries that replace those of metadata.json while set. */
    private final Map<String, JsonElement> metadataOverrides = new java.util.concurrent.ConcurrentHashMap<>();
    private final HttpServer server;

    private StandInServers(int port, File dataDir) throws IOException
    {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        signIn = new SignIn(this);
        tv = new TvMiddleware(this);
        vod = new VodBackend(this);
        dcp = new Dcp(this);
        sqm = new Sqm(this);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static StandInServers start(int port) throws IOException
    {
        return new StandInServers(port, new File(System.getProperty("stubs.data", "stubs/server/backends/data")));
    }

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : System.getProperty("stubs.data", "stubs/server/backends/data"));
        StandInServers s = new StandInServers(port, data);
        System.out.println("Stand-in servers at " + s.getBaseUrl() + " (-D" + CONFIG_HOST_PROPERTY + "=" + s.getBaseUrl() + ")");
    }

    public String getBaseUrl()
    {
        return base;
    }

    public void stop()
    {
        server.stop(0);
    }

    public void setOnline(boolean online)
    {
        this.online = online;
    }

    public int getAtiHitCount()
    {
        return atiHitQueries.size();
    }

    /** The queries of the ATI hits so far, decoded, oldest first. */
    public List<String> getAtiHits()
    {
        return new java.util.ArrayList<>(atiHitQueries);
    }

    /** Refuses the next request whose path holds pathPart with 503, as a failing backend would, once. */
    public void failOnce(String pathPart)
    {
        failOnce = pathPart;
    }

    /** The number of requests so far whose path holds pathPart. */
    public int getRequestCount(String pathPart)
    {
        int n = 0;
        for (Map.Entry<String, AtomicInteger> e : requests.entrySet())
        {
            n += e.getKey().contains(pathPart) ? e.getValue().get() : 0;
        }
        return n;
    }

    /** Serves value as the configuration entry key in place of metadata.json's (null: metadata.json's again). */
    public void setMetadata(String key, JsonElement value)
    {
        if (value == null)
        {
            metadataOverrides.remove(key);
        }
        else
        {
            metadataOverrides.put(key, value);
        }
    }

    public SignIn signIn()
    {
        return signIn;
    }

    public Sqm sqm()
    {
        return sqm;
    }

    public VodBackend vod()
    {
        return vod;
    }

    public TvMiddleware tv()
    {
        return tv;
    }

    // ---------------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException
    {
        Call call = new Call(ex);
        try
        {
            String path = ex.getRequestURI().getPath();
            requests.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
            String fail = failOnce;
            boolean failing = fail != null && path.contains(fail);
            if (failing)
            {
                failOnce = null;
            }
            if (!online || failing)
            {
                call.send(503, "text/plain", "offline");
            }
            else if (path.startsWith("/EDS/") || path.startsWith("/EPG"))
            {
                tv.handle(call, path);
            }
            else if (path.startsWith("/sam3"))
            {
                signIn.handle(call, path.substring(5));
            }
            else if (path.startsWith("/vod"))
            {
                vod.handle(call, path.substring(4));
            }
            else if (path.startsWith("/dcp"))
            {
                dcp.handle(call, path.substring(4));
            }
            else if (path.startsWith("/sqm"))
            {
                sqm.handle(call, path.substring(4));
            }
            else if (path.equals("/ati/hit"))
            {
                atiHitQueries.add(URLDecoder.decode(String.valueOf(ex.getRequestURI().getRawQuery()), "UTF-8"));
                call.send(204, "text/plain", "");
            }
            else if (path.startsWith("/media/"))
            {
                Media.handle(ex);
            }
            else if (path.equals("/licence"))
            {
                call.send(403, "text/plain", "licence refused");
            }
            else if (path.equals("/session"))
            {
                SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ssZ");
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                JsonObject o = new JsonObject();
                o.addProperty("sessionKey", Long.toHexString(Double.doubleToLongBits(Math.random())));
                o.addProperty("expiration", f.format(new Date(System.currentTimeMillis() + 3600_000L)));
                call.sendJson(200, o);
            }
            else if (path.startsWith("/metadata"))
            {
                JsonObject metadata = readData("metadata.json").getAsJsonObject();
                metadataOverrides.forEach(metadata::add);
                String key = path.replaceFirst("^/metadata/?", "");
                JsonElement answer = key.isEmpty() ? metadata : metadata.get(key);
                if (answer == null)
                {
                    call.send(404, "application/json", "{\"error\":\"no such key\"}");
                }
                else
                {
                    call.sendJson(200, answer);
                }
            }
            else
            {
                call.send(404, "text/plain", "not found: " + path);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            call.send(500, "text/plain", String.valueOf(e));
        }
    }

    /** A data file as JSON, with "{base}" replaced by this server's address. */
    JsonElement readData(String name) throws IOException
    {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("{base}", base));
    }

    boolean hasData(String name)
    {
        return new File(dataDir, name).isFile();
    }

    /** One request and its answer. */
    static class Call
    {
        final HttpExchange ex;
        final String method;
        final Map<String, String> query;
        private String body;

        Call(HttpExchange ex)
        {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            this.query = parseForm(ex.getRequestURI().getRawQuery());
        }

        String body() throws IOException
        {
            if (body == null)
            {
                body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            }
            return body;
        }

        JsonObject json() throws IOException
        {
            String b = body();
            return b.isEmpty() ? new JsonObject() : JsonParser.parseString(b).getAsJsonObject();
        }

        Map<String, String> form() throws IOException
        {
            return parseForm(body());
        }

        String header(String name)
        {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** A cookie sent by the client, or null. */
        String cookie(String name)
        {
            List<String> headers = ex.getRequestHeaders().get("Cookie");
            if (headers != null)
            {
                for (String h : headers)
                {
                    for (String part : h.split(";"))
                    {
                        String[] kv = part.trim().split("=", 2);
                        if (kv.length == 2 && kv[0].equals(name))
                        {
                            return kv[1].replace("\"", "");
                        }
                    }
                }
            }
            return null;
        }

        void setHeader(String name, String value)
        {
            ex.getResponseHeaders().add(name, value);
        }

        void sendJson(int status, JsonElement json) throws IOException
        {
            send(status, "application/json; charset=utf-8", GSON.toJson(json));
        }

        void send(int status, String type, String text) throws IOException
        {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", type);
            boolean noBody = bytes.length == 0 || status == 204 || status == 304 || "HEAD".equals(method);
            ex.sendResponseHeaders(status, noBody ? -1 : bytes.length);
            if (!noBody)
            {
                try (OutputStream out = ex.getResponseBody())
                {
                    out.write(bytes);
                }
            }
            ex.close();
        }

        static Map<String, String> parseForm(String raw)
        {
            Map<String, String> map = new LinkedHashMap<>();
            if (raw != null && !raw.isEmpty())
            {
                for (String pair : raw.split("&"))
                {
                    String[] kv = pair.split("=", 2);
                    map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
            return map;
        }
    }
}
