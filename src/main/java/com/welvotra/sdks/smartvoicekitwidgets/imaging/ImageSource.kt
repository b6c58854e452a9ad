package com.welvotra.sdks.smartvoicekitwidgets.imaging

import android.content.Context
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.welvotra.sdks.smartvoicekitwidgets.imaging.transform.ImageOptions

/**
 * Where a card's image comes from: a web address, or the name of one of the app's drawables.
 */
object ImageSource {
    fun isRemote(url: String?): Boolean = URLUtil.isNetworkUrl(url)

    fun isSvg(url: String?): Boolean = url?.substringBefore('?')?.endsWith(".svg", ignoreCase = true) == true

    /**
     * A web address as it is; otherwise the id of the drawable of that name, or null when the app
     * has none.
     */
    fun resolve(context: Context, url: String?): Any? {
        if (url.isNullOrBlank() || isRemote(url)) return url
        return context.resources.getIdentifier(url, "drawable", context.packageName).takeIf { it != 0 }
    }
}

/**
 * Loads a web address or a drawable id into the view, at the options' size when given; null clears
 * the view.
 */
fun ImageView.loadImage(source: Any?, options: ImageOptions? = null) {
    val request = Glide.with(this).load(source)
    (if (options != null) request.override(options.width, options.height) else request).into(this)
}

/**
 * Whether the text is cut short with an ellipsis in its current layout.
 */
fun TextView.isEllipsized(): Boolean {
    val textLayout = layout ?: return false
    return (0 until textLayout.lineCount).any { textLayout.getEllipsisCount(it) > 0 }
}
