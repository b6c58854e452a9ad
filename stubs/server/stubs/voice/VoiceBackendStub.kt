// Stand-in for the voice assistant's backend (the REST endpoints the voice kit calls and its audio
// WebSocket), run by the tests on loopback. It holds a tenant API key, the host tokens it accepts, a
// small table of answers, a skill, a device, a card, the user's profile and terms, and the history
// that the kit's requests build up; what the kit changes (deletions, votes, agreements) is kept.
// It speaks a text (TTS) as a plain tone whose length follows the text.
package stubs.voice

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.InetAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlin.math.PI
import kotlin.math.sin
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import okio.ByteString

/**
 * Serves every request through dispatch. It first demands the fixed apikey header (403 otherwise),
 * then lets only a POST login through without a token. login counts the attempt and, for an
 * accepted externalToken, hands out a random UUID token that each other request must carry as a
 * Bearer token (401 otherwise). Past that check, one when picks the endpoint by method and path,
 * reading and changing the shared synchronized collections; an unknown pair gets a 404 naming it.
 * Text invocations and the WebSocket's audio_end both go through answer, which appends a history
 * entry, so historyIds, vote and the history endpoints see conversations from either path.
 * Clearing the tokens, by expireTokens or by the user DELETE (which also empties history,
 * agreements and profiles), turns away each later request but a login until a new login succeeds.
 */
class VoiceBackendStub(
    private val apiKey: String,
    private val acceptedHostTokens: Set<String>,
    private val answers: Map<String, String> = mapOf("hello" to "Hello, how can I help you?")
) : Dispatcher() {

    private val server = MockWebServer().also { it.dispatcher = this }
    private val kitTokens: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())
    private val history: MutableList<JsonObject> = Collections.synchronizedList(mutableListOf())
    private val gson = Gson()
    private val user = "user-1"
    private val skills = mapOf("greeting" to listOf("hello"))
    private val devices = mapOf("SN-1" to "Living room")
    private val cards = mapOf("card-1" to JsonObject().apply {
        addProperty("id", "card-1"); addProperty("type", "GENERIC_CARD")
        add("data", JsonObject().apply { addProperty("layout", "GENERIC"); addProperty("titleText", "Hello") })
    })
    private val profiles: MutableMap<String, JsonObject> = Collections.synchronizedMap(mutableMapOf(
        "profile-1" to JsonObject().apply { addProperty("id", "profile-1"); addProperty("name", "Main"); addProperty("defaultProfile", true) }
    ))
    private val agreements: MutableMap<String, Boolean?> = Collections.synchronizedMap(linkedMapOf("primary" to null, "secondary" to null))

    /** Logins the server answered, refused ones included. */
    @Volatile
    var logins = 0
        private set

    /** Starts on loopback and returns the base URL, ending with a slash. */
    fun start(): String {
        server.start(InetAddress.getLoopbackAddress(), 0)
        return server.url("/").toString()
    }

    fun stop() = server.shutdown()

    /** Forgets every token it gave, as when they expire: the next request is refused. */
    fun expireTokens() = kitTokens.clear()

    fun historyIds(): List<String> = synchronized(history) { history.map { it["id"].asString } }

    fun vote(id: String): String? = synchronized(history) { history.firstOrNull { it["id"].asString == id } }?.get("vote")?.takeIf { !it.isJsonNull }?.asString

    /** The user's answer to the terms of this id, null while unanswered. */
    fun agreement(id: String): Boolean? = agreements[id]

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val path = url.encodedPath.removePrefix("/")
        if (request.getHeader("apikey") != apiKey) return error(403, "unknown api key")
        if (request.method == "POST" && path == "user/api/v1/login") return login(body(request))

        val token = request.getHeader("Authorization")?.removePrefix("Bearer ")
        if (token == null || token !in kitTokens) return error(401, "not logged in")

        return when {
            request.method == "POST" && path == "cvi/dm/api/v1/invoke/text/json" ->
                json(200, answer(body(request)["text"].asString, url.queryParameter("sessionId")))
            request.method == "GET" && path == "history/app/api/v2/conversations" -> json(
                200, historyPage(url.queryParameter("fromDate"), url.queryParameter("direction"),
                    url.queryParameter("limit")?.toInt() ?: 100)
            )
            request.method == "DELETE" && path == "history/app/api/v2/conversations" -> {
                val serial = url.queryParameter("deviceSerialNumber")
                history.removeAll { serial.isNullOrEmpty() || it["device"]?.asJsonObject?.get("serialNumber")?.asString == serial }
                MockResponse().setResponseCode(204)
            }
            request.method == "POST" && path == "cvi/user/api/v1/history/bulkDelete" -> {
                val ids = body(request)["entries"].asJsonArray.map { it.asJsonObject["id"].asString }.toSet()
                history.removeAll { it["id"].asString in ids }
                MockResponse().setResponseCode(204)
            }
            request.method == "PUT" && path.startsWith("cvi/user/api/v1/history/") && path.endsWith("/vote") -> {
                val id = path.removePrefix("cvi/user/api/v1/history/").removeSuffix("/vote")
                val entry = synchronized(history) { history.firstOrNull { it["id"].asString == id } }
                    ?: return error(404, "no entry $id")
                entry.addProperty("vote", body(request)["vote"].asString)
                json(200, entry)
            }
            request.method == "GET" && path == "cvi/skill-catalog/api/v1/skill" -> json(200, JsonObject().apply {
                add("skillCatalog", JsonArray().apply {
                    skills.forEach { (id, phrases) ->
                        add(JsonObject().apply {
                            addProperty("skillId", id); addProperty("displayName", id)
                            addProperty("iconDrawableId", 0); addProperty("backgroundDrawableId", 0)
                            add("examplePhrases", JsonArray().apply { phrases.forEach { add(it) } })
                        })
                    }
                })
            })
            request.method == "GET" && path == "cvi/skill-catalog/api/v1/category" -> json(200, JsonObject().apply {
                add("skillCategories", JsonArray().apply {
                    add(JsonObject().apply {
                        addProperty("id", "all"); addProperty("displayName", "All")
                        add("skillIds", JsonArray().apply { skills.keys.forEach { add(it) } })
                        add("skills", JsonArray())
                    })
                })
            })
            request.method == "GET" && path == "cvi/skillregistry/api/v1/skill/user" ->
                MockResponse().setResponseCode(200).setBody(gson.toJson(skills.keys.map { mapOf("id" to it) }))
            request.method == "GET" && path == "svhb/devicegateway/api/configuration/v4/device/devices" ->
                json(200, JsonObject().apply { add("devices", JsonArray().apply { devices.keys.forEach { add(it) } }) })
            request.method == "GET" && path.startsWith("svhb/devicegateway/api/configuration/v4/device/") && path.endsWith("/info") -> {
                val serial = path.removePrefix("svhb/devicegateway/api/configuration/v4/device/").removeSuffix("/info")
                val name = devices[serial] ?: return error(404, "no device $serial")
                json(200, JsonObject().apply { addProperty("serialNumber", serial); addProperty("deviceName", name) })
            }
            request.method == "GET" && path.startsWith("cvi/user/api/v1/card/") -> {
                val id = path.removePrefix("cvi/user/api/v1/card/")
                json(200, cards[id] ?: return error(404, "no card $id"))
            }
            request.method == "GET" && path == "user/api/v1" -> json(200, JsonObject().apply {
                addProperty("id", user); addProperty("name", profiles[user]?.get("name")?.asString)
            })
            request.method == "DELETE" && path == "user/api/v1" -> {
                history.clear(); agreements.clear(); profiles.clear(); kitTokens.clear()
                MockResponse().setResponseCode(204)
            }
            request.method == "GET" && path == "user/api/v1/profile" ->
                json(200, JsonObject().apply { add(user, JsonArray().apply { profiles.values.forEach { add(it) } }) })
            request.method == "PUT" && path.startsWith("user/api/v1/profile/") -> {
                val profile = profiles[path.removePrefix("user/api/v1/profile/")] ?: return error(404, "no profile")
                val update = body(request)
                update["displayName"]?.takeIf { !it.isJsonNull }?.let { profile.addProperty("name", it.asString) }
                update["locale"]?.takeIf { !it.isJsonNull }?.let { profile.addProperty("locale", it.asString) }
                json(200, profile)
            }
            request.method == "GET" && path == "user/api/v1/tnc/agreements" -> json(200, JsonObject().apply {
                add("agreementsWithTncTextDtos", JsonArray().apply {
                    agreements.forEach { (id, agreed) ->
                        add(JsonObject().apply {
                            addProperty("tncId", id); addProperty("defaultAgreement", false)
                            if (agreed != null) addProperty("userAgreement", agreed)
                            add("tncTexts", JsonArray().apply {
                                add(JsonObject().apply { addProperty("displayName", "Terms $id"); addProperty("text", "The $id terms.") })
                            })
                        })
                    }
                })
            })
            request.method == "PUT" && path == "user/api/v1/tnc/agreements" -> {
                body(request)["saveAgreements"].asJsonArray.forEach {
                    val item = it.asJsonObject
                    agreements[item["tncId"].asString] = item["agreed"].asBoolean
                }
                MockResponse().setResponseCode(204)
            }
            request.method == "POST" && path == "cvi/voice/api/v1/tts" ->
                MockResponse().setResponseCode(200).setHeader("Content-Type", "application/octet-stream")
                    .setBody(Buffer().write(speech(body(request)["text"].asString)))
            request.method == "GET" && path == "cvi/dm/api/v1/invoke/format/stt" ->
                json(200, JsonObject().apply { addProperty("defaultFormat", "raw") })
            request.method == "GET" && path == "cvi/dm/api/v2/invoke/audio/json" ->
                MockResponse().withWebSocketUpgrade(AudioConversation())
            else -> error(404, "no endpoint ${request.method} $path")
        }
    }

    private fun login(body: JsonObject): MockResponse {
        logins++
        val hostToken = body["externalToken"]?.asString
        if (hostToken == null || hostToken !in acceptedHostTokens) return error(401, "host token refused")
        val token = UUID.randomUUID().toString()
        kitTokens += token
        return json(200, JsonObject().apply { addProperty("token", token) })
    }

    /**
     * Answers from the table by the first known word of the text; other texts get an error code.
     * The request and its answer are kept as a history entry.
     */
    private fun answer(text: String, sessionId: String?): JsonObject {
        val known = text.lowercase(Locale.ROOT).split(Regex("\\W+")).firstNotNullOfOrNull { answers[it] }
        val session = sessionId?.takeIf { it.isNotEmpty() } ?: UUID.randomUUID().toString()
        val now = timestamp()
        val entry = JsonObject().apply {
            addProperty("id", UUID.randomUUID().toString())
            addProperty("sessionId", session)
            addProperty("traceId", UUID.randomUUID().toString())
            add("vote", null)
            addProperty("timestamp", now)
            add("request", JsonObject().apply { addProperty("text", text); addProperty("timestamp", now) })
            add("response", JsonObject().apply {
                addProperty("text", known)
                addProperty("timestamp", now)
                if (known == null) addProperty("errorCode", "COULDNT_RESOLVE_INTENT")
            })
        }
        history += entry
        return JsonObject().apply {
            addProperty("text", known)
            addProperty("status", if (known != null) "SUCCESS" else "COULDNT_RESOLVE_INTENT")
            add("stt", JsonObject().apply { addProperty("text", text) })
            add("session", JsonObject().apply {
                addProperty("id", session); addProperty("finished", false); addProperty("ttl", 300)
            })
            addProperty("smarthubTraceId", entry["traceId"].asString)
        }
    }

    /** The newest entries first, before fromDate for direction BEFORE and after it otherwise. */
    private fun historyPage(fromDate: String?, direction: String?, limit: Int): JsonObject {
        val entries = synchronized(history) { history.toList() }
            .filter { fromDate.isNullOrEmpty() || if (direction == "AFTER") it["timestamp"].asString > fromDate else it["timestamp"].asString <= fromDate }
            .sortedByDescending { it["timestamp"].asString }
            .take(limit)
        fun time(entry: JsonObject?) = JsonObject().apply {
            addProperty("id", entry?.get("id")?.asString)
            addProperty("requestTimestamp", entry?.get("timestamp")?.asString)
            addProperty("responseTimestamp", entry?.get("timestamp")?.asString)
        }
        return JsonObject().apply {
            add("entries", JsonArray().apply { entries.forEach { add(it) } })
            add("newest", time(entries.firstOrNull()))
            add("oldest", time(entries.lastOrNull()))
        }
    }

    /**
     * The audio conversation: after connect and audio_begin it counts the audio bytes; at audio_end it
     * answers with the transcription of what it heard. The stand-in microphone of the tests "speaks"
     * a phrase as its UTF-8 bytes, followed by silence, and that is what is transcribed.
     */
    private inner class AudioConversation : WebSocketListener() {
        private var sessionId: String? = null
        private val heard = StringBuilder()

        override fun onMessage(webSocket: WebSocket, text: String) {
            val message = JsonParser.parseString(text).asJsonObject
            when (message["type"]?.asString) {
                "connect" -> {
                    sessionId = message["sessionId"]?.takeIf { !it.isJsonNull }?.asString
                    webSocket.send(typed("connected"))
                }
                "audio_begin" -> webSocket.send(typed("begin_of_speech"))
                "audio_end" -> {
                    val result = answer(heard.toString().trim(), sessionId)
                    webSocket.send(typed("invoke_result").apply { add("result", result) }.toString())
                    webSocket.close(1000, "done")
                }
            }
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            // silence is zero samples
            heard.append(bytes.utf8().replace("\u0000", ""))
            webSocket.send(typed("partial_asr").apply { addProperty("partialTranscription", heard.toString().trim()) }.toString())
        }

        private fun typed(type: String) = JsonObject().apply { addProperty("type", type) }

        private fun WebSocket.send(message: JsonObject) = send(message.toString())
    }

    /** How long the spoken text lasts: 60 ms a character. */
    fun speechMillis(text: String) = 60 * text.length

    /** The "speech" of a text: a 440 Hz tone as long as speechMillis, in 16 kHz mono 16-bit PCM, as the kit plays it. */
    private fun speech(text: String): ByteArray {
        val samples = 16 * speechMillis(text)
        return ByteBuffer.allocate(2 * samples).order(ByteOrder.LITTLE_ENDIAN)
            .apply { for (i in 0 until samples) putShort((8000 * sin(2 * PI * 440 * i / 16000)).toInt().toShort()) }.array()
    }

    private fun body(request: RecordedRequest): JsonObject = JsonParser.parseString(request.body.readUtf8()).asJsonObject

    private fun json(code: Int, body: JsonObject) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json").setBody(gson.toJson(body))

    private fun error(code: Int, message: String) = json(code, JsonObject().apply { addProperty("message", message) })

    private fun timestamp(): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
}
