/*
 * Sets up the kit's UI module against the shared loopback backend, using the example host sign-in
 * and token store. The tests exercise history, feedback and live-answer handling through the view
 * models and services that AppModule and ServiceRegistry provide. Requests are sent through the
 * text client first, so the history the view models load contains them. Rx main-thread work runs
 * inline on the test thread, except in the screen test, which resets it so the fragment can draw
 * on the main looper. The await helper idles the main looper until a non-null value appears.
 */
package com.welvotra.sdks.smartvoicekitui

import android.app.Application
import android.os.Looper
import com.welvotra.sdks.smartvoicekitcommons.data.dto.conversation.text.TextRequestDTO
import com.welvotra.sdks.smartvoicekitcommons.data.model.CollapsibleHeaderEntry
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationResponse
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationResponseRowPosition
import com.welvotra.sdks.smartvoicekitcommons.data.model.Skill
import com.welvotra.sdks.smartvoicekitcommons.data.model.SkillData
import com.welvotra.sdks.smartvoicekitcommons.data.model.SkillUseKit
import com.welvotra.sdks.smartvoicekitcommons.data.model.TenantPocket
import com.welvotra.sdks.smartvoicekitcommons.data.model.enums.EntryResponseVisibilityType
import com.welvotra.sdks.smartvoicekitcommons.enums.Feedback
import com.welvotra.sdks.smartvoicekitcore.SmartVoiceKitCore
import com.welvotra.sdks.smartvoicekitcore.api.conversation.text.TextConversationClient
import com.welvotra.sdks.smartvoicekitui.di.AppModule
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.welvotra.sdks.smartvoicekitui.screens.conversation.ConversationEntriesAdapter
import com.welvotra.sdks.smartvoicekitui.screens.conversation.ConversationFragment
import com.welvotra.sdks.smartvoicekitui.screens.conversation.HistoryEntriesState
import com.welvotra.sdks.smartvoicekitui.screens.conversation.HistoryViewModel
import com.welvotra.sdks.smartvoicekitui.screens.feedback.FeedbackViewModel
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.welvotra.sdks.VoiceBackendForTests

/**
 * The kit's history, feedback and delete screens' view models, joined as SmartVoiceKitUi joins
 * them, against the backend stand-in on loopback.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConversationHistoryScreensTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun configureKit() {
        // With main-thread work running inline, view-model results are already in place by the
        // time await checks them.
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        SmartVoiceKitUi.setApplication { RuntimeEnvironment.getApplication() }
        // The application and core configuration are both set before SmartVoiceKitUi.initialize is
        // called.
        SmartVoiceKitCore.instance
            .withConfiguration { TenantPocket(1, "tenant-key", true, "Stub", null, "de-DE", "de-DE", baseUrl, "user") }
            .withExternalAuth { VoiceKitExample.HostSignIn() }
            .withStorage { VoiceKitExample.TokenStore() }
        SmartVoiceKitUi.initialize()
    }

    @After
    fun reset() {
        RxAndroidPlugins.reset()
    }

    @Test
    fun historyShowsAnswersAsRowsAndCollapsesUnresolvedRequests() {
        // One request the backend answers and one it cannot resolve, so both the normal and the
        // collapsed kinds appear in the list.
        send("hello list")
        send("qwertz list")
        val viewModel = HistoryViewModel(app, AppModule.historyService(), AppModule.tncService(),
            AppModule.devicesService(), AppModule.settingsRepository())

        viewModel.refreshHistory(false)
        // Waits until the state subject holds a HistoryEntriesState and returns its entries.
        val shown = await { (viewModel.stateSubject.value as? HistoryEntriesState)?.entries }

        val answered = shown.filterIsInstance<ConversationEntry>().first { it.request?.text == "hello list" }
        assertEquals(EntryResponseVisibilityType.NORMAL, answered.visibilityType)
        assertEquals(listOf("Hello, how can I help you?"), answered.response?.messages?.map { it.message })
        // The test expects no text to speak for a history row, unlike the live answers in the last
        // test.
        assertNull(answered.textToVocalise)
        val unresolved = shown.filterIsInstance<ConversationEntry>().first { it.request?.text == "qwertz list" }
        assertEquals(EntryResponseVisibilityType.COLLAPSE, unresolved.visibilityType)
        // The unresolved entry must appear on its own, marked COLLAPSE, and also by id inside some
        // collapsible header's entries.
        assertTrue(shown.filterIsInstance<CollapsibleHeaderEntry>().any { unresolved.id in it.entries })
    }

    @Test
    fun historyScreenShowsTheSentRequest() {
        send("hello screen")
        // The reset sends the fragment's Rx work to the real main looper, which the await loop
        // idles.
        RxAndroidPlugins.reset() // the screen draws on the main looper
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup, because setup runs onCreate.
        controller.get().setTheme(R.style.SmartVoiceKitTheme)
        val activity = controller.setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, ConversationFragment.newInstance(false, false)).commitNow()

        val list = activity.findViewById<RecyclerView>(R.id.rv_conversation)
        val adapter = list.adapter as ConversationEntriesAdapter
        // The await loop returns once the adapter holds the sent entry, so only a timeout fails
        // this test.
        await { adapter.entries.filterIsInstance<ConversationEntry>().firstOrNull { it.request?.text == "hello screen" } }
    }

    @Test
    fun refusedFeedbackIsReportedAndTheScreenStays() {
        val viewModel = FeedbackViewModel(app, AppModule.feedbackService())
        // Test observers record every value from here on, so the checks below can tell whether the
        // screen asked to close.
        val finished = viewModel.finishActivity.test()
        val errors = viewModel.errorMessage.test()
        // The backend does not know this id, so the vote is expected to be refused.
        viewModel.setConversationEntry(entry("no-such-entry"))

        viewModel.voteType.onNext(Feedback.WRONG_SKILL_INVOKED)
        viewModel.submitFeedback()

        await { errors.values().firstOrNull() }
        assertTrue(finished.values().isEmpty())
        // Loading must be cleared after the failure. The !! throws NullPointerException if the
        // subject holds no value at all.
        assertFalse(viewModel.loading.value!!)
    }

    @Test
    fun liveAnswersAreShownHiddenCollapsedOrAsCommandsAndSpoken() {
        val processor = ServiceRegistry.commandEntryProcessor
        // Builds a fresh live entry with only the response fields under test set.
        fun answered(text: String?, status: String? = null, skill: Skill? = null) =
            entry("live").apply { response = ConversationResponse(text = text, status = status, skill = skill) }

        // The text has four lines, one of them blank. The test expects three rows, FIRST, MIDDLE
        // and LAST, so the blank line yields no row, while the full text is kept for speech.
        val normal = processor.processCommandEntry(answered("First line\nSecond\n\nLast"))
        assertEquals(EntryResponseVisibilityType.NORMAL, normal.visibilityType)
        assertEquals(listOf(ConversationResponseRowPosition.FIRST, ConversationResponseRowPosition.MIDDLE, ConversationResponseRowPosition.LAST),
            normal.response!!.messages.map { it.position })
        assertEquals("First line\nSecond\n\nLast", normal.textToVocalise)

        // This status hides the answer and leaves nothing to speak.
        val hidden = processor.processCommandEntry(answered("Sorry?", "DIDNT_UNDERSTOOD_SPEECH"))
        assertEquals(EntryResponseVisibilityType.GONE, hidden.visibilityType)
        assertNull(hidden.textToVocalise)

        assertEquals(EntryResponseVisibilityType.COLLAPSE,
            processor.processCommandEntry(answered("No skill for that", "COULDNT_RESOLVE_SKILL")).visibilityType)

        // A skill that carries a use kit makes the answer a global command, shown as a single row.
        val command = processor.processCommandEntry(answered("Volume up", skill = Skill(SkillData(SkillUseKit("tv", "volume_up")))))
        assertEquals(EntryResponseVisibilityType.GLOBAL_COMMAND, command.visibilityType)
        assertEquals(ConversationResponseRowPosition.SINGLE, command.response!!.messages.single().position)

        // A null text gives an empty message list rather than one empty row.
        assertTrue(processor.processCommandEntry(answered(null)).response!!.messages.isEmpty())
    }

    private fun send(text: String) {
        TextConversationClient.create(baseUrl).sendText(TextRequestDTO(text), null).blockingGet()
    }

    /**
     * A send-text entry with empty text whose id is overwritten, so the vote targets exactly this
     * id.
     */
    private fun entry(id: String) = ConversationEntry.createNewSendTextEntry("", null).apply { this.id = id }

    private fun <T> await(value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(20)
        }
        // Reached only when the value stayed null for the whole ten seconds.
        throw AssertionError("nothing came")
    }

    companion object {
        /**
         * A getter, so the shared backend starts on first use.
         */
        private val baseUrl get() = VoiceBackendForTests.baseUrl
    }
}
