/*
 * Builds a protocol open request for a channel by calling the supplied function, which by default
 * ignores the channel and always returns Protocol.OpenRequest.a.
 */
package com.tinder.scarlet.utils

import com.tinder.scarlet.Channel
import com.tinder.scarlet.Protocol

class SimpleProtocolOpenRequestFactory(
  private val createCallable: (Channel) -> Protocol.OpenRequest = DefaultCreator
) : Protocol.OpenRequest.Factory {

  override fun a(channel: Channel): Protocol.OpenRequest {
    return createCallable.invoke(channel)
  }

  private object DefaultCreator : (Channel) -> Protocol.OpenRequest {
    override fun invoke(channel: Channel): Protocol.OpenRequest {
      return Protocol.OpenRequest.a
    }
  }
}
