/*
 * Keeps SAM3 tokens fresh by scheduling one delayed coroutine per scope that calls the auth
 * service to fetch a new token shortly before the cached one expires. Scopes in the selected set
 * get a randomized prefetch time from backoffFactor, sampleRate and timeoutFactor, and all other
 * scopes get a refresh time with a random safety buffer. scheduledScopes holds the pending job for
 * each scope, so a scope is scheduled at most once at a time. init must run first: it fills
 * missing cache entries and schedules every configured scope. notifyTokenUpdated replaces a
 * scope's job after a new token arrives, and stop cancels all jobs.
 */
package de.meldalio.entertaintv.services.implementation

import time.Clock
import logging.Logger
import de.meldalio.entertaintv.services.ServiceException
import de.meldalio.entertaintv.services.definition.AuthService
import de.meldalio.entertaintv.services.definition.ServiceConfig
import de.meldalio.entertaintv.services.definition.TokenPrefetcher
import de.meldalio.entertaintv.services.definition.TokenSource
import de.meldalio.entertaintv.services.model.auth.Sam3EventDataHandler
import de.meldalio.entertaintv.services.model.sam3.Sam3Tokens
import de.meldalio.entertaintv.services.util.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * Implements TokenPrefetcher, with AuthService doing the fetching, TokenSource supplying cached
 * tokens and ServiceConfig supplying the scope lists and timing factors.
 */
class TokenPrefetchingImpl(
    private val authManager: AuthService,
    private val sam3Service: TokenSource,
    private val config: ServiceConfig,
) : TokenPrefetcher {

    private companion object {
        val TAG = TokenPrefetchingImpl::class.simpleName
    }

    /**
     * A SupervisorJob keeps one failed fetch job from cancelling the other scopes' jobs or the
     * scope itself.
     */
    private val supervisor = SupervisorJob()
    private val coroutineScope = CoroutineScope(Dispatchers.Default + supervisor)

    /**
     * True while init schedules its scopes, which disables the retry limit and allows the 30
     * second fast path. Set false after the last scope of the init loop.
     */
    private var firstRun = true
    /**
     * Used only by the refresh path and its log line.
     */
    private val refreshTimePercentage = 0.10 // *life duration (1.0 -> 100%) Schedule next refresh just before expiration

    // <scope, deferred>
    private val scheduledScopes: ConcurrentHashMap<String, Deferred<*>> = ConcurrentHashMap()
    /**
     * Absolute clock time, in milliseconds, at which each scope's job was planned to run. Read
     * only by getNextScheduleTimeForToken.
     */
    private val scheduledTimes: ConcurrentHashMap<String, Long> = ConcurrentHashMap()

    /**
     * Fetches fresh SAM3 token.
     */
    fun fetchToken(scope: String): Sam3Tokens? {
        // Any exception from the auth service propagates to the caller. In init only
        // ServiceException is caught.
        return authManager.refreshSam3Token(scope, true)
    }

    /**
     * Returns a delay in milliseconds until the prefetch, or 0 when the refresh window is smaller
     * than maxTimeout.
     */
    private fun getPrefetchTime(
        currentTime: Long,
        expiresAt: Long,
        lifeDuration: Long,
        maxTimeout: Long,
        config: ServiceConfig
    ): Long {
        // The fraction is backoffFactor plus a random value in [0, sampleRate), drawn again on
        // every call, including recursive calls.
        val percentage = config.backoffFactor + Random.nextDouble(config.sampleRate)
        val timeForRefresh = (lifeDuration * percentage).toLong()
        val targetExpiryTime = expiresAt - timeForRefresh
        var timeToRetry = targetExpiryTime - currentTime
        // This is true exactly when timeForRefresh is below maxTimeout. With the maxTimeout of 0
        // used on the first run, only a negative window triggers it.
        if (targetExpiryTime > expiresAt - maxTimeout) {
            timeToRetry = 0 // Force retry in 0 time
        } else if (currentTime > targetExpiryTime) {
            // The target already lies in the past, so the calculation repeats with the window as
            // the new life duration. Example: life 3 600 000 ms, fraction 0.25, 600 000 ms left
            // gives a target 300 000 ms ago. Retrying with life 900 000 ms and fraction 0.25 gives
            // a window of 225 000 ms and a delay of 375 000 ms.
            timeToRetry = getPrefetchTime(
                currentTime, expiresAt, timeForRefresh, maxTimeout, config
            )
        }
        return timeToRetry
    }

    /**
     * Returns the delay in milliseconds until expiresAt minus the buffer. It is negative when the
     * buffer reaches past the expiry.
     */
    private fun getRefreshTime(tokens: Sam3Tokens, now: Long): Long {
        // Random.nextLong needs an upper bound above 0, so the bound is kept at 1 or more.
        // For 3 600 000 ms the bound is 360, giving a buffer of 10..369 s before expiresAt.
        val safetyBuffer =
            Random.nextLong(
                0,
                (TimeUnit.MILLISECONDS.toSeconds(tokens.expiresIn) * refreshTimePercentage).toLong().coerceAtLeast(1L)
            ) + 10 //  10 seconds safety buffer from limited valid token
        val safetyBufferMilis = TimeUnit.SECONDS.toMillis(safetyBuffer.toLong())
        Logger.d(TAG, "Schedule refresh safetyBuffer '" + safetyBufferMilis + "'")
        return tokens.expiresAt - safetyBufferMilis - now
    }

    /**
     * Checks the cached result for the scope against the token source, so init can fetch only
     * scopes without a valid cached token.
     */
    private fun isTokenInCache(scope: String): Boolean {
        val sam3EventDataHandler = Sam3EventDataHandler.Sam3TokenDataHandler(scope)
        val cachedResult = sam3EventDataHandler.getResultFromCache(sam3Service)
        return sam3EventDataHandler.isResultValid(cachedResult, sam3Service)
    }

    private fun logPrefetch(
        tokens: Sam3Tokens,
        lifeDuration: Long,
        remainingValidity: Long,
        prefetchTime: Long
    ) {
        Logger.i(
            TAG, "Scheduling next prefetch of '" + tokens.scope + "' -> Expires: "
                    + Utils.getTimestampInSafiDateTimeString(tokens.expiresAt) + ", \n -> Life Duration: "
                    + Utils.getHumanReadableTimeAmount(lifeDuration) + ", Remaining Validity: "
                    + Utils.getHumanReadableTimeAmount(remainingValidity) + ", prefetch percentage: *"
                    + config.backoffFactor + ", in " + Utils.getHumanReadableTimeAmount(prefetchTime)
        )
    }

    private fun logRefresh(
        tokens: Sam3Tokens,
        lifeDuration: Long,
        remainingValidity: Long,
        refreshTime: Long
    ) {
        Logger.i(
            TAG, "Scheduling next refresh of '" + tokens.scope + "' -> Expires: "
                    + Utils.getTimestampInSafiDateTimeString(tokens.expiresAt) + ", \n -> Life Duration: "
                    + Utils.getHumanReadableTimeAmount(lifeDuration) + ", Remaining Validity: "
                    + Utils.getHumanReadableTimeAmount(remainingValidity) + ", remaining refresh time percentage: *"
                    + refreshTimePercentage + ", in " + Utils.getHumanReadableTimeAmount(refreshTime)
        )
    }

    /**
     * Only during init, and only when expiresIn is non-zero, replaces the planned delay with 30
     * seconds. This happens for an expired token, or for one with less than half of expiresIn left
     * when the plan is more than 5 minutes away. Example: expiresIn 3 600 000 ms, 1 000 000 ms
     * left, plan 20 minutes gives 30 seconds.
     */
    private fun recalculatePreFetchTimeIfNeeded(
        tokens: Sam3Tokens,
        plannedPrefetchTime: Long,
        now: Long
    ): Long {
        if (tokens.expiresIn != 0L && firstRun) { // Update existing token.
            if ((tokens.expiresAt < now) // Already expired
                || (tokens.expiresIn / 2 > (tokens.expiresAt - now) && plannedPrefetchTime > TimeUnit.MINUTES.toMillis(
                    5
                )) // Less than half of validity left
            ) {
                Logger.d(
                    TAG, "recalculatePreFetchTimeIfNeeded( " + tokens.scope + ", planned in "
                            + Utils.getHumanReadableTimeAmount(plannedPrefetchTime) + " ) -> scheduling prefetch in 30 secs."
                )
                return TimeUnit.SECONDS.toMillis(30)
            } else {
                Logger.d(
                    TAG, "recalculatePreFetchTimeIfNeeded( " + tokens.scope + ", planned in "
                            + Utils.getHumanReadableTimeAmount(plannedPrefetchTime) + " ) -> use original value."
                )
            }
        } else {
            Logger.d(
                TAG, "recalculatePreFetchTimeIfNeeded( " + tokens.scope + ", planned in "
                        + Utils.getHumanReadableTimeAmount(plannedPrefetchTime) + " ) -> already scheduled."
            )
        }
        return plannedPrefetchTime
    }

    private fun scheduleInternal(refreshTime: Long, tokens: Sam3Tokens) {
        // The job waits the delay and then fetches a new token. Its result is not read here.
        val fetchToken = coroutineScope.async {
            delay(refreshTime)
            // The userinfo scope has no own fetch and is served by fetching openid.
            val tokenScope =
                if (tokens.scope.equals("userinfo")) "openid" else tokens.scope!! // Proxy to userinfo
            fetchToken(tokenScope)
        }
        // remove(key, value) drops the entry only if it still points to this job, so a newer job
        // stored for the scope stays. On success nothing is rescheduled here.
        fetchToken.invokeOnCompletion { cause: Throwable? ->
            scheduledScopes.remove(tokens.scope, fetchToken)
            // Cancellation from stop or notifyTokenUpdated does not reschedule. Only a real
            // failure schedules again from the cached token.
            if (cause != null && cause !is CancellationException) {
                Logger.i(
                    TAG, "TokenRefresh - '" + tokens.scope
                            + "' - Refresh FAILED. Scheduling next refresh. Cause: " + cause
                )
                scheduleNextPrefetchOrRefreshOfTokenInCache(tokens.scope!!)
            }
        }

        // Stored after the completion handler is attached, so every stored job cleans up its own
        // entry when it ends.
        scheduledScopes[tokens.scope!!] = fetchToken
    }

    /**
     * This is the main scheduler method for the prefetching/refreshing of the token.
     * The scheduling is performed independently for each individual scope.
     *
     *
     * General flow:
     * Pre-calculate the next refresh / prefetch time. This time is based on the token returned information (i.e. remaining
     * validity, lifecycle etc).
     * On the first run, the prefetch time is recalculated when less than half of the validity is left.
     */
    @Synchronized
    private fun scheduleNextPrefetchOrRefreshOfToken(tokens: Sam3Tokens) {
        // Check if no other job is already scheduled based on the specific tokens.scope
        if (scheduledScopes.containsKey(tokens.scope)) {
            // Returning here keeps one job per scope. A running job must be removed first, as
            // notifyTokenUpdated and stop do.
            Logger.i(TAG, "scheduleNextRefresh - '${tokens.scope}' is already scheduled.")
            return
        }
        val now = Clock.getInstance().now()
        val fallbackLifeDuration = tokens.expiresAt - now
        // Without a positive expiresIn the remaining validity serves as life duration
        val lifeDuration = if (tokens.expiresIn > 0) tokens.expiresIn else fallbackLifeDuration
        val remainingValidity = tokens.expiresAt - now
        Logger.d(
            TAG, "TOKEN " + tokens.scope + ", expiresAt: "
                    + Utils.getTimestampInSafiDateTimeString(tokens.expiresAt) + ", lifeDuration "
                    + Utils.getHumanReadableTimeAmount(lifeDuration)
        )

        val prefetchTime: Long
        if (config.tokenScopes.getSelectedScopes().contains(tokens.scope)) {
            // Outside the first run, tokens with less than timeoutFactor times the life duration
            // left are not scheduled. For example, a factor of 0.1 on 3 600 000 ms rejects tokens
            // with under 360 000 ms left.
            val maxTimeout = if (firstRun) 0L else (lifeDuration * config.timeoutFactor).toLong()
            if (tokens.expiresAt < now || remainingValidity < maxTimeout) {
                Logger.d(
                    TAG, "NOT executing, already expired or "
                            + "out of retry limit boundary. (retry limit: " + Utils.getHumanReadableTimeAmount(maxTimeout) + ")"
                )
                return
            }
            val prefetchTimePlanned =
                getPrefetchTime(now, tokens.expiresAt, lifeDuration, maxTimeout, config)
            // During init this may shorten the plan to 30 seconds. Otherwise the planned value
            // passes through unchanged.
            prefetchTime = recalculatePreFetchTimeIfNeeded(tokens, prefetchTimePlanned, now)
            Logger.d(
                TAG, "remainingValidity: " + Utils.getHumanReadableTimeAmount(remainingValidity)
                        + ", retryLimit: " + Utils.getHumanReadableTimeAmount(maxTimeout) + ", prefetchTime: " + Utils.getHumanReadableTimeAmount(
                    prefetchTime
                )
            )
            logPrefetch(tokens, lifeDuration, tokens.expiresAt - now, prefetchTime)
        } else {
            // Scopes outside the selected set use the random safety buffer instead of the backoff
            // fraction.
            prefetchTime = getRefreshTime(tokens, now)
            Logger.d(
                TAG,
                "Refresh planned in: " + Utils.getHumanReadableTimeAmount(prefetchTime)
            )
            logRefresh(tokens, lifeDuration, tokens.expiresAt - now, prefetchTime)
            if (prefetchTime <= 0) {
                Logger.d(TAG, "NOT executing, already expired!")
                return
            }
        }

        // A prefetch result of 0 from getPrefetchTime ends here without a job, so the scope stays
        // unscheduled until something calls this method again.
        if (prefetchTime > 0) {
            scheduleInternal(prefetchTime, tokens)
            scheduledTimes[tokens.scope!!] = now + prefetchTime
        }
    }

    /**
     * Looks up the token cache with the specific scope. In case a previous token exists in the cache
     * compute the next refresh/prefetch time and call scheduleNextPrefetch method.
     */
    private fun scheduleNextPrefetchOrRefreshOfTokenInCache(scope: String) {
        Logger.d(TAG, "\n\r" + "\n" + "scheduleNextPrefetch of -> " + scope)
        // Without a cached token for the scope, nothing is scheduled.
        sam3Service.getCachedToken(scope)?.let { cachedToken ->
            scheduleNextPrefetchOrRefreshOfToken(
                cachedToken
            )
        }
    }

    /**
     * Builds a human-readable status string from scheduledTimes. It does not look at
     * scheduledScopes.
     */
    override fun getNextScheduleTimeForToken(token: Sam3Tokens): String {
        if (scheduledTimes.containsKey(token.scope)) {
            val now = Clock.getInstance().now()
            if (config.tokenScopes.getSelectedScopes().contains(token.scope)) {

                val remainingValidity = token.expiresAt - now
                // This limit uses expiresIn, while scheduling uses the life duration, which falls
                // back to the remaining validity when expiresIn is not positive.
                val maxTimeout = (token.expiresIn * config.timeoutFactor).toLong()
                // While firstRun is true the expiry and limit checks are skipped and the stored
                // time is reported.
                if (!firstRun && (token.expiresAt < now || remainingValidity < maxTimeout)) {
                    return "already expired or out of retry limit boundary. (retry limit: " + Utils.getHumanReadableTimeAmount(
                        maxTimeout
                    ) + ")"
                }
                return scheduledTimes[token.scope]?.let {
                    "prefetch at: " + Utils.getTimestampInSafiDateTimeString(it) +
                            " in " + Utils.getHumanReadableTimeAmount(it - now)
                } ?: "Error of " + token.scope
            } else {
                if (!firstRun && token.expiresAt < now) {
                    return "already expired"
                }
                return scheduledTimes[token.scope]?.let {
                    "refresh at: " + Utils.getTimestampInSafiDateTimeString(it) +
                            " in " + Utils.getHumanReadableTimeAmount(it - now)
                } ?: "Error of " + token.scope
            }
        } else {
            return "No prefetch scheduled for scope: " + token.scope
        }
    }

    /**
     * Logs out by stopping all jobs when no user is logged in. Otherwise it fetches and schedules
     * each configured scope.
     */
    override fun init() {
        if (!authManager.isLoggedIn()) {
            Logger.i(TAG, " --== User is not logged in. ==--")
            stop()
            return
        }
        // Initialization is done only once.
        if (scheduledScopes.size >= config.tokenScopes.keys.size) {
            // Counts entries, so init runs again whenever fewer jobs are pending than scopes are
            // configured, for example after jobs completed or after stop.
            Logger.i(
                TAG,
                "Already initialised with scopes: " + Collections.list<String>(scheduledScopes.keys())
            )
            return
        }

        Logger.i(TAG, "Initializing with prefetch " + config.tokenScopes.getSelectedScopes())
        Logger.i(TAG, "All scopes " + config.tokenScopes.keys)
        Logger.i(TAG, "Scheduled scopes -> " + Collections.list<String>(scheduledScopes.keys()))

        // prefetch all if possible (fill tokens to cache )
        firstRun = true
        val size = config.tokenScopes.keys.size
        var index = 0
        val prefetchScopes = config.tokenScopes.keys
        // Iterates over all configured scope keys, not only the selected ones. The selected set
        // only decides between the prefetch and refresh timing.
        for (scope in prefetchScopes) {
            index++
            Logger.d(TAG, "index: $index out of prefetchScopes: " + size)

            if (authManager.isLoggedIn()) {
                // Fetch tokens that are missing from the cache
                if (!isTokenInCache(scope)) {
                    try {
                        Logger.d(
                            TAG, "forced fetch of token: " + scope
                        )
                        // The fetched token is not used here. Scheduling below reads it back from
                        // the token cache.
                        fetchToken(scope)
                    } catch (e: ServiceException) {
                        Logger.i(
                            TAG, "TokenPrefetching - Failure when attempting to fetch initial value of token: " + scope +
                                    ", exception: " + e
                        )
                    }
                }
            }
            // Runs even when the fetch failed or the user logged out meanwhile, and schedules only
            // if the cache has a token.
            scheduleNextPrefetchOrRefreshOfTokenInCache(scope)
            // firstRun is cleared only after the last scope is scheduled, so every scope in this
            // loop uses first-run timing.
            if (index >= size) {
                firstRun = false
            }
        }
    }

    /**
     * Called with a scope and its new token. Scheduling still reads the token from the cache, and
     * newToken is not used.
     */
    fun notifyTokenUpdated(tokenScope: String, newToken: Sam3Tokens) {
        //                Schedule next prefetch for the cached token only in case of the token exists in the prefetch scope
        if (config.tokenScopes.keys.stream()
                .filter { tokenScope.equals(other = it, ignoreCase = true) }.findFirst()
                .isPresent
        ) {
            Logger.i(
                TAG,
                "NotifyTokenUpdated for '" + tokenScope
                        + "'. Aborting current prefetch (if it exists) and re-computing next (pre)fetch."
            )
            // Cancelling ends the old job with a CancellationException, so its completion handler
            // does not reschedule, and its conditional remove does nothing.
            scheduledScopes.remove(tokenScope)?.cancel()
            // For openid, the scheduled userinfo entry is also removed and cancelled
            if (tokenScope == "openid") scheduledScopes.remove("userinfo")?.cancel()
            // Reschedules only tokenScope. A removed userinfo job is not scheduled again here.
            scheduleNextPrefetchOrRefreshOfTokenInCache(tokenScope)
        }
    }

    override fun stop() {
        Logger.i(TAG, "TokenPrefetching - Stopping Token Prefetching")
        // This cancels every pending fetch and keeps the SupervisorJob usable for a later init.
        coroutineScope.coroutineContext.cancelChildren()
        // An empty map lets init and the scheduler treat every scope as unscheduled again.
        // scheduledTimes keeps its entries.
        scheduledScopes.clear()
    }
}
