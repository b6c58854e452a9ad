/*
 * Queues analytics requests for session services and sends them one at a time from a background
 * coroutine, and also sends periodic beat requests when a Timer fires. `execute` gathers
 * parameters from the repository using a per-service key list, passes them to the will-send
 * listeners and appends the request to a bounded deque. The `requestJob` loop takes requests from
 * that deque and hands each to `coreAnalytics.pushData`. Beats bypass the queue and go out only
 * after a session start request has been queued. `destroy` raises the destroying flag, cancels the
 * loop's scope, posts a sentinel request and waits up to one second for the loop to finish.
 */
package com.npaw.analytics.app.nqs

import android.os.SystemClock
import com.npaw.analytics.app.WillSendRequestListener
import com.npaw.analytics.utils.Log.analytics
import com.npaw.core.CoreAnalytics
import com.npaw.core.sessions.AppSession
import com.npaw.core.util.Timer
import com.npaw.shared.core.EventConsumer
import com.npaw.shared.core.HttpMethod
import com.npaw.shared.core.params.repository.ParamsRepository
import com.npaw.shared.core.sessions.Session
import com.npaw.shared.extensions.Log
import java.util.LinkedList
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

@Suppress("unused")
class AppAnalyticsNqsRequestHandler(
    private val eventConsumer: EventConsumer,
    private val httpMethod: HttpMethod,
    private val coreAnalytics: CoreAnalytics,
    private val paramsRepository: ParamsRepository,
    private val arrayWillSendListeners: List<WillSendRequestListener>,
    private val appSession: AppSession,
) : Timer.TimerEventListener {

    /**
     * Shared by `execute`, which appends under a lock, and the request loop, which takes from the
     * head and can push a request back to the front to retry it.
     */
    private val requestQueue = LinkedBlockingDeque<AppAnalyticsRequest>()

    /**
     * A request is refused only when more than 25 are already waiting, so the queue can hold 26;
     * the destroy sentinel is added with `put` and skips this check.
     */
    private val REQUEST_QUEUE_LIMIT = 25

    /**
     * Marker request that `destroy` posts to wake a blocked `take()`; `executeRequest` recognises
     * it with `==`.
     */
    private val DESTROY_SERVICE_REQUEST = AppAnalyticsRequest(
        service = "DESTROY_SERVICE",
        params = HashMap(),
        appSession = appSession,
    )

    /**
     * `destroying` is set as soon as `destroy` starts, while `destroyed` is set only when the loop
     * completes or the one-second wait ends.
     */
    private val destroyed: AtomicBoolean = AtomicBoolean(false)
    private val destroying: AtomicBoolean = AtomicBoolean(false)
    /**
     * Kept separate from `coroutineScope` so the wait in `destroy` keeps running after the request
     * scope has been cancelled.
     */
    private val destroyScope = run {
        val handler = CoroutineExceptionHandler { _, exception ->
            Log.analytics.error("Error destroying NQSAnalyticsService: $exception")
        }
        CoroutineScope(Dispatchers.IO + handler)
    }

    private val exceptionHandler = object :
        AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.analytics.error("AppAnalyticsNqsRequestHandler err: $exception")
        }
    }
    private val coroutineScope = CoroutineScope(exceptionHandler + Dispatchers.IO)

    /**
     * Keeps running while the scope is active or requests remain; `take()` blocks an IO thread
     * while the queue is empty.
     */
    private val requestJob = coroutineScope.launch {
        while (true) {
            if (!isActive && requestQueue.size <= 0) {
                break
            }
            executeRequest()
        }
    }
        .invokeOnCompletion {
            // Runs however the job ends, and this is what the polling loop in `destroy` waits for.
            destroyed.set(true)
        }

    /**
     * Beats are suppressed until a start request has been queued.
     */
    private var startSent = false
    /**
     * Zero means no beat baseline has been recorded yet, which `startBeats` checks.
     */
    private var lastSentElapsedRealtime = 0L
    var timer: Timer? = null

    @JvmOverloads
    fun execute(
        service: String?,
        params: Map<String, String>? = emptyMap(),
        appSession: AppSession,
        onSuccessCallback: (() -> Unit)? = {},
        onFailCallback: (() -> Unit)? = {},
    ) {
        if (isDestroying() || isDestroyed()) {
            return
        }
        val onSuccess = onSuccessCallback ?: {}
        val onFail = onFailCallback ?: {}
        val requestParams = params ?: emptyMap()
        // A null service is rejected only after the callbacks and params have been defaulted; no
        // callback is invoked for it.
        if (service == null) {
            Log.analytics.warn("`execute` : wrong params, event is null. Ignoring...")
            return
        }
        // A service with no entry in `PARAMS_MAP` passes an empty key list to `getParams`.
        val paramsFrom = LinkedList<String>()
        PARAMS_MAP[service]?.let {
            paramsFrom.addAll(it)
        }
        val data = paramsRepository.getParams(paramsFrom, requestParams).toMap()

        // Call externalListeners
        arrayWillSendListeners.forEach { it.willSendRequest(service, data) }

        // Add data to queue
        synchronized(requestQueue) {
            if (requestQueue.size > REQUEST_QUEUE_LIMIT) {
                Log.analytics.error(
                    "Request queue limit exceeded on AppAnalyticsNqsRequestHandler. " +
                            "Discarded data to ${eventConsumer.name} ->" +
                            "  $service - $data"
                )
                onFail.invoke()
                return
            }
            requestQueue.add(
                AppAnalyticsRequest(
                    service = service,
                    params = data,
                    appSession = appSession,
                    onSuccessCallback = onSuccess,
                    onFailCallback = onFail
                )
            )
        }

        // Set only when the start request was actually queued, because the overflow branch returns
        // first.
        if (service == "infinity/session/start") {
            startSent = true
        }
    }

    /**
     * Measures the time since the previous beat and resets the baseline, so each call starts a new
     * interval; for example, a baseline of 10000 and a current value of 40000 give diffTime
     * "30000".
     */
    private fun executeBeats(): Map<String, String> {
        val currentElapsedRealtime = SystemClock.elapsedRealtime()
        val diffTime = currentElapsedRealtime - lastSentElapsedRealtime
        lastSentElapsedRealtime = currentElapsedRealtime

        val params = mutableMapOf<String, String>()
        params["diffTime"] = diffTime.toString()
        val beatParamsFrom = LinkedList<String>()
        PARAMS_MAP["infinity/session/beat"]?.let {
            beatParamsFrom.addAll(it)
        }

        val beatParams = paramsRepository.getParams(beatParamsFrom, params).toMap()
        arrayWillSendListeners.forEach { it.willSendRequest("infinity/session/beat", beatParams) }

        return beatParams
    }

    private suspend fun executeRequest() {
        val request = requestQueue.take()

        // The sentinel drops every request still queued, so those requests never get a success or
        // failure callback.
        if (request == DESTROY_SERVICE_REQUEST) {
            requestQueue.clear()
            return
        }

        // While the session is still in INIT and NQS is the consumer, the request goes back to the
        // front so order is kept, the session is initialised and the loop retries after 50 ms.
        // When analytics is disabled the consumer is BLACK_HOLE and no wait occurs.
        if (request.appSession.state == Session.State.INIT
            && getCurrentEventConsumer() == EventConsumer.NQS
        ) {
            requestQueue.putFirst(request)
            request.appSession.init()
            delay(50)
            return
        }

        coreAnalytics.pushData(
            eventConsumer = getCurrentEventConsumer(),
            service = request.service,
            httpMethod = httpMethod,
            params = request.params,
            appSession = request.appSession,
            onSuccessCallback = request.onSuccessCallback,
            onFailCallback = request.onFailCallback,
        )
    }

    /**
     * The consumer is chosen on every send, so enabling or disabling analytics affects requests
     * that are already queued.
     */
    private fun getCurrentEventConsumer(): EventConsumer {
        return if (coreAnalytics.isEnabled()) {
            eventConsumer
        } else {
            EventConsumer.BLACK_HOLE
        }
    }

    /**
     * Timer callback that sends one beat per tick once a start request was queued and the session
     * is active.
     */
    override fun onTimerEvent(elapsed: Long) {
        if (isDestroyed() || isDestroying() || !startSent) {
            return
        }

        if (!appSession.isActive()) {
            // Stop
            return
        }

        // Execute beat request
        val beatParams = executeBeats()
        coreAnalytics.pushData(
            eventConsumer = getCurrentEventConsumer(),
            service = "infinity/session/beat",
            httpMethod = httpMethod,
            params = beatParams,
            appSession = appSession
        )
    }

    fun destroy() {
        // `getAndSet` lets only the first caller continue past this point.
        if (isDestroyed() || destroying.getAndSet(true)) {
            return
        }

        stopBeats()

        safeCancel(coroutineScope)

        // Wakes the loop if it is blocked in `take()` on an empty queue.
        requestQueue.put(DESTROY_SERVICE_REQUEST)

        // Wait up to one second for the request job to finish
        destroyScope.launch {
            try {
                // Polls every 50 ms for at most 1000 ms, which is about 20 checks, before
                // cancelling again and dropping whatever is still queued.
                withTimeout(1000) {
                    while (!isDestroyed()) {
                        delay(50)
                    }
                }
            } catch (_: TimeoutCancellationException) {
                safeCancel(coroutineScope)
                requestQueue.clear()
            }
            // Marks the handler destroyed even if the loop never reported completion.
            destroyed.set(true)
        }.invokeOnCompletion {
            try {
                safeCancel(destroyScope, "AppAnalyticsNqsRequestHandler instance destroyed through destroy()")
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Sets the beat baseline or sends an overdue beat, then replaces any running timer with a new
     * one.
     */
    fun startBeats() {
        if (isDestroyed() || isDestroying()) {
            return
        }

        // For example, with a beatTimeMS of 30000 a gap of more than 15000 ms since the last beat
        // sends a beat right away.
        if (lastSentElapsedRealtime == 0L) {
            // If first beat, set lastSentElapsedRealtime to current elapsedRealtime
            lastSentElapsedRealtime = SystemClock.elapsedRealtime()
        } else if (SystemClock.elapsedRealtime() - lastSentElapsedRealtime > appSession.config.beatTimeMS / 2) {
            // If last beat is older than half the beat time, force send beat
            forceSendBeat(appSession)
        }

        // Destroy current beat timer
        timer?.destroy()

        // Create the new timer
        val newTimer = Timer(this, appSession.config.beatTimeMS)
        timer = newTimer
        newTimer.start()
    }

    fun stopBeats() {
        forceSendBeat(appSession)

        // Destroy current beat timer
        timer?.destroy()
    }

    /**
     * Sends directly through `coreAnalytics` rather than the queue, under the same start and
     * session-activity gates as timer beats.
     */
    fun forceSendBeat(appSession: AppSession) {
        if (isDestroying() || isDestroyed() || !startSent) {
            return
        }

        if (!appSession.isActive()) {
            // Stop
            return
        }

        coreAnalytics.pushData(
            eventConsumer = getCurrentEventConsumer(),
            service = "infinity/session/beat",
            httpMethod = httpMethod,
            params = executeBeats(),
            appSession = appSession
        )
    }

    /**
     * Uses the message form of `cancel` only when an event text is given and ignores any exception
     * it throws.
     */
    private fun safeCancel(scope: CoroutineScope, event: String? = null, cause: Throwable? = null) {
        try {
            event?.let {
                scope.cancel(it, cause)
            } ?: let {
                scope.cancel()
            }
        } catch (e: Exception) {
            // Do nothing...
        }
    }

    fun isDestroyed(): Boolean {
        return destroyed.get()
    }

    fun isDestroying(): Boolean {
        return destroying.get()
    }

    /**
     * This getter builds a new map on every access; the start request needs the longest key list,
     * and beat and stop requests share `sessionMetrics`.
     */
    private val PARAMS_MAP: Map<String, List<String>>
        get() = mapOf(
            "infinity/session/start" to listOf(
                "appName", "appReleaseVersion", "contentLanguage", "connectionType", "deviceInfo",
                "deviceUUID", "dimensions", "ip", "isp", "language", "libVersion", "navContext",
                "obfuscateIp", "privacyProtocol", "param1", "param2", "param3", "param4", "param5",
                "param6", "param7", "param8", "param9", "param10", "param11", "param12", "param13",
                "param14", "param15", "param16", "param17", "param18", "param19", "param20",
                "referer", "username", "userType", "adsBlocked", "edid", "triggeredEvents",
            ),
            "infinity/session/event" to listOf("navContext", "triggeredEvents"),
            "infinity/session/nav" to listOf("navContext", "username", "triggeredEvents"),
            "infinity/session/beat" to listOf("sessionMetrics"),
            "infinity/session/stop" to listOf("sessionMetrics", "triggeredEvents"),
        )
}
