/*
 * Configures the voice kit core with a tenant that points at the shared loopback backend, an
 * external auth that hands out a host token, and an in-memory token store. The tests then drive
 * the login, text, history, feedback and audio clients against that backend. The backend is shared
 * by the whole run through VoiceBackendForTests, so tests find their own data by request text or
 * by the last history id rather than assuming an empty server. Audio tests replace Robolectric's
 * microphone source and keep idling the main looper until a matching conversation state arrives.
 */
package com.welvotra.sdks.smartvoicekitcore

import android.app.Application
import android.os.Looper
import com.welvotra.sdks.smartvoicekitaudiorecorder.SmartVoiceKitAudioRecorderBuilder
import com.welvotra.sdks.smartvoicekitaudiorecorder.providers.ServicesProvider
import com.welvotra.sdks.smartvoicekitcommons.enums.ConversationState
import com.welvotra.sdks.smartvoicekitcommons.enums.InvokeResultReceived
import com.welvotra.sdks.smartvoicekitcommons.enums.PartialTranscription
import org.robolectric.RuntimeEnvironment
import com.welvotra.sdks.smartvoicekitcommons.AppSettings
import com.welvotra.sdks.smartvoicekitcommons.data.dto.conversation.text.TextRequestDTO
import com.welvotra.sdks.smartvoicekitcommons.data.dto.history.VoteRequestBodyDTO
import com.welvotra.sdks.smartvoicekitcommons.data.dto.login.TokenDTO
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.data.model.TenantPocket
import com.welvotra.sdks.smartvoicekitcommons.protocols.ExternalAuthService
import com.welvotra.sdks.smartvoicekitcommons.protocols.UserStore
import com.welvotra.sdks.smartvoicekitcore.api.conversation.text.TextConversationClient
import com.welvotra.sdks.smartvoicekitcore.api.feedback.FeedbackClient
import com.welvotra.sdks.smartvoicekitcore.api.history.HistoryClient
import io.reactivex.Single
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.annotation.Config
import retrofit2.HttpException
import com.welvotra.sdks.VoiceBackendForTests
import stubs.voice.VoiceBackendStub

/**
 * The voice kit configured as a host does, talking to the backend stand-in on loopback.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VoiceBackendClientsTest {

    /**
     * It returns the token it holds when called, so a test can change token before login to make
     * the backend refuse it.
     */
    private class HostAuth(var token: String) : ExternalAuthService {
        override fun getTokenSingle(): Single<TokenDTO> = Single.just(TokenDTO(token))
        override fun clearSession() = Unit
        override fun stopSession() = Unit
    }

    /**
     * isTokenExpired is fixed at false. The expiry test instead makes the backend refuse the
     * stored token.
     */
    private class MemoryStore : UserStore {
        override var token: String? = null
        override val isTokenPresent get() = token != null
        override val isTokenExpired = false
        override fun storeToken(token: String) { this.token = token }
        override fun clear() { token = null }
    }

    /**
     * Each test instance gets a fresh store, so a token stored by one test is not present at the
     * start of the next.
     */
    private val store = MemoryStore()
    private val host = HostAuth("host-token")

    @Before
    fun configureKit() {
        // login results are delivered on the main thread, which the test itself holds
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        // The core is re-initialised before every test, using this instance's store and host auth.
        SmartVoiceKitCore.withContext(RuntimeEnvironment.getApplication())
            .withConfiguration { TenantPocket(1, "tenant-key", true, "Stub", null, "de-DE", "de-DE", baseUrl, "user") }
            .withExternalAuth { host }
            .withStorage { store }
            .initialise()
    }

    @After
    fun reset() {
        RxAndroidPlugins.reset()
    }

    @Test
    fun logsInWithTheHostTokenAndKeepsTheKitToken() {
        // blockingGet waits for the login on the test thread. The token it returns must be the
        // same one written to the store.
        val token = AppSettings.getLoginService().fetchToken().blockingGet()

        assertEquals(token, store.token)

        // the host switches to another tenant and initialises again: the kit signs in there
        val other = VoiceBackendStub("other-key", setOf("host-token"))
        val otherStore = MemoryStore()
        // Only configuration and storage are replaced. The external auth from configureKit stays,
        // so the second backend also receives host-token, which it accepts.
        SmartVoiceKitCore.withConfiguration { TenantPocket(2, "other-key", true, "Other", null, "de-DE", "de-DE", other.start(), "user") }
            .withStorage { otherStore }
            .initialise()
        assertEquals(AppSettings.getLoginService().fetchToken().blockingGet(), otherStore.token)
        // Exactly one login at the second backend shows that the switch reached it.
        assertEquals(1, other.logins)
        // This backend belongs to this test alone, unlike the shared one, so the test stops it
        // here.
        other.stop()
    }

    @Test
    fun refusedHostTokenFailsTheLoginAndStoresNothing() {
        // The shared backend accepts only host-token, so this value is refused.
        host.token = "unknown"
        try {
            AppSettings.getLoginService().fetchToken().blockingGet()
            throw AssertionError("login passed")
        } catch (e: RuntimeException) {
            // The 401 may arrive wrapped in a RuntimeException or as the HttpException itself, and
            // both shapes are unwrapped. Any other exception makes the cast throw
            // ClassCastException, which fails the test.
            assertEquals(401, (e.cause as? HttpException ?: e as HttpException).code())
        }
        // A refused login must leave the store empty.
        assertNull(store.token)
    }

    @Test
    fun textRequestIsAnsweredWithinItsSession() {
        // A null session starts a new conversation, and the answer carries the id of that session.
        val answer = TextConversationClient.create(baseUrl).sendText(TextRequestDTO("Hello there"), null).blockingGet()

        assertEquals("Hello, how can I help you?", answer.text)
        assertTrue(answer.rawJson.contains("Hello, how can I help you?"))
        // Sending the returned id must keep the same session. The follow-up is expected to come
        // back with no text.
        val next = TextConversationClient.create(baseUrl).sendText(TextRequestDTO("and now?"), answer.session!!.id).blockingGet()
        assertEquals(answer.session!!.id, next.session!!.id)
        assertNull(next.text)
    }

    @Test
    fun historyListsTheConversationAndForgetsDeletedEntries() {
        TextConversationClient.create(baseUrl).sendText(TextRequestDTO("hello history"), null).blockingGet()
        val history = HistoryClient.create(baseUrl)

        // The shared backend also holds entries from other tests, so the raw entries are mapped
        // through ConversationEntry's constructor and searched by request text.
        val entries = history.getHistory("9999", "BEFORE", 100, false, null).blockingGet().entries.map(::ConversationEntry)
        val entry = entries.first { it.request?.text == "hello history" }
        assertEquals("Hello, how can I help you?", entry.response?.text)

        history.deleteEntries(listOf(entry.id)).blockingAwait()
        val left = history.getHistory("9999", "BEFORE", 100, false, null).blockingGet().entries
        assertFalse(left.any { it.id == entry.id })
        // The deletion is checked against the backend's own records as well as against the listing
        // the client received.
        assertFalse(entry.id in stub.historyIds())
    }

    @Test
    fun feedbackVotesOnAnEntryAndUnknownEntriesAreRefused() {
        TextConversationClient.create(baseUrl).sendText(TextRequestDTO("hello vote"), null).blockingGet()
        // The last history id is taken to be the entry just sent. This holds only while no other
        // test writes to the shared backend at the same moment.
        val id = stub.historyIds().last()

        val voted = FeedbackClient.create(baseUrl).vote(id, VoteRequestBodyDTO("UP", "voice")).blockingGet()

        assertEquals("UP", voted.vote)
        assertEquals("UP", stub.vote(id))
        try {
            // Here the HttpException is caught directly and must carry 404 for an id the backend
            // does not know.
            FeedbackClient.create(baseUrl).vote("no-such-entry", VoteRequestBodyDTO("UP", "voice")).blockingGet()
            throw AssertionError("vote passed")
        } catch (e: HttpException) {
            assertEquals(404, e.code())
        }
    }

    @Test
    fun refusedKitTokenIsDroppedAndTheNextRequestLogsInAgain() {
        val client = TextConversationClient.create(baseUrl)
        client.sendText(TextRequestDTO("hello"), null).blockingGet()
        // The login count is noted before expiry, so the final check counts only the fresh login.
        val logins = stub.logins
        // After this call the backend refuses every token it has issued so far.
        stub.expireTokens()

        try {
            client.sendText(TextRequestDTO("hello"), null).blockingGet()
            throw AssertionError("request passed")
        } catch (e: HttpException) {
            assertEquals(401, e.code())
        }
        // After the 401 the store must be empty, and the next request must log in once more. For
        // example, 3 logins before expiry must become 4 afterwards.
        assertNull(store.token)
        assertNotNull(client.sendText(TextRequestDTO("hello"), null).blockingGet().text)
        assertEquals(logins + 1, stub.logins)
    }

    @Test
    fun spokenRequestIsStreamedTranscribedAndAnswered() {
        // the stand-in microphone says "hello", then stays silent
        val phrase = "hello".toByteArray()
        var said = false
        // Every AudioRecord read sleeps 5 ms to pace the stream and zeroes the requested range.
        // Only the first read also writes the five bytes of "hello" at the start of the buffer.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                Thread.sleep(5)
                java.util.Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, 0)
                if (!said) phrase.copyInto(audioData, offsetInBytes).also { said = true }
                return sizeInBytes
            }
        })
        val app = RuntimeEnvironment.getApplication()
        SmartVoiceKitAudioRecorderBuilder.setApplication { app }
        SmartVoiceKitAudioRecorderBuilder.initialize()
        val service = ServicesProvider.getInstance(app).getAudioConversationService()

        // States are appended on the subject's thread while await reads the list on the test
        // thread, so a copy-on-write list keeps the iteration consistent.
        val states = java.util.concurrent.CopyOnWriteArrayList<ConversationState>()
        service.stateSubject.subscribe { states += it }

        service.startRecognition()
        // The transcript is expected to echo the bytes sent, so the test waits for "hello" before
        // stopping recognition.
        await(states) { it is PartialTranscription && it.text == "hello" }
        service.stopRecognition()
        val result = await(states) { it is InvokeResultReceived } as InvokeResultReceived

        assertEquals("Hello, how can I help you?", result.result.text)
        // The session of the spoken answer is expected to become the core's current session id.
        assertEquals(result.result.session?.id, CoreContext.sessionId)
    }

    @Test
    fun aShortMicrophoneReadSendsOnlyTheBytesRead() {
        // the stand-in microphone fills a whole buffer with "hello", then reads "hi" over its start
        val reads = java.util.ArrayDeque(listOf("hello", "hi"))
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                Thread.sleep(5)
                val phrase = reads.poll()?.toByteArray() ?: return 0
                // Only the full read zeroes the buffer. The short read writes "hi" over whatever
                // the buffer already holds, so only the returned count limits what is sent.
                if (phrase.size == 5) java.util.Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, 0)
                phrase.copyInto(audioData, offsetInBytes)
                // If the recorder sent the whole buffer instead of the 2 bytes read, the bytes
                // after "hi" would follow it and the transcript would no longer be "hellohi".
                return if (phrase.size == 5) sizeInBytes else phrase.size
            }
        })
        val app = RuntimeEnvironment.getApplication()
        SmartVoiceKitAudioRecorderBuilder.setApplication { app }
        SmartVoiceKitAudioRecorderBuilder.initialize()
        val service = ServicesProvider.getInstance(app).getAudioConversationService()
        val states = java.util.concurrent.CopyOnWriteArrayList<ConversationState>()
        service.stateSubject.subscribe { states += it }

        service.startRecognition()
        await(states) { it is PartialTranscription && it.text == "hellohi" }
        // The pause leaves time for further reads that return 0 before recognition stops, so the
        // final transcript covers them as well.
        Thread.sleep(100)
        service.stopRecognition()

        assertEquals("hellohi", (await(states) { it is InvokeResultReceived } as InvokeResultReceived).result.stt?.text)
    }

    private fun await(states: List<ConversationState>, wanted: (ConversationState) -> Boolean): ConversationState {
        // There is a ten-second limit. On timeout the failure message lists every state seen so
        // far.
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            // Idling the main looper before each check delivers any states posted there.
            shadowOf(Looper.getMainLooper()).idle()
            states.firstOrNull(wanted)?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("states: $states")
    }

    companion object {
        /**
         * Taken from the shared object, so every test class in the run uses the same backend.
         */
        private val stub = VoiceBackendForTests.stub
        /**
         * A getter, so the shared backend is started on first use rather than when the class
         * loads.
         */
        private val baseUrl get() = VoiceBackendForTests.baseUrl
    }
}
