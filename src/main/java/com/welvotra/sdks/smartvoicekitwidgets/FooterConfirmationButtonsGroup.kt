/*
 * Builds a vertical footer with a thin shadow strip on top and, below it, a FrameLayout holding a
 * ConfirmationButtonsGroup with a positive and a negative button. The constructor reads texts,
 * text size, spacing, backgrounds and the container color from the FooterConfirmationButtonsGroup
 * styleable. It then applies them once to the child views. Margins and the shadow height come from
 * the skin in SdkConfig. Clicks go to two nullable callbacks, and two setters change the negative
 * button background and the buttons group color afterwards.
 */
package com.welvotra.sdks.smartvoicekitwidgets

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.welvotra.sdks.smartvoicekitcommons.SdkConfig
import com.welvotra.sdks.smartvoicekitcommons.enums.Skin
import com.welvotra.sdks.smartvoicekitcommons.extensions.dpToPx
import com.welvotra.sdks.smartvoicekitcommons.extensions.setMargins

class FooterConfirmationButtonsGroup : LinearLayout{
    private var footerPositiveText:String? = null
    private var footerNegativeText:String? = null
    private var footerButtonTextSize: Float = 16f
    private var footerButtonsSpacing: Int = 12.dpToPx()
    private var positiveButtonBackgroundRes = 0
    private var negativeButtonBackgroundRes = 0
    /**
     * A resource id above zero is applied to the negative button at once; zero or a negative value
     * is stored but leaves the current background in place.
     */
    var negativeButtonBackground = 0
        set(value) {
            field = value
            if (field > 0){
                confirmationButtonsGroup.negativeButton.setBackgroundResource(field)
                invalidate()
            }
        }
    val topShadowView:View
    var topShadowBackground = 0
    private var topShadowBackgroundRes = 0
    private val footerContainer: FrameLayout
    private var footerBackgroundColor = 0
    /**
     * Holds a color int; because 0 is skipped, a fully transparent color cannot be pushed through
     * this setter.
     */
    var footerBackground = 0
        set(value) {
            field = value
            // Only nonzero values are applied. The color goes to the inner buttons group, while
            // the XML footerBackgroundColor is set on footerContainer.
            if (value != 0){
                confirmationButtonsGroup.setBackgroundColor(field)
                invalidate()
            }
        }
    /**
     * Read at click time, not when the listener is installed, so these may be assigned or replaced
     * any time after construction; null makes a click do nothing.
     */
    var positiveButtonClickCallback: (() -> Unit)? = null
    var negativeButtonClickCallback: (() -> Unit)? = null
    val confirmationButtonsGroup:ConfirmationButtonsGroup
    var positiveButtonText: String? = null
    var negativeButtonText:String? = null
    var positiveButtonBackground = 0
    var buttonsTextSize: Float = 16f
    var buttonsSpacing: Int = 12.dpToPx()
    /**
     * Each read re-evaluates the skin, so the constructor uses the skin active at that moment:
     * MAGENTA and MAGENTATV give 24 at the sides, 12 top and bottom and a 4 shadow; ORANGE gives
     * 12, 15 and 2, each passed through dpToPx.
     */
    private val horizontalMargin: Int
        get() {
            return when (SdkConfig.appSettings.skin()) {
                Skin.MAGENTA, Skin.MAGENTATV -> 24.dpToPx()
                Skin.ORANGE -> 12.dpToPx()
            }
        }
    private val topShadowHeight: Int
        get() {
            return when (SdkConfig.appSettings.skin()) {
                Skin.MAGENTA, Skin.MAGENTATV -> 4.dpToPx()
                Skin.ORANGE -> 2.dpToPx()
            }
        }
    private val verticalMargin: Int
        get() {
            return when (SdkConfig.appSettings.skin()) {
                Skin.MAGENTA, Skin.MAGENTATV -> 12.dpToPx()
                Skin.ORANGE -> 15.dpToPx()
            }
        }

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {

        // Children are built with this widget's attrs and defStyleAttr, so they also read the
        // standard View attributes set on it in XML.
        footerContainer = FrameLayout(context, attrs, defStyleAttr)
        orientation = VERTICAL
        val attributes = context.obtainStyledAttributes(
            attrs,
            StyleableResources.FooterConfirmationButtonsGroup,
            0,
            0
        )
        footerPositiveText = attributes.getString(StyleableResources.FooterConfirmationButtonsGroup_footerPositiveButtonText)
        footerNegativeText = attributes.getString(StyleableResources.FooterConfirmationButtonsGroup_footerNegativeButtonText)
        // Read as whole pixels, which is why the buttons below use COMPLEX_UNIT_PX; the fallbacks
        // 16 and 12 are pixel counts here.
        footerButtonTextSize = attributes.getDimensionPixelSize(StyleableResources.FooterConfirmationButtonsGroup_footerButtonTextSize, 16).toFloat()
        footerButtonsSpacing = attributes.getDimensionPixelSize(StyleableResources.FooterConfirmationButtonsGroup_footerButtonsSpacing, 12)
        positiveButtonBackgroundRes = attributes.getResourceId(StyleableResources.FooterConfirmationButtonsGroup_footerPositiveBackground, 0)
        negativeButtonBackgroundRes = attributes.getResourceId(StyleableResources.FooterConfirmationButtonsGroup_footerNegativeBackground, 0)
        topShadowBackgroundRes = attributes.getResourceId(StyleableResources.FooterConfirmationButtonsGroup_topShadowBackground, 0)
        footerBackgroundColor = attributes.getColor(StyleableResources.FooterConfirmationButtonsGroup_footerBackgroundColor, 0)
        // Every attribute is copied into a field first; the TypedArray must not be touched after
        // recycling.
        attributes.recycle()

        confirmationButtonsGroup = ConfirmationButtonsGroup(context, attrs, defStyleAttr)
        footerContainer.addView(confirmationButtonsGroup)
        topShadowView = View(context, attrs, defStyleAttr)
        // Added before the container so the shadow sits above the buttons in this vertical layout.
        addView(topShadowView)
        addView(footerContainer)
        footerContainer.setBackgroundColor(footerBackgroundColor)
        gravity = Gravity.CENTER

        confirmationButtonsGroup.layoutParams.also {
            it.width = LayoutParams.MATCH_PARENT
            it.height = LayoutParams.WRAP_CONTENT
        }
        confirmationButtonsGroup.setMargins(
            horizontalMargin,
            verticalMargin,
            horizontalMargin,
            verticalMargin
        )
        confirmationButtonsGroup.buttonsSpacing = footerButtonsSpacing

        confirmationButtonsGroup.positiveButton.also {
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, footerButtonTextSize)
            it.maxLines = 1
            it.text = footerPositiveText
            // An id of 0 means the attribute was absent, so the button keeps the background
            // ConfirmationButtonsGroup gave it.
            if (positiveButtonBackgroundRes > 0)
                it.setBackgroundResource(positiveButtonBackgroundRes)
            it.setOnClickListener {
                positiveButtonClickCallback?.invoke()
            }
        }
        confirmationButtonsGroup.negativeButton.also {
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, footerButtonTextSize)
            it.maxLines = 1
            it.text = footerNegativeText
            if (negativeButtonBackgroundRes > 0)
                it.setBackgroundResource(negativeButtonBackgroundRes)
            it.setOnClickListener {
                negativeButtonClickCallback?.invoke()
            }
        }
        // These params, like the group's above, exist only because addView already ran; reading
        // them earlier would give null.
        topShadowView.layoutParams.also {
            it.width = LayoutParams.MATCH_PARENT
            it.height = topShadowHeight
        }
        if (topShadowBackgroundRes > 0)
            topShadowView.setBackgroundResource(topShadowBackgroundRes)

    }

}
