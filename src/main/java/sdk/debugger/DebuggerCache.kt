/*
 * Keeps one Z6.a_2 per key from sdkInstance.b().a(), built from a7.b_2 on first request.
 */
package sdk.debugger

import android.content.Context
import v5.z_2

object DebuggerCache {
    private val instances = mutableMapOf<String, Z6.a_2>()

    /**
     * On a miss, the map is checked again while holding its lock, so concurrent first callers
     * share one entry.
     */
    fun getInstance(context: Context, sdkInstance: z_2): Z6.a_2 = instances[sdkInstance.b().a()]
        ?: synchronized(instances) {
            (instances[sdkInstance.b().a()] ?: Z6.a_2(a7.b_2(context, sdkInstance)))
                .also { instances[sdkInstance.b().a()] = it }
        }
}
