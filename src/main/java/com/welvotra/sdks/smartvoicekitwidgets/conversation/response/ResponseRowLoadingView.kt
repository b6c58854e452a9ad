/*
 * Shows a placeholder response bubble while a reply is pending. On construction it inflates its
 * layout, gives the image view a bubble background, then has Glide load the loading animation
 * drawable into that image view at a fixed override size. The image view is looked up before
 * either step because both write to it. bind ignores its arguments, so every instance looks the
 * same whatever entry or position it is bound to.
 */
package com.welvotra.sdks.smartvoicekitwidgets.conversation.response

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.graphics.drawable.DrawableCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.welvotra.sdks.smartvoicekitcommons.data.model.BaseConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.extensions.dpToPx
import com.welvotra.sdks.smartvoicekitcommons.extensions.getDrawableCompat
import com.welvotra.sdks.smartvoicekitwidgets.ColorIds
import com.welvotra.sdks.smartvoicekitwidgets.LayoutRes
import com.welvotra.sdks.smartvoicekitwidgets.ViewIds
import com.welvotra.sdks.smartvoicekitwidgets.imaging.dimension
import kotlin.math.roundToInt

class ResponseRowLoadingView : LinearLayout, ConversationRowBinder<BaseConversationEntry> {

    private var animationDrawable: Drawable? = null
    private lateinit var resizeOptions: RequestOptions
    private var animationImageView: ImageView

    private fun loadAnimation() {
        animationDrawable = context.getDrawableCompat(ColorIds.svk_loading_bubble_animation)
        // Glide's override takes width and then height in pixels: the width comes from the
        // svk_response_bubble_min_height dimension, rounded to the nearest pixel, and the height
        // is 74 dp converted to pixels.
        resizeOptions = RequestOptions().override(
            context.dimension(ColorIds.svk_response_bubble_min_height).roundToInt(),
            74.dpToPx()
        )
        Glide.with(this)
            .load(animationDrawable)
            .apply(resizeOptions)
            .into(animationImageView)
    }

    private fun applyBubbleBackground() {
        val backgroundDrawable =
            context.getDrawableCompat(ColorIds.svk_loading_bubble_animation_background)
        // When the background drawable cannot be resolved, the image view keeps whatever
        // background its layout gave it.
        if (null != backgroundDrawable) {
            val wrappedDrawable = DrawableCompat.wrap(backgroundDrawable)
            animationImageView.background = wrappedDrawable
        }
    }

    init {
        View.inflate(context, LayoutRes.view_response_loading, this)

        this.animationImageView =
            findViewById(ViewIds.loading_response_iv_animation)

        applyBubbleBackground()

        loadAnimation()
    }

    override fun bind(data: BaseConversationEntry, position: Int) {
    }

    constructor(context: Context) : this(context, null)

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)
}
