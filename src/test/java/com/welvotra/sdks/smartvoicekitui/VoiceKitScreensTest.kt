/*
 * Drives the kit's screens under Robolectric. A bare AppCompatActivity is set up online, given
 * Replay, Feedback and Code menu items, and handed to VoiceKitExample.openConversation, and the
 * tests then act mostly through its views. Screens the kit starts are taken from the shadow
 * application's started-activity queue and built by open. Results are checked both in the views
 * and in what stub has recorded. Most steps go through click, idle or await, which advance the
 * main looper so that posted UI work runs, and await also sleeps between polls so that backend
 * replies can arrive.
 */
package com.welvotra.sdks.smartvoicekitui

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.welvotra.sdks.VoiceBackendForTests
import com.welvotra.sdks.smartvoicekitcommons.data.model.ContextualMenuItem
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.data.model.enums.DeliveryStatus
import com.welvotra.sdks.smartvoicekitui.screens.code.CodeActivity
import com.welvotra.sdks.smartvoicekitui.screens.conversation.ConversationEntriesAdapter
import com.welvotra.sdks.smartvoicekitui.screens.conversation.ConversationFragment
import com.welvotra.sdks.smartvoicekitui.screens.delete.HistoryDeleteActivity
import com.welvotra.sdks.smartvoicekitui.screens.feedback.FeedbackActivity
import com.welvotra.sdks.smartvoicekitui.screens.feedback.FeedbackAdapter
import com.welvotra.sdks.smartvoicekitui.screens.feedback.FeedbackConsentActivity
import com.welvotra.sdks.smartvoicekitui.screens.gdpr.GdprActivity
import com.welvotra.sdks.smartvoicekitwidgets.FooterConfirmationButtonsGroup
import com.welvotra.sdks.smartvoicekitwidgets.animations.voice.magenta.animators.VocaliseAnimator
import com.welvotra.sdks.smartvoicekitwidgets.animations.voice.magenta.views.EllipseView
import com.welvotra.sdks.smartvoicekitwidgets.R as WidgetsR
import com.welvotra.sdks.smartvoicekitwidgets.conversation.card.CardMedia
import com.welvotra.sdks.smartvoicekitwidgets.conversation.request.RequestView
import com.welvotra.sdks.smartvoicekitwidgets.conversation.entry.EntryConversationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

/**
 * The kit's screens as a host opens them (the README's example), and each screen's job, against the
 * backend stand-in on loopback.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VoiceKitScreensTest {

    /**
     * A getter, so each use reads the application Robolectric created for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The assertions compare the UI with what this object reports: history ids, votes, agreements
     * and speech lengths.
     */
    private val stub = VoiceBackendForTests.stub
    /**
     * Only the controller exists here; the activity is created by setup in openConversation and
     * destroyed in closeConversation.
     */
    private val hostScreen = Robolectric.buildActivity(AppCompatActivity::class.java)
    private val host get() = hostScreen.get()
    /**
     * Assumes the first fragment of the host is the ConversationFragment; the cast fails once the
     * GDPR test has removed it.
     */
    private val conversation get() = host.supportFragmentManager.fragments.first() as ConversationFragment
    /**
     * Looked up on every use, because the feedback test replaces the fragment and with it this
     * view.
     */
    private val list get() = host.findViewById<RecyclerView>(R.id.rv_conversation)
    /**
     * Keeps only the ConversationEntry items of the adapter and drops every other kind of row it
     * holds.
     */
    private val entries get() = (list.adapter as ConversationEntriesAdapter).entries.filterIsInstance<ConversationEntry>()

    @Before
    fun openConversation() {
        // Marked online before setup, so the screen is created with an internet-capable network.
        online(true)
        // Runs the host through create, start and resume.
        hostScreen.setup()
        // the host's menu entries, with the kit's own names and icons
        SmartVoiceKitUi.withContextualMenuItems { listOf(ContextualMenuItem.Replay(), ContextualMenuItem.Feedback(), ContextualMenuItem.Code()) }
        // The conversation is opened only after the menu items are registered, in that order.
        VoiceKitExample.openConversation(host, VoiceBackendForTests.baseUrl)
        // the history is shown before the user types
        await { (list.adapter!!.itemCount > 0 || host.findViewById<View>(R.id.empty_history_info_container).isShown).takeIf { it } }
    }

    @After
    fun closeConversation() {
        // Each test gets a new host, and this releases the one just used.
        hostScreen.destroy()
    }

    @Test
    fun typedRequestIsAnsweredInTheListAndBlankInputIsNotSent() {
        // Records the current count, because the history can already hold entries when the test
        // starts.
        val sent = stub.historyIds().size
        type("   ")
        idle()
        // The whitespace-only text added nothing to the history.
        assertEquals(sent, stub.historyIds().size)
        // No blank request reached the list either.
        assertTrue(entries.none { it.request?.text.isNullOrBlank() })

        val players = mutableListOf<ShadowMediaPlayer>()
        // Collects every media player created from now on, so the playback of the answer can be
        // found later.
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
        // Each data source gets the duration that wavMillis computes from the size of its file,
        // with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(wavMillis(it), 0) }
        answered("hello typed")
        // shows searches the whole view tree of the list for a TextView with exactly this text.
        await { shows(list, "Hello, how can I help you?").takeIf { it } }
        // Exactly one entry, so the typed request was not added twice.
        assertEquals(1, entries.count { it.request?.text == "hello typed" })
        // the answer is spoken: the kit plays through what the backend made of its text
        val spoken = await { players.firstOrNull { it.state == ShadowMediaPlayer.State.PLAYBACK_COMPLETED } }
        // The played duration must match the length the backend reports for speaking this text.
        assertEquals(stub.speechMillis("Hello, how can I help you?"), spoken.durationRaw)
    }

    @Test
    fun aReusedBubbleShowsItsOwnEntrysStateAndAMediaCardItsPosition() {
        val bubble = RequestView(host)
        // The same bubble is bound first to a failed entry and then to a received one, as when a
        // recycled row is reused.
        bubble.bind(ConversationEntry.createNewSendTextEntry("hello", null).apply { deliveryStatus = DeliveryStatus.FAILED }, false)
        bubble.bind(ConversationEntry.createNewSendTextEntry("hello", null).apply { deliveryStatus = DeliveryStatus.RECEIVED }, false)
        // An empty error text proves that the second bind cleared what the first one set.
        assertEquals("", bubble.findViewById<TextView>(WidgetsR.id.request_tv_error).text.toString())

        val card = CardMedia(host)
        // The assertion expects 150, which is 150,000 scaled by 1/1,000, not its 75 % share of
        // 200,000.
        card.updatePlayback(true, 150_000, 200_000)
        assertEquals(150, card.findViewById<SeekBar>(WidgetsR.id.seekbar).progress)
    }

    @Test
    fun offlineTheInputIsDisabledAndDeletingIsRefused() {
        // Gives the delete screen at least one row to list.
        answered("hello offline")
        online(false)
        // Idling lets the lost-network callbacks reach the screen before the assertions run.
        idle()
        assertFalse(host.findViewById<EditText>(R.id.et_user_input).isEnabled)
        // The offline message may be anywhere in the window, so the search starts at the decor
        // view.
        assertTrue(shows(host.window.decorView, app.getString(R.string.message_not_available_in_offline_mode)))

        // Built straight from the kit's intent rather than through the menu.
        val delete = open(HistoryDeleteActivity.createIntent(app))
        await { delete.findViewById<RecyclerView>(R.id.recycler_view).takeIf { it.childCount > 0 } }
        // Ticks the checkbox of the first row.
        click(delete.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0).findViewById(R.id.conversation_entry_delete_cb_select_entry))
        ok(delete, R.id.footer_buttons)
        // A refused deletion keeps the screen open.
        assertFalse(delete.isFinishing)
        assertTrue(shows(delete.window.decorView, app.getString(R.string.deletion_not_available_in_offline_mode)))
    }

    @Test
    fun deletesOneChosenEntryThenTheWholeHistory() {
        answered("hello delete")
        // The id of the entry created just before is the one the deletion must remove.
        val id = stub.historyIds().last()
        answered("hello keep") // the same conversation
        // Selecting the menu item makes the fragment start the delete screen, which is taken from
        // the queue next.
        conversation.onOptionsItemSelected(RoboMenuItem(R.id.action_conversation_delete))
        val delete = open(shadowOf(app).nextStartedActivity)
        val rows = delete.findViewById<RecyclerView>(R.id.recycler_view)
        await { rows.takeIf { it.childCount > 0 } }
        // The row is found by its text, because the position of the entry in the list is not
        // fixed.
        val chosen = await { (0 until rows.childCount).map { rows.getChildAt(it) }.firstOrNull { shows(it, "hello delete") } }
        click(chosen.findViewById<CheckBox>(R.id.conversation_entry_delete_cb_select_entry))
        ok(delete, R.id.footer_buttons)
        // A confirmed deletion closes the screen.
        assertTrue(delete.isFinishing)

        // Both the backend and the list must lose the entry before the test goes on.
        await { (id !in stub.historyIds() && entries.none { it.request?.text == "hello delete" }).takeIf { it } }
        assertEquals(1, entries.count { it.request?.text == "hello keep" })

        conversation.onOptionsItemSelected(RoboMenuItem(R.id.action_conversation_delete_all))
        // This confirmation screen keeps its buttons under R.id.footer, not R.id.footer_buttons.
        ok(open(shadowOf(app).nextStartedActivity), R.id.footer)
        // Waits for the backend first and then for the list, which refreshes afterwards.
        await { stub.historyIds().isEmpty().takeIf { it } }
        await { entries.isEmpty().takeIf { it } }
    }

    @Test
    fun feedbackAfterConsentIsSentAsTheEntrysVote() {
        answered("hello feedback")
        // The refresh is needed so the entries carry the ids the backend assigned, and the next
        // wait checks for exactly that.
        conversation.refreshHistory()
        val entry = await { entries.firstOrNull { it.request?.text == "hello feedback" && it.id in stub.historyIds() } }

        // The first request for feedback must open the consent screen.
        val consent = feedbackFromMenu("hello feedback")
        assertEquals(FeedbackConsentActivity::class.java, consent.javaClass)
        ok(consent, R.id.sticky_container)
        // Waited for, because the feedback screen is started only after the consent has been
        // handled.
        val feedback = open(await { shadowOf(app).nextStartedActivity })
        assertEquals(FeedbackActivity::class.java, feedback.javaClass)
        val reasons = feedback.findViewById<RecyclerView>(R.id.rv_feedback)
        // Picks the second reason, at index 1.
        click(reasons.getChildAt(1).findViewById(R.id.feedback_item_text))
        ok(feedback, R.id.footer)

        await { feedback.isFinishing.takeIf { it } }
        // The vote stored for the entry is the name of the reason clicked above.
        assertEquals((reasons.adapter as FeedbackAdapter).items[1].name, stub.vote(entry.id))
        // the consent given is remembered, in this screen and in a new one
        assertEquals(FeedbackActivity::class.java, feedbackFromMenu("hello feedback").javaClass)
        // A new conversation fragment replaces the old one, so the remembered consent cannot come
        // from the state of the previous fragment.
        host.supportFragmentManager.beginTransaction().replace(android.R.id.content, ConversationFragment.newInstance(false, false)).commitNow()
        assertEquals(FeedbackActivity::class.java, feedbackFromMenu("hello feedback").javaClass)
    }

    /** Taps the answer to the request, and Feedback in the menu that opens over it. */
    private fun feedbackFromMenu(request: String): Activity {
        // The cast fails if the row holding the request is not an EntryConversationView.
        val row = await { (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { shows(it, request) } } as EntryConversationView
        // Tapping the first response view of the row opens the entry menu.
        click(row.responseView.responsesListView.responseViews.first())
        // Polls until the adapter's popup window exists.
        val menu = await { (list.adapter as ConversationEntriesAdapter).popupWindow?.contentView }
        // The menu item is found by its label; the non-null assertion fails if the label is
        // missing.
        click(find(menu, app.getString(R.string.home_entry_menu_feedback))!!)
        return open(await { shadowOf(app).nextStartedActivity })
    }

    @Test
    fun codeViewShowsTheAnswersJson() {
        // The entry is returned only once its response has arrived, so the code screen has JSON to
        // show.
        val entry = answered("hello code")
        (list.adapter as ConversationEntriesAdapter).entryClickListener!!(entry)
        // The entry click listener starts CodeActivity, taken here from the started-activity
        // queue.
        val code = open(shadowOf(app).nextStartedActivity)

        assertEquals(CodeActivity::class.java, code.javaClass)
        assertTrue(code.findViewById<TextView>(R.id.tv_response).text.contains("Hello, how can I help you?"))
    }

    @Test
    fun gdprAgreementIsSavedTheHistoryAndTheProfileDeleted() {
        answered("hello gdpr")
        // From here on, the conversation and entries getters cannot be used in this test.
        host.supportFragmentManager.beginTransaction().remove(conversation).commitNow() // no conversation screen is alive
        val history = open(Intent(app, GdprActivity::class.java)) as GdprActivity
        // Switches the screen to deleting the whole history, and idling lets that view settle
        // before it is confirmed.
        history.showDeleteAllHistory()
        idle()
        ok(history, R.id.footer)
        // Clearing the history is checked on the backend, since no list remains to look at.
        await { stub.historyIds().isEmpty().takeIf { it } }

        // A second, fresh screen is opened for the agreements.
        val gdpr = open(Intent(app, GdprActivity::class.java)) as GdprActivity
        val agreements = gdpr.findViewById<RecyclerView>(R.id.gdpr_agreements_rv)
        await { agreements.takeIf { it.childCount > 0 } }
        // Ticks the checkbox of the first agreement.
        click(agreements.getChildAt(0).findViewById<CheckBox>(R.id.agreement_checkbox))
        // Polls until the backend holds an agreement under "primary".
        await { stub.agreement("primary") }

        gdpr.showDeleteProfile()
        idle()
        // The profile confirmation lives in R.id.container_footer.
        ok(gdpr, R.id.container_footer)
        await { gdpr.isFinishing.takeIf { it } }
        // Deleting the profile also removed the stored agreement.
        assertEquals(null, stub.agreement("primary"))
    }

    @Test
    fun whileSpeakingTheEllipsesTurnOnWithoutASnapEachCycle() {
        // Four ellipses, each checked separately below.
        val ellipses = List(4) { EllipseView(host) }
        val speaking = VocaliseAnimator(ellipses)
        // the repeating cycle starts again where it ended
        assertEquals(speaking.rotationAt(0f), speaking.rotationAt(1f) % 360f, 0.01f)
        // Each ellipse's scale must be the same at both ends of the cycle.
        ellipses.indices.forEach { assertEquals(speaking.scaleAt(0f, it), speaking.scaleAt(1f, it), 0.001f) }
    }

    /** The length of the WAV file (16 kHz mono 16-bit) that the kit hands the media player. */
    private fun wavMillis(source: DataSource) =
        ((File(DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }.get(source) as String).length() - 44) / 32).toInt()

    /**
     * Switches the network the shadow connectivity manager reports and tells every registered
     * callback about it.
     */
    private fun online(on: Boolean) {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        // Without the internet capability, the network reads as offline.
        if (on) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Replaces the capabilities of the active network; the non-null assertions that follow
        // fail if there is none.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // The callbacks are also invoked directly, so listeners learn of the change.
        shadowOf(connectivity).networkCallbacks.forEach { if (on) it.onAvailable(connectivity.activeNetwork!!) else it.onLost(connectivity.activeNetwork!!) }
    }

    private fun type(text: String) {
        host.findViewById<EditText>(R.id.et_user_input).setText(text)
        // Sending happens through the send button, just as a user would do it.
        click(host.findViewById(R.id.btn_send_text))
    }

    /**
     * Waits until the list holds an entry for this request with a response.
     */
    private fun answered(text: String): ConversationEntry {
        type(text)
        return await { entries.firstOrNull { it.request?.text == text && it.response != null } }
    }

    /**
     * Opens the screen that an explicit intent names; an intent with no component fails on its
     * non-null assertion.
     */
    private fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(intent.component!!.className) as Class<Activity>
        // setup takes the activity through resume, and the idle lets the work it posted run.
        return Robolectric.buildActivity(screen, intent).setup().get().also { idle() }
    }

    /**
     * Presses the positive button of the footer group with this id.
     */
    private fun ok(screen: Activity, footer: Int) =
        click(screen.findViewById<FooterConfirmationButtonsGroup>(footer).confirmationButtonsGroup.positiveButton)

    private fun click(view: View) {
        view.performClick()
        // Idling after each click runs the work the click posted to the main looper.
        idle()
    }

    private fun shows(view: View, text: String): Boolean = find(view, text) != null

    /**
     * Depth-first search that returns the first TextView, in child order, whose text equals the
     * given text exactly; other views count as no match.
     */
    private fun find(view: View, text: String): View? = when (view) {
        is TextView -> view.takeIf { view.text.toString() == text }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /**
     * Advances the main looper's clock by 100 ms and runs all tasks due in that time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Polls the given value for up to 10 s of wall-clock time and returns its first non-null
     * result.
     */
    private fun <T> await(value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            // Each round first runs the due main-looper work, so UI updates are in place when the
            // value is read.
            idle()
            value()?.let { return it }
            // The short sleep gives other threads time to deliver network replies.
            Thread.sleep(20)
        }
        // Reached only when the value stayed null until the deadline.
        throw AssertionError("nothing came")
    }
}
