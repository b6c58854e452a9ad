package com.welvotra.sdks.smartvoicekitwidgets.imaging

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.welvotra.sdks.smartvoicekitwidgets.R

/** Side inset of the conversation rows and headers, in pixels. */
fun Context.getSideMargin(): Int = resources.getDimensionPixelSize(R.dimen.svk_side_margin)

fun Context.horizontalPadding(): Int = getSideMargin()

@JvmName("horizontalPaddingOf")
fun horizontalPadding(context: Context): Int = context.getSideMargin()

fun Context.dimension(id: Int): Float = resources.getDimension(id)

/** Loads an image URL into a view; a null URL clears it. */
object ImageLoader {
    fun load(imageView: ImageView, imageUrl: String?) {
        Glide.with(imageView).load(imageUrl).into(imageView)
    }
}
