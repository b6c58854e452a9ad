/*
 * Serializes authentication requests from several threads. scheduleEvent adds an event to a shared
 * concurrent queue and blocks the caller while an earlier event it can take a result from, or must
 * wait for, is still queued. It then either answers from cache or runs the network request on an
 * IO coroutine, blocking until that finishes. The queue lists the running events and is also what
 * waiting threads poll, so removing an event in scheduleEvent's finally block, or clearing the
 * queue in stop, releases the waiters. Requests of events with isNonCancellable set are not
 * interrupted by stop once they have started.
 */
package de.meldalio.entertaintv.services.model.auth

import logging.Logger
import de.meldalio.entertaintv.services.definition.AuthService
import de.meldalio.entertaintv.services.util.AuthUtils
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class AuthEventQueue(private val authManager: AuthService) {

    companion object {
        private val TAG = AuthEventQueue::class.java.simpleName
    }

    /**
     * Insertion order decides which events count as earlier. An event stays here from
     * scheduleEvent's add until its finally block removes it, including while its request runs.
     */
    private val queue = ConcurrentLinkedQueue<AuthEvent<out Any?>>()
    /**
     * A supervisor job keeps one failed request from cancelling the scope and the requests running
     * beside it.
     */
    private val supervisor = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.IO + supervisor)

    /**
     * true if any previous element is incompatible with the current event
     */
    private fun anyIncompatibleEvent(event: AuthEvent<*>) = try {
        // If the event is no longer queued, indexOf gives -1 and no element counts as earlier, so
        // the result is false. Positions come from equals, so equal events share the first index.
        val currentEventIndex = queue.indexOf(event)

        if(queue.isNotEmpty()) {
            queue.any {
                queue.indexOf(it) < currentEventIndex && event.hasToWaitForOtherEvent(it)
            }
        } else false
    } catch(e: Exception) {
        false
    }

    /**
     * returns the latest previous element that is compatible, but will wait for its result
     * null if there's nothing to get result from
     */
    private fun getResultFromPrevious(event: AuthEvent<*>): AuthEvent<*>? {
        return try {
            // Positions are read from one copy of the queue, as an event that ends meanwhile
            // would shift them and this event could find itself as the earlier one.
            val queued = queue.toList()
            val currentEventIndex = queued.indexOf(event)

            var resultEvent: AuthEvent<*>? = null
            // Later matches overwrite earlier ones. With the queue [A, B, event] where both A and
            // B match, B is returned.
            queued.forEach {
                if (queued.indexOf(it) < currentEventIndex) {
                    if (event.canGetResultFrom(it))
                        resultEvent = it
                }
            }
            resultEvent
        } catch(e: Exception){
            null
        }
    }

    private fun isStillRunning(event: AuthEvent<*>) = queue.contains(event)

    /**
     * If the scope is cancelled before the coroutine starts, the result is null. Once started, the
     * request runs in NonCancellable, so stop does not interrupt it.
     */
    private fun <Result> nonCancellableAsync(networkRequest: () -> Result): Deferred<Result?>{
        val handler = CoroutineExceptionHandler { _, exception -> throw exception }
        return scope.async(handler) {
            if(!isActive) {
                null
            } else {
                withContext(NonCancellable) {
                    networkRequest()
                }
            }
        }
    }

    private fun <Result> normalAsync(networkRequest: () -> Result): Deferred<Result?> {
        val handler = CoroutineExceptionHandler { _, exception -> throw exception }
        return scope.async(handler) {
            networkRequest()
        }
    }

    /**
     * Runs the request on the IO scope, then blocks the caller's thread until the coroutine is
     * done. The await inside runBlocking then returns the value, or rethrows the request's failure
     * or the cancellation.
     */
    private fun <Result> runEvent(event: AuthEvent<Result>, networkRequest: () -> Result): Result? {
        val deferredResult = if(event.isNonCancellable){
            Logger.d(TAG, "AuthEventQueue - $event - Using NonCancellable context")
            nonCancellableAsync(networkRequest)
        } else
            normalAsync(networkRequest)

        deferredResult.invokeOnCompletion { throwable ->
            if(throwable == null) {
                Logger.d(TAG, "AuthEventQueue - $event - Coroutine finished successfully")
            } else if(throwable is CancellationException) {
                Logger.d(TAG, "AuthEventQueue - $event - Coroutine was cancelled manually")
            } else {
                Logger.d(TAG, "AuthEventQueue - $event - Coroutine ran into an error -> $throwable")
            }
        }

        Logger.d(TAG, "AuthEventQueue - $event - Sleeping thread upon coroutine completion")
        AuthUtils.sleepThreadWhile { deferredResult.isActive }

        return runBlocking {
            Logger.d(TAG, "AuthEventQueue - $event - Returning result")
            deferredResult.await()
        }
    }

    fun isLogoutInProgress(): Boolean = queue.any { it is LogoutEvent }

    fun isSilentLoginRunning(): Boolean{
        queue.forEach {
            if(it is SilentLoginEvent || it is SilentLoginWithDeviceReplacementEvent)
                return true
        }
        return false
    }

    /**
     * Checks the same two silent login types as isSilentLoginRunning.
     */
    fun isAnyAutomaticLoginRunning(): Boolean{
        queue.forEach {
            if(it is SilentLoginEvent || it is SilentLoginWithDeviceReplacementEvent)
                return true
        }
        return false
    }

    fun <Result> scheduleEvent(
        event: AuthEvent<Result>,
        queued: Boolean = true,
        forceNetwork: Boolean = false,
        networkRequest: () -> Result
    ): Result? {
        // With queued false the event is never added, so it neither waits for other events nor is
        // waited on by them.
        if(!queued){
            val result = if(forceNetwork || !event.isResultFromCacheValid(authManager)){
                Logger.d(TAG, "AuthEventQueue - $event - Not adding to queue. Launching network request in coroutine")
                runEvent(event, networkRequest)
            } else {
                Logger.d(TAG, "AuthEventQueue - $event - Not adding to queue. Getting result from cache (skipped network request)")
                event.getResultFromCache(authManager)
            }

            return result
        }

        // Adding the event before any check makes it visible as earlier to every event scheduled
        // after it.
        queue.add(event)
        Logger.d(TAG, "AuthEventQueue - $event - Event registered on the queue. ${logQueue()}")
        return try {
            // If previous event is compatible, wait for it to end
            getResultFromPrevious(event)?.let { otherEvent ->
                Logger.d(TAG, "AuthEventQueue - $event -  Waiting for previous event ($otherEvent) to finish")
                // Waits until the earlier event leaves the queue. The cache is checked only after
                // this, so the check sees whatever state that event left behind.
                AuthUtils.sleepThreadWhile { isStillRunning(otherEvent) }
            }

            // Use cached value if possible
            if(forceNetwork || !event.isResultFromCacheValid(authManager)){
                // Wait for incompatible events to finish running
                if(anyIncompatibleEvent(event)){
                    Logger.d(TAG, "AuthEventQueue - $event - Waiting for an incompatible previous event to finish")
                    // The condition is evaluated again on each check, so the wait ends once every
                    // earlier incompatible event has left the queue or stop has cleared it.
                    AuthUtils.sleepThreadWhile { anyIncompatibleEvent(event) }
                }
                Logger.d(TAG, "AuthEventQueue - $event - Launching network request in coroutine")
                runEvent(event, networkRequest)
            } else {
                Logger.d(TAG, "AuthEventQueue - $event - Retrieving result from cache (skipped network request)")
                event.getResultFromCache(authManager)
            }

        } catch(e: Exception){
            Logger.e(TAG, "AuthEventQueue - $event - Exception: $e")
            // Failures are logged and passed on to the caller unchanged.
            throw e
        } finally {
            // Runs on success, on failure and on cache hits alike, which releases the threads
            // waiting on this event.
            queue.remove(event)
        }
    }

    fun stop() {
        Logger.d(TAG, "AuthEventQueue - STOPPING & CLEARING QUEUE")
        // Clearing releases every thread waiting on isStillRunning or anyIncompatibleEvent. The
        // running events are cancelled, the scope stays usable for the events that follow.
        queue.clear()
        scope.coroutineContext.cancelChildren()
    }

    /**
     * Lists the events in queue order, each shown by its own toString.
     */
    fun logQueue() = "Current state of the queue: ${if (queue.isEmpty()) "(empty)" else queue.joinToString( ", " )}"
}
