package backends;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the VOD backend (stubs/, not the product's code), under /vod. Its pages, lanes,
 * menu, asset details, player and URL mapping are the JSON files in data/vod (GET /vod/X serves
 * data/vod/X.json; "{base}" in them becomes this server's address, so every href points back
 * here), reached from the bootstrap (data/vod/bootstrap.json). GET /vod/watchlist and /vod/mymovies
 * give the lane of the watchlist's assets and of the movies bought (data/vod/mymovies/ids.json); GET
 * /vod/themes lists the theme channels subscribed, PUT or DELETE /vod/themes/{id} changes them. GET /vod/lastplayed gives the lane
 * of the bookmarked assets, each with its position and the time of its last bookmark. It keeps the user's watchlist and
 * player bookmarks while it runs, each list with an ETag that changes with it (If-None-Match gives
 * 304): GET /vod/watchlist/ids, PUT or DELETE /vod/watchlist/{assetId} (answers the asset's tag with
 * the action that now applies), GET /vod/bookmarks/ids, PUT /vod/bookmarks/{assetId} (form
 * position, audioLanguage, subtitleLanguage) and DELETE /vod/bookmarks. An asset's details carry
 * its current tag, the player answer the user's bookmark, and GET /vod/smil/{assetId} is the DCAM
 * answer: a SMIL document whose media is the asset's stream on the streaming host. GET /vod/suggestions
 * serves data/vod/suggestions/{movie}.json where the movie has one. It stands in for billing too, which
 * answers unpaid: POST /vod/purchase (JSON movieNumber, productUrn, webCompletionUrl) opens a transaction
 * and redirects to it (GET /vod/transactions/{id}), whose payment page takes no payment and sends the
 * browser back to the webCompletionUrl, and whose claim (POST .../claim) confirms no purchase unless a
 * test sets {@link #paid}. The download rights answer under /vod/downloads (see {@link #downloadChecks}).
 */
public class VodBackend
{
    private final StandInServers servers;
    private final Set<String> watchlist = new LinkedHashSet<>();
    /** The theme channels (data/vod/themechannels.json) that the user subscribed */
    private final Set<String> themes = new LinkedHashSet<>();
    private final Map<String, JsonObject> bookmarks = new LinkedHashMap<>();
    /** The purchases opened: transaction id -> request (movieNumber, productUrn, webCompletionUrl) */
    private final Map<String, JsonObject> transactions = new LinkedHashMap<>();
    /** The content numbers whose download was checked, in order */
    private final List<String> downloadChecks = new ArrayList<>();
    /** The devices granted a download, per content number */
    private final Map<String, Set<String>> downloadGrants = new LinkedHashMap<>();
    /** The movies whose download rights ended while the stand-in runs, beside those the data names expired */
    private final Set<String> expiredMovies = new LinkedHashSet<>();
    /** Billing answers unpaid; a test alone may set this to see a claim confirmed. */
    public volatile boolean paid;
    private int watchlistVersion = 1;
    private int bookmarksVersion = 1;

    VodBackend(StandInServers servers)
    {
        this.servers = servers;
    }

    synchronized void handle(StandInServers.Call call, String path) throws IOException
    {
        if (path.equals("/watchlist") || path.equals("/mymovies"))
        {
            // the lane of the watchlist's assets, or of the movies bought (data/vod/mymovies.json lists their ids)
            Iterable<JsonElement> ids = path.equals("/watchlist") ? new Gson().toJsonTree(watchlist).getAsJsonArray()
                : servers.readData("vod/mymovies/ids.json").getAsJsonObject().getAsJsonArray("itemList");
            JsonArray items = new JsonArray();
            for (JsonElement id : ids)
            {
                JsonObject asset = servers.readData("vod/assetdetails/" + id.getAsString() + ".json").getAsJsonObject().getAsJsonObject("content");
                asset.getAsJsonObject("contentInformation").add("tag", tag(id.getAsString()));
                items.add(asset);
            }
            JsonObject content = new JsonObject();
            content.add("items", items);
            JsonObject o = new JsonObject();
            o.addProperty("$type", path.substring(1));
            o.add("content", content);
            call.sendJson(200, o);
            return;
        }
        if (path.equals("/lastplayed"))
        {
            // the lane of the bookmarked assets, each with its position and the time of its last bookmark
            JsonArray items = new JsonArray();
            for (JsonObject bookmark : bookmarks.values())
            {
                String id = bookmark.get("assetId").getAsString();
                if (!servers.hasData("vod/assetdetails/" + id + ".json"))
                {
                    continue;
                }
                JsonObject info = servers.readData("vod/assetdetails/" + id + ".json").getAsJsonObject().getAsJsonObject("content").getAsJsonObject("contentInformation");
                JsonObject item = new JsonObject();
                item.addProperty("id", id);
                item.addProperty("type", "LastPlayedAsset");
                item.add("title", info.get("title"));
                item.add("duration", info.get("runtime"));
                item.add("details", link(servers.base + "/vod/assetdetails/" + id));
                item.add("image", info.getAsJsonArray("images").get(0));
                item.add("position", bookmark.get("position"));
                item.addProperty("lastPlaybackTimestamp", bookmark.get("updatedOn").getAsString().replace("Z", ".0000000Z"));
                items.add(item);
            }
            JsonObject content = new JsonObject();
            content.add("items", items);
            JsonObject o = new JsonObject();
            o.addProperty("$type", "lastplayed");
            o.add("content", content);
            call.sendJson(200, o);
            return;
        }
        if (path.startsWith("/themes"))
        {
            String id = path.replaceFirst("^/themes/?", "");
            if (id.isEmpty())
            {
                JsonObject o = new JsonObject();
                o.add("subscriptions", new Gson().toJsonTree(themes));
                call.sendJson(200, o);
                return;
            }
            if (call.method.equals("PUT") || call.method.equals("POST"))
            {
                themes.add(id);
            }
            else
            {
                themes.remove(id);
            }
            call.send(204, "text/plain", "");
            return;
        }
        if (path.startsWith("/watchlist/"))
        {
            String id = path.substring("/watchlist/".length());
            if (id.equals("ids"))
            {
                JsonObject o = new JsonObject();
                o.addProperty("$type", "watchlist");
                JsonArray ids = new JsonArray();
                watchlist.forEach(ids::add);
                o.add("taggedIds", ids);
                sendTagged(call, "w" + watchlistVersion, o);
                return;
            }
            if (call.method.equals("PUT") ? watchlist.add(id) : call.method.equals("DELETE") && watchlist.remove(id))
            {
                watchlistVersion++;
            }
            call.sendJson(200, tag(id));
            return;
        }
        if (path.startsWith("/bookmarks"))
        {
            String id = path.replaceFirst("^/bookmarks/?", "");
            if (id.equals("ids"))
            {
                JsonObject o = new JsonObject();
                o.addProperty("$type", "bookmarks");
                JsonArray items = new JsonArray();
                bookmarks.values().forEach(items::add);
                o.add("items", items);
                sendTagged(call, "b" + bookmarksVersion, o);
                return;
            }
            if (call.method.equals("DELETE") && id.isEmpty())
            {
                bookmarks.clear();
            }
            else if (!id.isEmpty() && (call.method.equals("PUT") || call.method.equals("POST")))
            {
                Map<String, String> form = call.form();
                JsonObject item = new JsonObject();
                item.addProperty("assetId", id);
                item.addProperty("position", Integer.parseInt(form.getOrDefault("position", "0")));
                item.addProperty("audioLanguage", form.getOrDefault("audioLanguage", "de"));
                if (form.containsKey("subtitleLanguage"))
                {
                    item.addProperty("subtitleLanguage", form.get("subtitleLanguage"));
                }
                item.addProperty("updatedOn", TvMiddleware.isoTime(System.currentTimeMillis()));
                bookmarks.remove(id);
                bookmarks.put(id, item);
            }
            else
            {
                call.send(405, "text/plain", "");
                return;
            }
            bookmarksVersion++;
            call.send(204, "text/plain", "");
            return;
        }
        if (path.startsWith("/smil/"))
        {
            // the DCAM answer: the SMIL document naming the stream
            String media = servers.base + "/media/vod/" + path.substring("/smil/".length()) + "/index.mpd";
            call.send(200, "application/smil+xml", "<smil><body><seq><media src=\"" + media + "\" id=\"1\"/></seq></body></smil>");
            return;
        }
        if (path.startsWith("/downloads/"))
        {
            downloads(call, path.substring("/downloads/".length()));
            return;
        }
        if (path.equals("/purchase") || path.startsWith("/transactions/"))
        {
            purchase(call, path);
            return;
        }
        if (path.equals("/suggestions") && servers.hasData("vod/suggestions/" + call.query.get("movie") + ".json"))
        {
            path = "/suggestions/" + call.query.get("movie");
        }
        String name = "vod" + path.replaceAll("/+$", "") + ".json";
        if (path.contains("..") || !servers.hasData(name))
        {
            call.send(404, "application/json", "{\"error\":\"not found\"}");
            return;
        }
        JsonElement page = servers.readData(name);
        if (path.startsWith("/assetdetails/"))
        {
            JsonObject info = page.getAsJsonObject().getAsJsonObject("content").getAsJsonObject("contentInformation");
            info.add("tag", tag(info.get("id").getAsString()));
        }
        if (path.startsWith("/player/") && bookmarks.containsKey(path.substring("/player/".length())))
        {
            // the player answer carries the user's bookmark of the asset
            JsonObject bookmark = page.getAsJsonObject().getAsJsonObject("content").getAsJsonObject("feature").getAsJsonObject("bookmark");
            bookmark.add("position", bookmarks.get(path.substring("/player/".length())).get("position"));
        }
        call.sendJson(200, page);
    }

    /**
     * The download rights, from data/vod/downloads.json: GET checkdownload/{contentNumber} keeps the check and
     * answers from the content's rights (allowed, and "downloads": how many devices may download it, no limit
     * without it); a device (X-Device-Authorization) that may download it is counted once, past the limit
     * other devices are refused. POST synchronize (JSON movieIDs) lists those of the movies that the data's
     * "expired" names or whose rights ended ({@link #expire}).
     */
    private void downloads(StandInServers.Call call, String path) throws IOException
    {
        JsonObject data = servers.readData("vod/downloads.json").getAsJsonObject();
        JsonObject o = new JsonObject();
        if (path.startsWith("checkdownload/"))
        {
            String content = path.substring("checkdownload/".length());
            downloadChecks.add(content);
            JsonObject rights = data.getAsJsonObject("rights").getAsJsonObject(content);
            Set<String> devices = downloadGrants.computeIfAbsent(content, c -> new LinkedHashSet<>());
            String device = String.valueOf(call.header("X-Device-Authorization"));
            boolean unlimited = rights != null && !rights.has("downloads");
            int others = devices.size() - (devices.contains(device) ? 1 : 0);
            int remaining = unlimited || rights == null ? 0 : rights.get("downloads").getAsInt() - others;
            boolean allowed = rights != null && rights.get("allowed").getAsBoolean() && (unlimited || remaining > 0);
            if (allowed)
            {
                o.addProperty("downloadedOnThisDevice", !devices.add(device));
            }
            o.addProperty("notDownloadable", !allowed);
            o.addProperty("unlimitedDownload", allowed && unlimited);
            o.addProperty("remainingDownloads", Math.max(remaining, 0));
        }
        else
        {
            JsonArray expired = new JsonArray();
            for (JsonElement id : call.json().getAsJsonArray("movieIDs"))
            {
                if (data.getAsJsonArray("expired").contains(id) || expiredMovies.contains(id.getAsString()))
                {
                    JsonObject item = new JsonObject();
                    item.add("id", id);
                    expired.add(item);
                }
            }
            o.add("expiredDownloads", expired);
        }
        call.sendJson(200, o);
    }

    /** The billing stand-in: opens a transaction, shows a payment page that takes no payment, claims. */
    private void purchase(StandInServers.Call call, String path) throws IOException
    {
        if (path.equals("/purchase"))
        {
            String id = "t" + (transactions.size() + 1);
            transactions.put(id, call.json());
            JsonObject o = new JsonObject();
            o.addProperty("$type", "redirect");
            o.addProperty("redirectUrl", servers.base + "/vod/transactions/" + id);
            call.sendJson(201, o);
            return;
        }
        String[] parts = path.split("/");
        JsonObject request = transactions.get(parts[2]);
        if (request == null)
        {
            call.send(404, "application/json", "{\"error\":\"no such transaction\"}");
            return;
        }
        String href = servers.base + "/vod/transactions/" + parts[2];
        if (parts.length == 3)
        {
            JsonObject o = new JsonObject();
            o.addProperty("$type", "web-purchase-transaction");
            o.addProperty("transactionId", parts[2]);
            o.add("productNumber", request.get("productUrn"));
            o.add("claim", link(href + "/claim"));
            JsonObject copas = new JsonObject();
            copas.add("payment", link(href + "/payment"));
            o.add("copas", copas);
            call.sendJson(200, o);
        }
        else if (parts[3].equals("payment"))
        {
            // the payment page: no payment is taken here; the user is sent back to the app
            call.setHeader("Location", request.get("webCompletionUrl").getAsString());
            call.send(302, "text/plain", "");
        }
        else
        {
            JsonObject o = new JsonObject();
            o.addProperty("$type", paid ? "purchase-confirmation" : "error");
            if (!paid)
            {
                o.addProperty("errorCode", "PaymentMissing");
                o.addProperty("message", "The transaction " + parts[2] + " was not paid");
            }
            call.sendJson(200, o);
        }
    }

    private static JsonObject link(String href)
    {
        JsonObject o = new JsonObject();
        o.addProperty("href", href);
        return o;
    }

    /** The personalisation ids of the theme channels subscribed. */
    public synchronized Set<String> themes()
    {
        return new LinkedHashSet<>(themes);
    }

    /** The ids of the watchlist's assets. */
    public synchronized Set<String> watchlist()
    {
        return new LinkedHashSet<>(watchlist);
    }

    /** The content numbers whose download was checked, in order. */
    public synchronized List<String> downloadChecks()
    {
        return new ArrayList<>(downloadChecks);
    }

    /** Ends the download rights of the movie: synchronize reports it expired from now on. */
    public synchronized void expire(String movieId)
    {
        expiredMovies.add(movieId);
    }

    /** The asset's tag: "delete" while it is on the watchlist, else "set". */
    private JsonObject tag(String assetId)
    {
        JsonObject action = new JsonObject();
        action.addProperty("href", servers.base + "/vod/watchlist/" + assetId);
        action.addProperty("method", watchlist.contains(assetId) ? "DELETE" : "PUT");
        JsonObject tag = new JsonObject();
        tag.add(watchlist.contains(assetId) ? "delete" : "set", action);
        return tag;
    }

    private static void sendTagged(StandInServers.Call call, String etag, JsonObject body) throws IOException
    {
        call.setHeader("ETag", "\"" + etag + "\"");
        if (("\"" + etag + "\"").equals(call.header("If-None-Match")))
        {
            call.send(304, "application/json", "");
        }
        else
        {
            call.sendJson(200, body);
        }
    }
}
