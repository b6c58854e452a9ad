/*
 * Supplies an OkHttp close request for any channel by asking the enclosing
 * MockWebServerWebSocket's server for one; the channel itself is unused.
 */
package com.tinder.scarlet.websocket.mockserver

import com.tinder.scarlet.Channel
import com.tinder.scarlet.websocket.okhttp.OkHttpWebSocket

internal class MockWebServerCloseRequestFactory(
    private val outer: MockWebServerWebSocket
) : (Channel) -> OkHttpWebSocket.CloseRequest {
    override fun invoke(channel: Channel)
            = outer.server.closeRequest()
    }
