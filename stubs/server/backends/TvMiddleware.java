/*
 * Answers the app's login and middleware HTTP calls from the test data in tv.json, and keeps what
 * the app changes in memory while the server runs. handle() sorts each call by its path and last
 * segment. HEAD gets an empty 200. The login path opens a session and sets its cookies.
 * Authenticate and DTAuthenticate sign in, and DTAuthenticate first checks the access token with
 * the sign-in server. Any other call needs a JSESSIONID cookie that names a kept session; it then
 * goes to search, to executeBatch, or to the synchronized answer(), which gives null, and so a
 * 404, for a name it does not serve. Programmes are never stored: each request rebuilds them from
 * a channel's plan, and their ids of channel, day and index let programme(id) rebuild a single one
 * for recordings and series tasks. Every added or changed recording and every deletion raises
 * pvrVersion, which QueryChangedPVR compares against.
 */
package backends;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the login host (/EDS/JSON/Login) and the TV middleware's /EPG/JSON/* calls (stubs/,
 * not the product's code). It answers from tv.json (channels, each with a programme plan (an item may carry an age rating) played in turn
 * through every UTC day, the test user's devices and their limit) and keeps what the app
 * changes while it runs: sessions, recordings (with a data version for QueryChangedPVR; AuthorizeAndPlay
 * gives a recording's stream under /media/pvr/) and series
 * recordings (PeriodPVRMgmt, the programmes of a plan item's "series"),
 * bookmarks, favourite channels, the user's channel numbers (SetCustomChanNo), devices (with DCAM's count and reset), device names, the user's recording settings
 * (QuerySubscriberEx, UpdateSubscriberEx), data-store fields (TDSSet, which the sign-in stand-in's id
 * tokens then carry) and setting values (SetUserSettingValue). Calls without a known session cookie get retcode 85983406
 * (subscriber not logged in); DTAuthenticate from a new device when the user's device list is full
 * gets 33619984; DTAuthenticate tells whether the caller is on the user's home line (isAtHome "0", the
 * address of tv.json's user). Answers use the middleware's envelope {"retcode":"0",...}.
 */
public class TvMiddleware
{
    private static final String NOT_LOGGED_IN = "85983406";
    private static final String DEVICE_LIST_FULL = "33619984";

    private final StandInServers servers;
    /** JSESSIONID -> session */
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> recordings = new LinkedHashMap<>();
    private final Map<String, JsonObject> seriesTasks = new LinkedHashMap<>();
    private final Map<String, Integer> deletedRecordings = new LinkedHashMap<>();
    private final Map<String, JsonObject> bookmarks = new LinkedHashMap<>();
    private final List<JsonObject> devices = new ArrayList<>();
    private final Map<String, JsonObject> favorites = new LinkedHashMap<>();
    /** channel namespace -> the user's own channel numbers (key channel id, value number, "-1" hidden) */
    private final Map<String, JsonArray> customChannelNumbers = new LinkedHashMap<>();
    private JsonObject recordingSettings;
    private final Map<String, String> tds = new ConcurrentHashMap<>();
    private final Map<String, String> userSettings = new ConcurrentHashMap<>();
    private int pvrVersion = 1;
    private int nextId = 1;
    /** when the user's devices were last reset through DCAM (0: never); one reset is allowed in 30 days */
    private long dcamReset;

    private static class Session
    {
        final String userId;
        final String csrf = UUID.randomUUID().toString();
        final String cSession = UUID.randomUUID().toString();
        String deviceId;

        Session(String userId)
        {
            this.userId = userId;
        }

        boolean isGuest()
        {
            return "Guest".equals(userId);
        }
    }

    TvMiddleware(StandInServers servers)
    {
        this.servers = servers;
    }

    private JsonObject tv() throws IOException
    {
        return servers.readData("tv.json").getAsJsonObject();
    }

    void handle(StandInServers.Call call, String path) throws IOException
    {
        if ("HEAD".equals(call.method))
        {
            call.send(200, "text/plain", "");
            return;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/EDS/JSON/Login"))
        {
            Session s = newSession(call.query.getOrDefault("UserID", "Guest"));
            JsonObject o = ok();
            o.addProperty("epghttpsurl", servers.base);
            sendWithCookies(call, s, o);
            return;
        }
        if (name.equals("Authenticate"))
        {
            authenticate(call);
            return;
        }
        if (name.equals("DTAuthenticate"))
        {
            dtAuthenticate(call);
            return;
        }
        Session session = sessions.get(String.valueOf(call.cookie("JSESSIONID")));
        if (session == null)
        {
            JsonObject o = new JsonObject();
            o.addProperty("retcode", NOT_LOGGED_IN);
            o.addProperty("retmsg", "subscriber not logged in");
            call.sendJson(200, o);
            return;
        }
        if (path.startsWith("/EPG/search/"))
        {
            call.sendJson(200, search(call.query.getOrDefault("query", ""), path));
            return;
        }
        if (path.startsWith("/EPG/JSON/ExecuteBatch"))
        {
            executeBatch(call, session);
            return;
        }
        JsonObject answer = answer(name, call.method.equals("GET") ? new JsonObject() : call.json(), session, call);
        if (answer == null)
        {
            call.send(404, "text/plain", "not served by the stand-in: " + path);
        }
        else
        {
            call.sendJson(200, answer);
        }
    }

    /** The user's data-store fields as the app set them (TDSSet), e.g. p170 -> "1". */
    public Map<String, String> tdsFields()
    {
        return tds;
    }

    /** The user's setting values as the app set them (SetUserSettingValue). */
    public Map<String, String> userSettingValues()
    {
        return userSettings;
    }

    private Session newSession(String userId)
    {
        Session s = new Session(userId);
        sessions.put(UUID.randomUUID().toString().replace("-", ""), s);
        return s;
    }

    private String idOf(Session s)
    {
        for (Map.Entry<String, Session> e : sessions.entrySet())
        {
            if (e.getValue() == s)
            {
                return e.getKey();
            }
        }
        return null;
    }

    private void sendWithCookies(StandInServers.Call call, Session s, JsonObject body) throws IOException
    {
        call.setHeader("Set-Cookie", "JSESSIONID=" + idOf(s) + "; Path=/");
        call.setHeader("Set-Cookie", "CSESSIONID=" + s.cSession + "; Path=/");
        call.setHeader("Set-Cookie", "CSRFSESSION=" + s.csrf + "; Path=/");
        body.addProperty("csrfToken", s.csrf);
        call.sendJson(200, body);
    }

    /** The guest session: the login's JSESSIONID comes back as a header. */
    private void authenticate(StandInServers.Call call) throws IOException
    {
        Session s = sessions.get(String.valueOf(call.header("JSESSIONID")));
        if (s == null)
        {
            call.sendJson(200, error(NOT_LOGGED_IN));
            return;
        }
        JsonObject o = ok();
        o.addProperty("userID", s.userId);
        o.addProperty("usergroup", "-1");
        o.addProperty("areaid", "1");
        o.addProperty("templatename", "NGTV");
        o.addProperty("timezone", "UTC");
        o.add("configurations", configurations());
        sendWithCookies(call, s, o);
    }

    private JsonArray configurations() throws IOException
    {
        JsonObject cfg = new JsonObject();
        cfg.addProperty("cfgType", "0");
        cfg.add("extensionInfo", keyValues(tv().getAsJsonObject("configuration")));
        JsonArray configurations = new JsonArray();
        configurations.add(cfg);
        return configurations;
    }

    private void dtAuthenticate(StandInServers.Call call) throws IOException
    {
        JsonObject body = call.json();
        String token = body.has("accessToken") ? body.get("accessToken").getAsString() : null;
        if (!servers.signIn.isValidAccessToken(token))
        {
            call.sendJson(200, error(NOT_LOGGED_IN));
            return;
        }
        JsonObject user = tv().getAsJsonObject("user");
        String deviceId = body.has("terminalid") ? body.get("terminalid").getAsString() : "";
        synchronized (this)
        {
            if (devices.isEmpty())
            {
                user.getAsJsonArray("devices").forEach(d -> devices.add(d.getAsJsonObject()));
            }
            if (findDevice(deviceId) == null)
            {
                if (devices.size() >= user.get("maxDevices").getAsInt())
                {
                    JsonObject o = error(DEVICE_LIST_FULL);
                    o.addProperty("retmsg", "device list full");
                    call.sendJson(200, o);
                    return;
                }
                JsonObject d = new JsonObject();
                d.addProperty("deviceId", deviceId);
                d.addProperty("physicalDeviceId", deviceId);
                d.addProperty("deviceName", body.has("terminalvendor") ? body.get("terminalvendor").getAsString() : "Phone");
                d.addProperty("deviceType", "4");
                d.addProperty("terminalType", body.has("terminaltype") ? body.get("terminaltype").getAsString() : "");
                d.addProperty("isonline", "1");
                d.addProperty("lastOnlineTime", compact(System.currentTimeMillis()));
                devices.add(d);
            }
        }
        Session s = newSession(user.get("userID").getAsString());
        s.deviceId = deviceId;
        JsonObject o = ok();
        o.addProperty("userID", s.userId);
        o.addProperty("usergroup", user.get("usergroup").getAsString());
        o.addProperty("provisioningType", user.get("provisioningType").getAsString());
        o.addProperty("deviceId", deviceId);
        o.addProperty("timezone", "UTC");
        o.addProperty("isAtHome", call.ex.getRemoteAddress().getAddress().getHostAddress().equals(user.get("homeAddress").getAsString()) ? "0" : "1");
        o.add("configurations", configurations());
        JsonObject verimatrix = new JsonObject();
        verimatrix.addProperty("multiRightsWidevine", servers.base + "/licence");
        JsonObject ca = new JsonObject();
        ca.add("verimatrix", verimatrix);
        o.add("ca", ca);
        sendWithCookies(call, s, o);
    }

    /**
     * Gives the test user's devices of tv.json again, filled up to the limit with offline phones,
     * as an account whose device list is full for any new device.
     */
    public synchronized void fillDeviceList() throws IOException
    {
        JsonObject user = tv().getAsJsonObject("user");
        devices.clear();
        user.getAsJsonArray("devices").forEach(d -> devices.add(d.getAsJsonObject()));
        while (devices.size() < user.get("maxDevices").getAsInt())
        {
            JsonObject d = new JsonObject();
            d.addProperty("deviceId", "old-phone-" + nextId++);
            d.addProperty("physicalDeviceId", d.get("deviceId").getAsString());
            d.addProperty("deviceName", "Old phone");
            d.addProperty("deviceType", "4");
            d.addProperty("terminalType", "AndroidPhone_A");
            d.addProperty("isonline", "0");
            d.addProperty("lastOfflineTime", "20240101120000");
            devices.add(d);
        }
    }

    /** The ids of the user's devices, in order. */
    public synchronized List<String> getDeviceIds()
    {
        List<String> ids = new ArrayList<>();
        devices.forEach(d -> ids.add(d.get("deviceId").getAsString()));
        return ids;
    }

    private JsonObject findDevice(String deviceId)
    {
        for (JsonObject d : devices)
        {
            if (d.get("deviceId").getAsString().equals(deviceId))
            {
                return d;
            }
        }
        return null;
    }

    private void executeBatch(StandInServers.Call call, Session session) throws IOException
    {
        JsonArray responses = new JsonArray();
        for (JsonElement request : call.json().getAsJsonArray("requestList"))
        {
            JsonObject r = request.getAsJsonObject();
            String name = r.get("name").getAsString();
            JsonObject msg = answer(name, r.has("param") ? r.getAsJsonObject("param") : new JsonObject(), session, call);
            JsonObject item = new JsonObject();
            item.addProperty("name", name);
            item.add("msg", msg != null ? msg : error("-1"));
            responses.add(item);
        }
        JsonObject o = ok();
        o.add("responseList", responses);
        call.sendJson(200, o);
    }

    /** The answer to one call (also one item of a batch), or null when it is not served. */
    private synchronized JsonObject answer(String name, JsonObject req, Session session, StandInServers.Call call) throws IOException
    {
        JsonObject o = ok();
        switch (name)
        {
            case "GetCustomizeConfig":
                o.add("extensionInfo", keyValues(tv().getAsJsonObject("customizeConfig")));
                return o;
            case "QueryDFCC":
            {
                JsonObject dfcc = new JsonObject();
                dfcc.addProperty("DFCCID", call.query.getOrDefault("userGroup", ""));
                JsonArray attributes = new JsonArray();
                for (Map.Entry<String, JsonElement> e : tv().getAsJsonObject("dfcc").entrySet())
                {
                    JsonObject a = new JsonObject();
                    a.addProperty("attributeID", e.getKey());
                    a.addProperty("attributeName", e.getKey());
                    a.add("value", e.getValue());
                    attributes.add(a);
                }
                dfcc.add("DFCCAttributeList", attributes);
                o.add("DFCC", dfcc);
                return o;
            }
            case "GetISOCodeTable":
            {
                JsonArray list = new JsonArray();
                for (Map.Entry<String, JsonElement> e : tv().getAsJsonObject("isoCodes").entrySet())
                {
                    JsonObject item = new JsonObject();
                    item.addProperty("code", e.getKey());
                    item.addProperty("name", e.getValue().getAsString());
                    list.add(item);
                }
                o.add("list", list);
                return o;
            }
            case "GetDTCastDetail":
            {
                // a person of tv.json's persons by id (names and roles), as JSON text in cmlsCastDetail
                JsonObject person = tv().getAsJsonObject("persons").getAsJsonObject(str(req, "castId"));
                if (person == null)
                {
                    return error("85983373");
                }
                person.addProperty("id", str(req, "castId"));
                o.addProperty("cmlsCastDetail", person.toString());
                return o;
            }
            case "Logout":
                sessions.values().remove(session);
                return o;
            case "ModifyDeviceName":
            {
                JsonObject d = findDevice(str(req, "deviceid"));
                if (d != null)
                {
                    d.addProperty("deviceName", str(req, "deviceName"));
                }
                return o;
            }
            case "HeartBit":
                o.addProperty("channelversion", tv().get("channelVersion").getAsString());
                o.addProperty("channelHashCode", tv().get("channelVersion").getAsString());
                o.addProperty("userContentListFilter", "");
                o.addProperty("nextcallinterval", "900");
                return o;
            case "AllChannel":
            {
                JsonArray list = new JsonArray();
                for (JsonElement c : tv().getAsJsonArray("channels"))
                {
                    list.add(channel(c.getAsJsonObject()));
                }
                o.add("channellist", list);
                o.addProperty("counttotal", String.valueOf(list.size()));
                return o;
            }
            case "AllChannelDynamic":
            {
                JsonArray list = new JsonArray();
                for (JsonElement c : tv().getAsJsonArray("channels"))
                {
                    list.add(channelDynamic(c.getAsJsonObject()));
                }
                o.add("channelDynamicList", list);
                o.addProperty("counttotal", String.valueOf(list.size()));
                return o;
            }
            case "PlayBillList":
            {
                long from = parseTime(str(req, "begintime"));
                long to = parseTime(str(req, "endtime"));
                JsonArray list = programmes(str(req, "channelid"), from, to);
                o.add("playbilllist", list);
                o.addProperty("counttotal", String.valueOf(list.size()));
                // the version of each day's list, by which the app caches it
                JsonArray versions = new JsonArray();
                for (long day = from - Math.floorMod(from, 86_400_000L); day < to; day += 86_400_000L)
                {
                    JsonObject v = new JsonObject();
                    v.addProperty("channelId", str(req, "channelid"));
                    v.addProperty("date", compact(day).substring(0, 8));
                    v.addProperty("version", tv().get("channelVersion").getAsString());
                    versions.add(v);
                }
                o.add("playbillVersion", versions);
                return o;
            }
            case "ContentDetail":
            {
                JsonArray list = new JsonArray();
                for (String id : str(req, "playbill").split(","))
                {
                    JsonObject p = programme(id.trim());
                    if (p != null)
                    {
                        list.add(p);
                    }
                }
                o.add("playbilllist", list);
                o.addProperty("counttotal", String.valueOf(list.size()));
                return o;
            }
            case "Play":
            {
                JsonObject c = channelById(str(req, "contentid"));
                if (c == null)
                {
                    return error("85983373");
                }
                if (session.isGuest())
                {
                    return error("85983542");
                }
                o.addProperty("url", c.get("playUrl").getAsString());
                o.addProperty("checksum", str(req, "checksum"));
                return o;
            }
            case "AuthorizeAndPlay":
                if (!recordings.containsKey(str(req, "pvrId")))
                {
                    return error("85983552");
                }
                o.addProperty("playUrl", servers.base + "/media/pvr/" + str(req, "pvrId") + "/index.mpd");
                return o;
            case "GetDownloadUrl":
                if (!recordings.containsKey(str(req, "pvrId")))
                {
                    return error("85983552");
                }
                o.addProperty("downloadUrl", servers.base + "/media/pvr/" + str(req, "pvrId") + "/index.mpd");
                return o;
            case "PlayHeartbit":
            case "ReleasePlaySession":
                return o;
            case "devices":
            {
                // DCAM (/EPG/cups/default/csc/v1/devices): GET counts the user's devices, the DELETE it names resets them
                if (call.method.equals("DELETE") && dcamReset == 0)
                {
                    devices.removeIf(d -> !d.get("deviceId").getAsString().equals(session.deviceId));
                    dcamReset = System.currentTimeMillis();
                }
                o.addProperty("count", devices.size());
                o.addProperty("maximumCount", tv().getAsJsonObject("user").get("maxDevices").getAsInt());
                o.addProperty("resetAllowed", dcamReset == 0);
                if (dcamReset != 0)
                {
                    o.addProperty("lastReset", utc("yyyy-MM-dd'T'HH:mm:ss'.0000000Z'").format(new Date(dcamReset)));
                    o.addProperty("resetDisallowedUntil", utc("yyyy-MM-dd'T'HH:mm:ss'.0000000Z'").format(new Date(dcamReset + 30 * 86400000L)));
                }
                JsonObject reset = new JsonObject();
                reset.addProperty("href", servers.base + "/EPG/cups/default/csc/v1/devices");
                reset.addProperty("method", "DELETE");
                o.add("reset", reset);
                return o;
            }
            case "GetDeviceList":
            {
                JsonArray list = new JsonArray();
                devices.forEach(list::add);
                o.add("deviceList", list);
                return o;
            }
            case "ReplaceDevice":
            {
                JsonObject d = findDevice(str(req, "orgDeviceId"));
                if (d == null)
                {
                    return error("85983548");
                }
                d.addProperty("deviceId", str(req, "destDeviceID"));
                d.addProperty("physicalDeviceId", str(req, "destDeviceID"));
                return o;
            }
            case "QuerySubscriberEx":
            case "UpdateSubscriberEx":
                if (recordingSettings == null)
                {
                    recordingSettings = tv().getAsJsonObject("user").getAsJsonObject("recordingSettings");
                }
                if (req.has("extensionInfo"))
                {
                    req.getAsJsonArray("extensionInfo").forEach(e -> recordingSettings.add(str(e.getAsJsonObject(), "key"), e.getAsJsonObject().get("value")));
                }
                o.add("extensionInfo", keyValues(recordingSettings));
                return o;
            case "TDSSet":
                req.getAsJsonArray("parameters").forEach(e -> tds.put(str(e.getAsJsonObject(), "key"), str(e.getAsJsonObject(), "value")));
                return o;
            case "SetUserSettingValue":
                req.getAsJsonArray("UserSettingValues").forEach(e -> userSettings.put(str(e.getAsJsonObject(), "key"), str(e.getAsJsonObject(), "value")));
                return o;
            case "AddPVR":
                return addRecording(req, o);
            case "PeriodPVRMgmt":
                return manageSeries(req, o);
            case "UpdatePVR":
            {
                JsonObject r = recordings.get(str(req, "pvrId"));
                if (r == null)
                {
                    return error("85983552");
                }
                for (String k : new String[]{"beginOffset", "endOffset", "deleteMode"})
                {
                    if (req.has(k))
                    {
                        r.add(k, req.get(k));
                    }
                }
                r.addProperty("version", ++pvrVersion);
                return o;
            }
            case "DeletePVR":
                for (String id : str(req, "pvrId").split(","))
                {
                    if (recordings.remove(id.trim()) != null)
                    {
                        deletedRecordings.put(id.trim(), ++pvrVersion);
                    }
                }
                return o;
            case "QueryPVR":
            {
                JsonArray list = new JsonArray();
                recordings.values().forEach(r -> list.add(recordingView(r)));
                o.add("pvrlist", list);
                o.addProperty("counttotal", list.size());
                o.addProperty("pvrDataVersion", String.valueOf(pvrVersion));
                return o;
            }
            case "QueryChangedPVR":
            {
                int since = parseInt(str(req, "pvrDataVersion"));
                JsonArray list = new JsonArray();
                for (JsonObject r : recordings.values())
                {
                    if (r.get("version").getAsInt() > since)
                    {
                        list.add(recordingView(r));
                    }
                }
                JsonArray deleted = new JsonArray();
                deletedRecordings.forEach((id, v) -> {
                    if (v > since)
                    {
                        deleted.add(id);
                    }
                });
                o.add("pvrList", list);
                o.add("deletedPvrIDs", deleted);
                o.add("deletedPeriodPvrIDs", new JsonArray());
                o.addProperty("pvrDataVersion", String.valueOf(pvrVersion));
                return o;
            }
            case "QueryPVRSpace":
            {
                long minutes = 0;
                for (JsonObject r : recordings.values())
                {
                    minutes += (parseTime(r.get("endTime").getAsString()) - parseTime(r.get("beginTime").getAsString())) / 60000;
                }
                // type 0 asks for the total space, 1 for the used space (minutes, metered as network storage)
                o.addProperty("space", "1".equals(str(req, "type")) ? minutes : tv().getAsJsonObject("user").get("recordingMinutes").getAsLong());
                o.addProperty("meteringMode", 1);
                return o;
            }
            case "AddBookmark":
                for (JsonElement e : req.getAsJsonArray("bookmarkList"))
                {
                    JsonObject b = e.getAsJsonObject().deepCopy();
                    b.addProperty("updateTime", format(System.currentTimeMillis()));
                    bookmarks.put(str(b, "contentId"), b);
                }
                return o;
            case "DeleteBookmark":
                bookmarks.remove(str(req, "contentId"));
                return o;
            case "QueryBookmark":
            {
                JsonArray list = new JsonArray();
                List<JsonObject> newestFirst = new ArrayList<>(bookmarks.values());
                java.util.Collections.reverse(newestFirst);
                newestFirst.forEach(list::add);
                o.add("bookmarkList", list);
                o.addProperty("countTotal", list.size());
                return o;
            }
            case "SetCustomChanNo":
                customChannelNumbers.put(str(req, "channelNamespace"), req.has("customChanNo") ? req.getAsJsonArray("customChanNo") : new JsonArray());
                return o;
            case "GetCustomChanNo":
                o.add("customChanNo", customChannelNumbers.getOrDefault(str(req, "channelNamespace"), new JsonArray()));
                return o;
            case "QueryFavorite":
            {
                JsonArray list = new JsonArray();
                favorites.values().forEach(list::add);
                o.add("favoritelist", list);
                o.addProperty("counttotal", String.valueOf(list.size()));
                return o;
            }
            case "AddFavorite":
                for (JsonElement e : req.getAsJsonArray("favorites"))
                {
                    JsonObject c = channelById(str(e.getAsJsonObject(), "id"));
                    if (c == null)
                    {
                        return error("85983373");
                    }
                    JsonObject f = new JsonObject();
                    f.addProperty("favoId", "f" + (nextId++));
                    f.addProperty("id", c.get("id").getAsString());
                    f.addProperty("type", str(e.getAsJsonObject(), "type"));
                    f.addProperty("chanNo", c.get("chanNo").getAsString());
                    f.addProperty("collectTime", compact(System.currentTimeMillis()));
                    favorites.put(c.get("id").getAsString(), f);
                }
                return o;
            case "DeleteFavorite":
                for (String id : str(req, "contentids").split(","))
                {
                    favorites.remove(id.trim());
                }
                return o;
            default:
                return null;
        }
    }

    /**
     * A series recording (PeriodPVRMgmt): ADD keeps the task and records the series' programmes on
     * its channel from the chosen one to the end of the next day; DELETE drops the task and them.
     */
    private JsonObject manageSeries(JsonObject req, JsonObject o) throws IOException
    {
        JsonObject task = req.getAsJsonObject("task");
        if ("DELETE".equals(str(req, "action")))
        {
            seriesTasks.remove(str(task, "periodPVRTaskId"));
            recordings.entrySet().removeIf(r -> str(r.getValue(), "periodPVRTaskId").equals(str(task, "periodPVRTaskId")));
            return o;
        }
        JsonObject first = programme(str(task, "playbillId"));
        if (first == null || !str(first, "seriesID").equals(str(task, "seriesID")))
        {
            return error("85983552");
        }
        String taskId = "series" + (nextId++);
        JsonObject t = task.deepCopy();
        t.addProperty("periodPVRTaskId", taskId);
        t.addProperty("periodPVRTaskName", str(first, "name"));
        seriesTasks.put(taskId, t);
        long from = first.get("startMillis").getAsLong();
        for (JsonElement e : programmes(str(task, "channelId"), from, from - Math.floorMod(from, 86_400_000L) + 2 * 86_400_000L))
        {
            if (str(e.getAsJsonObject(), "seriesID").equals(str(task, "seriesID")))
            {
                JsonObject single = new JsonObject();
                single.addProperty("programId", str(e.getAsJsonObject(), "id"));
                String pvrId = str(addRecording(single, ok()), "pvrId");
                if (recordings.containsKey(pvrId))
                {
                    recordings.get(pvrId).addProperty("periodPVRTaskId", taskId);
                }
            }
        }
        o.addProperty("periodPVRTaskId", taskId);
        return o;
    }

    /** The ids of the user's favourite channels. */
    public synchronized java.util.Set<String> favorites()
    {
        return new java.util.LinkedHashSet<>(favorites.keySet());
    }

    /** The user's channel numbers by channel namespace, as the app set them (SetCustomChanNo). */
    public synchronized String customChannelNumbers()
    {
        return customChannelNumbers.toString();
    }

    /** The recordings kept, as the app reads them. */
    public synchronized List<JsonObject> recordings()
    {
        List<JsonObject> list = new ArrayList<>();
        recordings.values().forEach(r -> list.add(recordingView(r)));
        return list;
    }

    /** Records the programme as the app's AddPVR does (a recording made on another device); its pvrId. */
    public synchronized String record(String programId) throws IOException
    {
        JsonObject req = new JsonObject();
        req.addProperty("programId", programId);
        return str(addRecording(req, ok()), "pvrId");
    }

    /** The user's recording settings as QuerySubscriberEx gives them. */
    public synchronized Map<String, String> recordingSettings() throws IOException
    {
        Map<String, String> values = new LinkedHashMap<>();
        answer("QuerySubscriberEx", new JsonObject(), null, null).getAsJsonArray("extensionInfo")
            .forEach(e -> values.put(str(e.getAsJsonObject(), "key"), str(e.getAsJsonObject(), "value")));
        return values;
    }

    private JsonObject addRecording(JsonObject req, JsonObject o) throws IOException
    {
        JsonObject p = programme(str(req, "programId"));
        if (p == null)
        {
            return error("85983552");
        }
        for (JsonObject r : recordings.values())
        {
            if (str(r, "programId").equals(str(p, "id")))
            {
                return error("85983531");
            }
        }
        JsonObject c = channelById(str(p, "channelid"));
        JsonObject r = new JsonObject();
        String pvrId = "pvr" + (nextId++);
        r.addProperty("pvrId", pvrId);
        r.addProperty("pvrName", str(p, "name"));
        r.addProperty("programId", str(p, "id"));
        r.addProperty("channelId", str(p, "channelid"));
        r.addProperty("channelName", c.get("name").getAsString());
        r.addProperty("channelNo", c.get("chanNo").getAsString());
        r.addProperty("mediaId", c.get("mediaId").getAsString());
        r.addProperty("introduce", str(p, "introduce"));
        r.addProperty("ratingId", str(p, "ratingid"));
        r.addProperty("type", req.has("type") && req.get("type").getAsInt() == 1 ? "1" : "2");
        r.addProperty("beginTime", compact(p.get("startMillis").getAsLong()));
        r.addProperty("endTime", compact(p.get("endMillis").getAsLong()));
        r.addProperty("createTime", compact(System.currentTimeMillis()));
        for (String k : new String[]{"beginOffset", "endOffset", "deleteMode"})
        {
            if (req.has(k))
            {
                r.add(k, req.get(k));
            }
        }
        r.addProperty("version", ++pvrVersion);
        recordings.put(pvrId, r);
        o.addProperty("pvrId", pvrId);
        return o;
    }

    /** A recording as the app reads it: its status follows the clock. */
    private JsonObject recordingView(JsonObject r)
    {
        JsonObject v = r.deepCopy();
        v.remove("version");
        long now = System.currentTimeMillis();
        long begin = parseTime(str(r, "beginTime"));
        long end = parseTime(str(r, "endTime"));
        v.addProperty("status", now >= end ? "0" : now >= begin ? "1" : "-2");
        v.addProperty("playEnable", now >= begin);
        v.addProperty("realRecordLength", (int) (Math.max(0, Math.min(now, end) - begin) / 1000));
        return v;
    }

    // ------------------------------------------------------------------------ channels, programmes

    private JsonObject channelById(String id) throws IOException
    {
        for (JsonElement c : tv().getAsJsonArray("channels"))
        {
            if (c.getAsJsonObject().get("id").getAsString().equals(id))
            {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject channel(JsonObject c)
    {
        JsonObject o = new JsonObject();
        o.addProperty("contentId", c.get("id").getAsString());
        o.addProperty("name", c.get("name").getAsString());
        o.addProperty("chanNo", c.get("chanNo").getAsString());
        o.addProperty("sysChanNo", c.get("chanNo").getAsString());
        o.addProperty("type", "VIDEO_CHANNEL");
        JsonObject picture = new JsonObject();
        picture.addProperty("href", c.get("logo").getAsString());
        picture.addProperty("imageType", "15");
        JsonArray pictures = new JsonArray();
        pictures.add(picture);
        o.add("pictures", pictures);
        JsonObject physical = new JsonObject();
        physical.addProperty("mediaId", c.get("mediaId").getAsString());
        physical.addProperty("definition", "1");
        physical.addProperty("fileFormat", "4");
        JsonArray physicals = new JsonArray();
        physicals.add(physical);
        o.add("physicalChannels", physicals);
        return o;
    }

    private JsonObject channelDynamic(JsonObject c)
    {
        JsonObject right = new JsonObject();
        right.addProperty("is", "1");
        right.addProperty("va", "1");
        JsonObject content = new JsonObject();
        content.addProperty("e", "1");
        content.addProperty("va", "1");
        content.addProperty("ca", "1");
        content.addProperty("tm", "111");
        JsonObject physical = new JsonObject();
        physical.addProperty("mediaId", c.get("mediaId").getAsString());
        // "active|passive": the live stream, then the time-shift one that time shift and instant restart play
        physical.addProperty("playurl", c.get("playUrl").getAsString() + "|" + c.get("playUrl").getAsString().replace("/index.mpd", "/timeshift/index.mpd"));
        for (String kind : new String[]{"btv", "ir", "pltv", "npvr", "npvrOnlinePlay", "npvrDownload", "npvrRec", "cpvrRec"})
        {
            physical.add(kind + "BR", right);
            physical.add(kind + "CR", content);
        }
        physical.add("castBR", right);
        JsonArray physicals = new JsonArray();
        physicals.add(physical);
        JsonObject o = new JsonObject();
        o.addProperty("contentId", c.get("id").getAsString());
        o.addProperty("chanNo", c.get("chanNo").getAsString());
        o.addProperty("type", "VIDEO_CHANNEL");
        o.add("physicalChannels", physicals);
        return o;
    }

    /**
     * Each channel's "plan" is played in turn from 00:00 UTC until the day is full, every day. A programme's id is channel id, day (yyyyMMdd) and index, so it can be found again.
     */
    private JsonArray programmes(String channelId, long from, long to) throws IOException
    {
        JsonArray list = new JsonArray();
        JsonObject c = channelById(channelId);
        if (c == null)
        {
            return list;
        }
        long day = from - Math.floorMod(from, 86_400_000L);
        for (; day < to; day += 86_400_000L)
        {
            JsonArray plan = c.getAsJsonArray("plan");
            long start = day;
            for (int i = 0; start < day + 86_400_000L; i++)
            {
                JsonObject item = plan.get(i % plan.size()).getAsJsonObject();
                long end = Math.min(start + item.get("minutes").getAsLong() * 60_000L, day + 86_400_000L);
                if (end > from && start < to)
                {
                    list.add(programme(c, item, day, i, start, end));
                }
                start = end;
            }
        }
        return list;
    }

    private JsonObject programme(String id) throws IOException
    {
        int dash = id.lastIndexOf('-');
        int dash2 = dash > 0 ? id.lastIndexOf('-', dash - 1) : -1;
        if (dash2 <= 0)
        {
            return null;
        }
        long day = parseTime(id.substring(dash2 + 1, dash) + "000000");
        for (JsonElement p : programmes(id.substring(0, dash2), day, day + 86_400_000L))
        {
            if (p.getAsJsonObject().get("id").getAsString().equals(id))
            {
                return p.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject programme(JsonObject c, JsonObject plan, long day, int index, long start, long end)
    {
        JsonObject p = new JsonObject();
        p.addProperty("id", c.get("id").getAsString() + "-" + compact(day).substring(0, 8) + "-" + index);
        p.addProperty("channelid", c.get("id").getAsString());
        p.addProperty("name", plan.get("title").getAsString());
        p.addProperty("introduce", plan.has("introduce") ? plan.get("introduce").getAsString() : "");
        p.addProperty("genres", plan.has("genre") ? plan.get("genre").getAsString() : "");
        p.addProperty("starttime", format(start));
        p.addProperty("endtime", format(end));
        p.addProperty("startMillis", start);
        p.addProperty("endMillis", end);
        p.addProperty("type", "PROGRAM");
        p.addProperty("isnpvr", "1");
        JsonObject npvr = new JsonObject();
        npvr.addProperty("businessType", "15");
        npvr.addProperty("mediaId", c.get("mediaId").getAsString());
        npvr.addProperty("enable", "1");
        JsonArray rights = new JsonArray();
        rights.add(npvr);
        p.addProperty("contentRight", rights.toString());
        if (plan.has("series"))
        {
            p.addProperty("seriesID", plan.get("series").getAsString());
        }
        if (plan.has("personIds"))
        {
            p.add("personIds", plan.get("personIds"));
        }
        p.addProperty("ratingid", plan.has("rating") ? plan.get("rating").getAsString() : "0");
        return p;
    }

    /** Results of the path's profile (its type, or all); the "type" navigator counts them by type. */
    private JsonObject search(String query, String path) throws IOException
    {
        String q = query.toLowerCase(Locale.ROOT);
        long now = System.currentTimeMillis();
        // a filmography (its query a person's id) lists the programmes and films that the person is in
        boolean filmography = path.contains("/filmography_");
        JsonArray results = new JsonArray();
        for (JsonElement ce : tv().getAsJsonArray("channels"))
        {
            JsonObject c = ce.getAsJsonObject();
            if (!q.isEmpty() && c.get("name").getAsString().toLowerCase(Locale.ROOT).contains(q))
            {
                JsonObject r = new JsonObject();
                r.addProperty("type", "tvChannel");
                r.addProperty("id", c.get("id").getAsString());
                r.addProperty("title", c.get("name").getAsString());
                r.addProperty("channelId", c.get("id").getAsString());
                r.addProperty("channelLogo", c.get("logo").getAsString());
                results.add(r);
            }
            for (JsonElement pe : programmes(c.get("id").getAsString(), now, now + 86_400_000L))
            {
                JsonObject p = pe.getAsJsonObject();
                if (!q.isEmpty() && (filmography ? p.has("personIds") && p.get("personIds").toString().contains("\"" + query + "\"")
                    : p.get("name").getAsString().toLowerCase(Locale.ROOT).contains(q)))
                {
                    JsonObject r = new JsonObject();
                    r.addProperty("type", "tvBroadcast");
                    r.addProperty("id", p.get("id").getAsString());
                    r.addProperty("title", p.get("name").getAsString());
                    r.addProperty("channelId", c.get("id").getAsString());
                    r.addProperty("start", utc("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date(p.get("startMillis").getAsLong())));
                    r.addProperty("end", utc("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date(p.get("endMillis").getAsLong())));
                    r.addProperty("duration", (int) ((p.get("endMillis").getAsLong() - p.get("startMillis").getAsLong()) / 1000));
                    results.add(r);
                }
            }
        }
        // films, series and seasons of the VOD catalogue (vod/assetdetails) by title, or by a person of their cast
        String[] assets = new File(servers.dataDir, "vod/assetdetails").list();
        Arrays.sort(assets);
        for (String file : assets)
        {
            JsonObject a = servers.readData("vod/assetdetails/" + file).getAsJsonObject().getAsJsonObject("content");
            JsonObject info = a.getAsJsonObject("contentInformation");
            if (!q.isEmpty() && (filmography ? info.has("castAndCrew") && info.get("castAndCrew").toString().contains("\"id\":\"" + query + "\"")
                : info.get("title").getAsString().toLowerCase(Locale.ROOT).contains(q)))
            {
                JsonObject r = new JsonObject();
                r.addProperty("type", "vod");
                r.addProperty("vodType", a.get("type").getAsString().toLowerCase(Locale.ROOT));
                r.addProperty("id", info.get("id").getAsString());
                r.addProperty("title", info.get("title").getAsString());
                r.addProperty("year", parseInt(str(info, "year")));
                r.addProperty("yearFrom", parseInt(str(info, "yearFrom")));
                r.addProperty("duration", parseInt(str(info, "runtime")));
                r.addProperty("ageRatingId", str(info, "childProtectionLevel"));
                if (a.has("multiAssetInformation"))
                {
                    r.addProperty("seriesTitle", str(a.getAsJsonObject("multiAssetInformation"), "seriesTitle"));
                    r.addProperty("seasonNumber", str(a.getAsJsonObject("multiAssetInformation"), "seasonNumber"));
                }
                results.add(r);
            }
        }
        // people of tv.json's persons by name
        for (Map.Entry<String, JsonElement> e : tv().getAsJsonObject("persons").entrySet())
        {
            JsonObject p = e.getValue().getAsJsonObject();
            String name = str(p, "firstName") + " " + str(p, "lastName");
            if (!q.isEmpty() && !filmography && name.toLowerCase(Locale.ROOT).contains(q))
            {
                JsonObject r = new JsonObject();
                r.addProperty("type", "person");
                r.addProperty("id", e.getKey());
                r.addProperty("title", name);
                r.add("roles", p.get("roles"));
                results.add(r);
            }
        }
        JsonArray entries = new JsonArray();
        JsonArray shown = new JsonArray();
        for (String[] kind : new String[][]{{"tvBroadcast", "broadcast", "TV", "/broadcast_"}, {"tvChannel", "channelOrService", "Channels", "/channels_"},
            {"vod", "vod", "Films and series", "/vod_"}, {"person", "person", "People", "/persons_"}})
        {
            int size = 0;
            for (JsonElement r : results)
            {
                if (kind[0].equals(r.getAsJsonObject().get("type").getAsString()))
                {
                    size++;
                    if (path.contains(kind[3]) || path.contains("/all_") || path.contains("/filmography_"))
                    {
                        shown.add(r);
                    }
                }
            }
            if (size > 0)
            {
                JsonObject entry = new JsonObject();
                entry.addProperty("id", kind[1]);
                entry.addProperty("name", kind[2]);
                entry.addProperty("caption", kind[2]);
                entry.addProperty("size", size);
                entries.add(entry);
            }
        }
        JsonObject type = new JsonObject();
        type.addProperty("id", "type");
        type.add("entries", entries);
        JsonArray navigators = new JsonArray();
        navigators.add(type);
        JsonObject o = new JsonObject();
        o.addProperty("offset", 0);
        o.addProperty("totalItems", shown.size());
        o.addProperty("totalGroups", shown.size());
        o.add("results", shown);
        o.add("navigators", navigators);
        o.add("sortCriteria", new JsonArray());
        return o;
    }

    // ------------------------------------------------------------------------------------ helpers

    private static JsonObject ok()
    {
        JsonObject o = new JsonObject();
        o.addProperty("retcode", "0");
        o.addProperty("retmsg", "");
        return o;
    }

    private static JsonObject error(String code)
    {
        JsonObject o = new JsonObject();
        o.addProperty("retcode", code);
        o.addProperty("retmsg", "error " + code);
        return o;
    }

    private static JsonArray keyValues(JsonObject map)
    {
        JsonArray array = new JsonArray();
        for (Map.Entry<String, JsonElement> e : map.entrySet())
        {
            JsonObject kv = new JsonObject();
            kv.addProperty("key", e.getKey());
            kv.add("value", e.getValue());
            array.add(kv);
        }
        return array;
    }

    private static String str(JsonObject o, String key)
    {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int parseInt(String s)
    {
        try
        {
            return Integer.parseInt(s);
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    private static SimpleDateFormat utc(String pattern)
    {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    /** yyyyMMddHHmmss (UTC), as the requests and recordings carry times. */
    static long parseTime(String s)
    {
        try
        {
            return utc("yyyyMMddHHmmss").parse(s).getTime();
        }
        catch (ParseException e)
        {
            return 0;
        }
    }

    static String compact(long millis)
    {
        return utc("yyyyMMddHHmmss").format(new Date(millis));
    }

    /** The programme list's form: "yyyy-MM-dd HH:mm:ss UTC". */
    static String format(long millis)
    {
        return utc("yyyy-MM-dd HH:mm:ss").format(new Date(millis)) + " UTC";
    }

    static String isoTime(long millis)
    {
        return utc("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new Date(millis));
    }
}
