/*
 * Builds a protocol close request for a channel by calling the supplied function, which by default
 * ignores the channel and always returns Protocol.CloseRequest.a_2.
 */
package com.tinder.scarlet.utils

import com.tinder.scarlet.Channel
import com.tinder.scarlet.Protocol

class SimpleProtocolCloseRequestFactory(
  private val createCallable: (Channel) -> Protocol.CloseRequest = DefaultCreator
) : Protocol.CloseRequest.Factory {

  override fun a(channel: Channel): Protocol.CloseRequest {
    return createCallable.invoke(channel)
  }

  private object DefaultCreator : (Channel) -> Protocol.CloseRequest {
    override fun invoke(channel: Channel): Protocol.CloseRequest {
      return Protocol.CloseRequest.a_2
    }
  }
}
