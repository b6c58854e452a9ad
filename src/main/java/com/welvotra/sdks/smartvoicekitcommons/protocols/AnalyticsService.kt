package com.welvotra.sdks.smartvoicekitcommons.protocols

import okhttp3.Response

/**
 * The host's telemetry: it sees every response of the kit's backend.
 */
interface AnalyticsService {
    fun inspect(response: Response)
}
