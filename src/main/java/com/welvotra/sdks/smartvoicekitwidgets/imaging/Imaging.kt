package com.welvotra.sdks.smartvoicekitwidgets.imaging

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.welvotra.sdks.smartvoicekitwidgets.imaging.transform.ImageOptions
import com.welvotra.sdks.smartvoicekitwidgets.R

/** Side inset of the conversation rows and headers, in pixels. */
fun Context.getSideMargin(): Int = resources.getDimensionPixelSize(R.dimen.svk_side_margin)

fun Context.horizontalPadding(): Int = getSideMargin()

@JvmName("horizontalPaddingOf")
fun horizontalPadding(context: Context): Int = context.getSideMargin()

fun Context.dimension(id: Int): Float = resources.getDimension(id)

/** Loads an image URL into a view, at the options' size and cut to a circle when asked; a null URL clears it. */
object ImageLoader {
    fun load(imageView: ImageView, imageUrl: String?, options: ImageOptions = ImageOptions(), circleCrop: Boolean = false) {
        val request = Glide.with(imageView).load(imageUrl).override(options.width, options.height)
        (if (circleCrop) request.circleCrop() else request).into(imageView)
    }
}
