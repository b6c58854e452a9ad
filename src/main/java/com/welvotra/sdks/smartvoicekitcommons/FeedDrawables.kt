package com.welvotra.sdks.smartvoicekitcommons

import de.meldalio.entertaintv.smartphone.R

/**
 * The kit's drawables that the commons module shows.
 */
object FeedDrawables {
    @JvmField val ic_feed_code = R.drawable.ic_feed_code
    @JvmField val ic_album = R.drawable.ic_album
    @JvmField val placeholder_square = R.drawable.placeholder_square
    @JvmField val play = R.drawable.play
    @JvmField val pause = R.drawable.pause
}
