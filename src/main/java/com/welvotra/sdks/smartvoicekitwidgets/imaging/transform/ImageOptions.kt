package com.welvotra.sdks.smartvoicekitwidgets.imaging.transform

import com.bumptech.glide.request.target.Target

/**
 * The size, in pixels, that an image is loaded at; by default its own.
 */
data class ImageOptions(val width: Int = Target.SIZE_ORIGINAL, val height: Int = Target.SIZE_ORIGINAL)
