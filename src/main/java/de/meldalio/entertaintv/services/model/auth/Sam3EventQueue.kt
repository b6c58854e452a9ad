/*
 * Runs token requests from blocking callers in a controlled order. scheduleEvent puts an event on
 * a shared concurrent queue and makes the calling thread wait until an earlier event whose result
 * it can reuse has left the queue. It then serves the result from the token source's cache or runs
 * the network request as a coroutine on an IO scope, polling until that coroutine finishes. The
 * event leaves the queue in a finally block, which is what frees threads that are waiting on it.
 * stop clears the queue and cancels the scope.
 */
package de.meldalio.entertaintv.services.model.auth

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import logging.Logger
import de.meldalio.entertaintv.services.definition.TokenSource
import de.meldalio.entertaintv.services.util.AuthUtils
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineExceptionHandler

class Sam3EventQueue(private val sam3Service : TokenSource)
{
    /**
     * Holds events in arrival order. An event stays here only while its scheduleEvent call runs,
     * so being in the queue means "still running".
     */
    private val queue : ConcurrentLinkedQueue<Sam3Event<*>> = ConcurrentLinkedQueue()

    /**
     * A SupervisorJob keeps one failing request from cancelling the other coroutines. Cancelling
     * this job through stop ends all of them.
     */
    private val supervisor : CompletableJob = SupervisorJob()
    private val scope : CoroutineScope = CoroutineScope(Dispatchers.IO + supervisor)

    private fun anyIncompatibleEvent(event: Sam3Event<*>): Boolean
    {
        return try
        {
            // If the event is no longer queued, indexOf gives -1, so no earlier event matches and
            // the result is false; any exception during the scan also counts as "nothing to wait
            // for".
            val indexOfTokenEvent = queue.indexOf(event)
            queue.any { queuedEvent -> queue.indexOf(queuedEvent) < indexOfTokenEvent && event.hasToWaitForOtherEvent(queuedEvent) } }
        catch (ex: Exception)
        {
            false
        }
    }

    // Returns the last earlier event in the queue whose result this event can reuse
    private fun getResultFromPrevious(event: Sam3Event<*>): Sam3Event<*>?
    {
        return try
        {
            // Positions are read from one copy of the queue: an event that ends meanwhile would
            // shift them, and this event could then find itself as the earlier one and wait for
            // itself.
            val queued = queue.toList()
            val indexOfEvent = queued.indexOf(event)
            queued.lastOrNull { queuedEvent -> queued.indexOf(queuedEvent) < indexOfEvent && event.canGetResultFrom(queuedEvent) } }
        catch (ex: Exception)
        {
            null
        }
    }

    private fun isStillRunning(event: Sam3Event<*>): Boolean
    {
        return queue.contains(event)
    }

    /**
     * The request runs inside NonCancellable only if the scope is still active when the coroutine
     * starts, otherwise the result is null. Once the request has started, stop cannot interrupt
     * it.
     */
    private fun <Result> nonCancellableAsync(request: () -> Result?) : Deferred<Result?>
    {
        val exceptionHandler = CoroutineExceptionHandler { coroutineContext, throwable -> throw throwable }
        return scope.async(exceptionHandler) { if (isActive) withContext(NonCancellable) { request.invoke() } else null }
    }

    private fun <Result> normalAsync(request: () -> Result?) : Deferred<Result?>
    {
        val exceptionHandler = CoroutineExceptionHandler { coroutineContext, throwable -> throw throwable }
        return scope.async(exceptionHandler) { request.invoke() }
    }

    /**
     * Picks the async variant from the event's flag, blocks the calling thread by polling until
     * the deferred is no longer active, then uses await to return its result or rethrow its
     * failure or cancellation.
     */
    private fun <Result> runEvent(event: Sam3Event<Result>, request: () -> Result?) : Result?
    {
        val deferred =
            if (event.isNonCancellable())
            {
                Logger.debug(TAG, "Sam3EventQueue - ${event} - Using NonCancellable context")
                nonCancellableAsync(request)
            }
            else
                normalAsync(request)

        deferred.invokeOnCompletion { throwable ->

            if (throwable == null)
                Logger.debug(TAG, "Sam3EventQueue - ${event} - Coroutine finished successfully")
            else if (throwable is CancellationException)
                Logger.debug(TAG, "Sam3EventQueue - ${event} - Coroutine was cancelled manually")
            else
                Logger.debug(TAG, "Sam3EventQueue - ${event} - Coroutine ran into an error -> ${throwable}")
        }

        Logger.debug(TAG, "Sam3EventQueue - ${event} - Sleeping thread upon coroutine completion")
        AuthUtils.sleepThreadWhile { deferred.isActive }
        return runBlocking { Logger.debug(TAG, "Sam3EventQueue - ${event} - Returning result");deferred.await() }
    }

    /**
     * With addToQueue false, the event skips all ordering: it returns the cached result unless
     * forceNewToken is set, and otherwise starts the request at once.
     */
    fun <Result> scheduleEvent(event: Sam3Event<Result>, addToQueue: Boolean = true, forceNewToken: Boolean = false, networkRequest: () -> Result?) : Result?
    {
        if (!addToQueue)
        {
            return if (!forceNewToken && event.isResultFromCacheValid(sam3Service))
            {
                Logger.debug(TAG, "Sam3EventQueue - ${event} - Not adding to queue. Getting result from cache (skipped network request)")
                event.getResultFromCache(sam3Service)
            }
            else
            {
                Logger.debug(TAG, "Sam3EventQueue - ${event} - Not adding to queue. Launching network request in coroutine")
                runEvent(event, networkRequest)
            }
        }

        queue.add(event)
        Logger.debug(TAG, "Sam3EventQueue - ${event} - Event registered on the queue. ${logQueue()}")
        return try
        {
            // Waiting here first lets the cache check below pick up the earlier event's result.
            // For example, when two token events share a scope, the second one waits and then
            // reads the cached tokens instead of asking again.
            val eventToWaitFor = getResultFromPrevious(event)

            if (eventToWaitFor != null)
            {
                Logger.debug(TAG, "AuthEventQueue - ${event} -  Waiting for previous event (${eventToWaitFor}) to finish")
                AuthUtils.sleepThreadWhile { isStillRunning(eventToWaitFor) }
            }

            if (!forceNewToken && event.isResultFromCacheValid(sam3Service))
            {
                Logger.debug(TAG, "Sam3EventQueue - ${event} - Retrieving result from cache (skipped network request)")
                event.getResultFromCache(sam3Service)
            }
            else
            {
                // This wait happens only when the cache cannot serve the result. For a token event
                // it blocks on any earlier token event, whatever its scope.
                if (anyIncompatibleEvent(event))
                {
                    Logger.debug(TAG, "Sam3EventQueue - ${event} - Waiting for an incompatible previous event to finish")
                    AuthUtils.sleepThreadWhile { anyIncompatibleEvent(event) }
                }

                Logger.debug(TAG, "Sam3EventQueue - ${event} - Launching network request in coroutine")
                runEvent(event, networkRequest)
            }
        }
        catch (ex: Exception)
        {
            // The exception is rethrown to the caller, and the finally block still removes the
            // event.
            Logger.error(TAG, "Sam3EventQueue - ${event} - Exception: $ex")
            throw ex
        }
        finally
        {
            // Removing the event frees later events that poll isStillRunning or
            // anyIncompatibleEvent for it.
            queue.remove(event)
        }
    }


    fun logQueue() : String
    {
        return "Current state of the queue: ${if (queue.isNotEmpty()) queue.joinToString(", ") else "(empty)"}"
    }

    /**
     * Clearing the queue ends every wait in scheduleEvent, because the membership checks then
     * fail. Cancelling the scope cancels running coroutines, except work already inside
     * NonCancellable.
     */
    fun stop()
    {
        Logger.debug(TAG, "Sam3EventQueue - STOPPING & CLEARING QUEUE")
        queue.clear()
        scope.coroutineContext.cancel()
    }

    companion object
    {
        private val TAG = Sam3EventQueue::class.java.simpleName
    }
}
