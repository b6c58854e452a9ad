package com.welvotra.sdks.smartvoicekitcommons

import com.welvotra.sdks.smartvoicekitcommons.config.AnalyticsConfig

/**
 * The kit's configurable parts that the host hands in by type; Analytics holds the host's analytics
 * and gives the kit's tracker.
 */
sealed class TncIdType {

    object Analytics : TncIdType() {
        var config: AnalyticsConfig? = null
            private set

        fun configure(init: TncIdType.() -> AnalyticsConfig) {
            config = init()
        }

        fun instance() = com.welvotra.sdks.smartvoicekitcommons.analytics.Analytics.instance()

        fun getInstance() = instance()

        fun get() = instance()

        fun getAnalytics() = instance()

        fun tracker() = instance()
    }
}
