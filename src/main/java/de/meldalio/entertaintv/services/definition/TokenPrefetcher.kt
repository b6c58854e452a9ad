package de.meldalio.entertaintv.services.definition

import de.meldalio.entertaintv.services.model.sam3.Sam3Tokens

/**
 * init starts the prefetch jobs and stop ends them. The schedule time may be null.
 */
interface TokenPrefetcher {

    /**
     * Initializes prefetching
     */
    fun init()

    /**
     * Stop prefetch jobs
     */
    fun stop()

    /**
     * Returns the next schedule time for the given token
     */
    fun getNextScheduleTimeForToken(result: Sam3Tokens): String?
}
