package de.meldalio.entertaintv.services.model.auth

import de.meldalio.entertaintv.services.definition.TokenSource
import de.meldalio.entertaintv.services.model.sam3.Sam3Tokens
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The queue that every SAM3 token request of the app runs through, one request at a time. */
@RunWith(RobolectricTestRunner::class)
class Sam3EventQueueTest {

    /** A request of one kind; comparing it with a queued request first runs onCompare. */
    private class Request(private val onCompare: () -> Unit = {}) : Sam3Event<String>() {
        override fun isSameType(otherEvent: Sam3Event<*>): Boolean {
            onCompare()
            return otherEvent is Request
        }
    }

    /** The earlier request of a kind ends while a later one looks for it: the later one still gets its answer. */
    @Test
    fun aRequestWhoseEarlierOneEndsMeanwhileIsAnswered() {
        val queue = Sam3EventQueue(object : TokenSource {
            override fun getCachedToken(scope: String): Sam3Tokens? = null
            override fun loadToken(scope: String): Sam3Tokens? = null
        })
        val earlierRunning = CountDownLatch(1)
        val endEarlier = CountDownLatch(1)
        val earlier = thread(isDaemon = true) {
            queue.scheduleEvent(Request()) { earlierRunning.countDown(); endEarlier.await(); "earlier" }
        }
        earlierRunning.await()
        val later = Request {
            if (endEarlier.count > 0) {
                endEarlier.countDown()
                earlier.join()
            }
        }

        var answer: String? = null
        thread(isDaemon = true) { answer = queue.scheduleEvent(later) { "later" } }.join(10_000)
        assertEquals("later", answer)
    }
}
