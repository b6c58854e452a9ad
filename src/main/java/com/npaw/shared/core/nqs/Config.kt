/*
 * Holds host, token and intervals in seconds; ping and beat also convert to milliseconds, so 5
 * becomes 5000.
 */
package com.npaw.shared.core.nqs

open class Config(
    open val host: String = "",
    open val token: String? = null,

    open val pingTime: Int = 5,
    open val beatTime: Int = 30,
    open val sessionTime: Int = 120
) {
    val pingTimeMS get() = pingTime * 1000L
    val beatTimeMS get() = beatTime * 1000L
}
