/*
 * Produces a fresh OkHttp open request for every channel, each built on the same fixed localhost
 * URL; the channel argument is ignored.
 */
package com.tinder.scarlet.websocket.mockserver

import com.tinder.scarlet.Channel
import com.tinder.scarlet.websocket.okhttp.OkHttpWebSocket
import okhttp3.Request

internal object MockWebServerOpenRequestFactory : (Channel) -> OkHttpWebSocket.OpenRequest {
    override fun invoke(channel : Channel) = OkHttpWebSocket.OpenRequest(
        Request.Builder()
            .url("http://localhost.com")
            .build()
    )
}
