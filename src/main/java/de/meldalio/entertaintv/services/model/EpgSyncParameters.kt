package de.meldalio.entertaintv.services.model

import java.io.Serializable

/**
 * EPG sync relevant parameter configuration.
 */
data class EpgSyncParameters(
    /** Daily sync: EPG update time-window: from this hour. */
    val dailyUpdateTimeWindowFrom: Int = DEFAULT_DAILY_UPDATE_TIME_WINDOW_FROM,
    /** Daily sync: EPG update time-window: up to this hour. */
    val dailyUpdateTimeWindowTo: Int = DEFAULT_DAILY_UPDATE_TIME_WINDOW_TO,
    /** Heartbeat sync: EIT threshold in seconds. */
    val epgHeartBeatSyncEitThresholdSeconds: Int = DEFAULT_EPG_HEART_BEAT_SYNC_EIT_THRESHOLD_SECONDS,
    /** Maximum number of retries while fetching EPG. */
    val epgMaxRetryCount: Int = DEFAULT_EPG_MAX_RETRY_COUNT,
    /** Number of days ahead checked for EPG programs. */
    val epgProgramCheckThresholdInDays: Int = DEFAULT_EPG_PROGRAM_CHECK_THRESHOLD_IN_DAYS,
    /** HTTP connection timeout in seconds while fetching EPG. */
    val epgRequestConnectTimeoutSeconds: Int = DEFAULT_EPG_REQUEST_CONNECT_TIMEOUT_SECONDS,
    /** HTTP read timeout in seconds while fetching EPG. */
    val epgRequestReadTimeoutSeconds: Int = DEFAULT_EPG_REQUEST_READ_TIMEOUT_SECONDS,
    /** Cooldown in seconds before retrying an EPG request. */
    val epgRequestRetryCooldown: Int = DEFAULT_EPG_RETRY_COOLDOWN_SECONDS,
    /** Daily sync: How many days in future should be synced. */
    val epgSyncFutureDays: Int = DEFAULT_EPG_SYNC_FUTURE_DAYS,
    /** Limit of max heartbeat sync interval length. */
    val epgSyncHeartbeatIntervalMaxLength: Int = DEFAULT_HEARTBEAT_SYNC_MAX_LENGTH_HOURS,
    /** Window size in hours of interval. */
    val epgSyncIntervalPartitionLength: Int = DEFAULT_INTERVAL_PARTITION_LENGTH_HOURS,
    /** Periodic sync: Window size in hours of interval. */
    val periodicEpgSyncIntervalPartitionLength: Int = DEFAULT_LONG_PARTITION_LENGTH_HOURS,
    /** Daily sync: How many days in past should be synced. */
    val epgSyncPastDays: Int = DEFAULT_EPG_SYNC_PAST_DAYS,
    val epgUpdateFetchInterval: Int = DEFAULT_EPG_UPDATE_FETCH_INTERVAL,
    val tifCleanupPeriodLength: Int = DEFAULT_TIF_CLEANUP_PERIOD_LENGTH,
    /** Daily sync: threshold in days for a long sync. */
    val dailyLongEpgSyncThresholdInDays: Int = DEFAULT_DAILY_LONG_EPG_SYNC_THRESHOLD_IN_DAYS,
    /** Daily sync: start day of the future sync interval. */
    val dailyEpgSyncFutureIntervalStartDay: Int = DEFAULT_DAILY_EPG_SYNC_FUTURE_INTERVAL_START_DAY,
    private val partitionSizeForBatchRequest: Int = DEFAULT_PARTITION_SIZE_FOR_BATCH_REQUEST,
) : Serializable {
    companion object {
        /**
         * Java serialization compares this ID with the one stored in the stream; changing it makes
         * previously serialized instances fail to deserialize. As a private const in the companion
         * it compiles to a static field of this class, which is where serialization looks for it.
         */
        private const val serialVersionUID: Long = 3810578923548207427L

        /**
         * Hours for the daily update window; by default it runs from hour 2 to hour 5.
         */
        const val DEFAULT_DAILY_UPDATE_TIME_WINDOW_FROM: Int = 2
        const val DEFAULT_DAILY_UPDATE_TIME_WINDOW_TO: Int = 5
        const val DEFAULT_EPG_HEART_BEAT_SYNC_EIT_THRESHOLD_SECONDS: Int = 15
        const val DEFAULT_EPG_MAX_RETRY_COUNT: Int = 3
        const val DEFAULT_EPG_PROGRAM_CHECK_THRESHOLD_IN_DAYS: Int = 10
        const val DEFAULT_EPG_REQUEST_CONNECT_TIMEOUT_SECONDS: Int = 20
        const val DEFAULT_EPG_REQUEST_READ_TIMEOUT_SECONDS: Int = 10
        const val DEFAULT_EPG_RETRY_COOLDOWN_SECONDS: Int = 3
        const val DEFAULT_EPG_SYNC_FUTURE_DAYS: Int = 14
        const val DEFAULT_HEARTBEAT_SYNC_MAX_LENGTH_HOURS: Int = 8
        /**
         * Both partition lengths default to 24 hours but stay separate so periodic sync can be
         * tuned independently.
         */
        const val DEFAULT_INTERVAL_PARTITION_LENGTH_HOURS: Int = 24
        const val DEFAULT_LONG_PARTITION_LENGTH_HOURS: Int = 24
        const val DEFAULT_EPG_SYNC_PAST_DAYS: Int = 1
        const val DEFAULT_EPG_UPDATE_FETCH_INTERVAL: Int = 60
        const val DEFAULT_TIF_CLEANUP_PERIOD_LENGTH: Int = 5
        const val DEFAULT_PARTITION_SIZE_FOR_BATCH_REQUEST: Int = 20
        const val DEFAULT_DAILY_LONG_EPG_SYNC_THRESHOLD_IN_DAYS: Int = 5
        const val DEFAULT_DAILY_EPG_SYNC_FUTURE_INTERVAL_START_DAY: Int = 11

        const val DEFAULT_TIMELINE_THRESHOLD_SIZE = 7
    }

    /**
     * The configured batch size is only used if greater than 0.
     */
    fun getPartitionSizeForBatchRequest(): Int {
        // The property is private, so callers only ever get this checked value.
        val value = partitionSizeForBatchRequest
        // Zero or negative configured sizes fall back to the default, e.g. 0 or -1 gives 20, while
        // 35 stays 35.
        if (value > 0) return value
        return DEFAULT_PARTITION_SIZE_FOR_BATCH_REQUEST
    }
}
