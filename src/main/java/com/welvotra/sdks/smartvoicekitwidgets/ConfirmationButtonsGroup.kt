/*
 * Builds a row of a positive and a negative button from XML attributes and lays them out side by
 * side at equal width, but only for the Orange, Magenta and MagentaTV skins. The init block reads
 * every styled attribute first and then uses the values to configure both buttons. For any other
 * skin the buttons are created but never added. Clicks go to the callback properties.
 */
package com.welvotra.sdks.smartvoicekitwidgets

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.welvotra.sdks.smartvoicekitcommons.SdkConfig
import com.welvotra.sdks.smartvoicekitcommons.enums.Skin
import com.welvotra.sdks.smartvoicekitcommons.extensions.dpToPx
import com.welvotra.sdks.smartvoicekitcommons.extensions.setMargins

class ConfirmationButtonsGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Read at click time, not when the listener is attached, so assigning it after construction
     * still works; null makes the click do nothing.
     */
    var positiveButtonClickCallback: (() -> Unit)? = null
    var negativeButtonClickCallback: (() -> Unit)? = null

    /**
     * Both buttons get the group's own attrs and defStyleAttr, wrapped in a theme overlay that
     * differs per button.
     */
    val positiveButton: Button = Button(
        ContextThemeWrapper(context, StyleResources.Button_Full),
        attrs,
        defStyleAttr
    )

    val negativeButton: Button = Button(
        ContextThemeWrapper(context, StyleResources.Button_Empty),
        attrs,
        defStyleAttr
    )

    /**
     * Holds pixels from getDimensionPixelSize and is later applied with COMPLEX_UNIT_PX, so it is
     * not scaled twice.
     */
    private var buttonTextSize: Float = 16f
    /**
     * Assigning a value also passes half of it to each button's margin through setMargins, then
     * invalidates the view.
     */
    var buttonsSpacing: Int = 12.dpToPx()
        set(value) {
            field = value
            setMargins(positiveButton, value / 2, 0.dpToPx(), 0.dpToPx(), 0.dpToPx())
            setMargins(negativeButton, 0.dpToPx(), 0.dpToPx(), value / 2, 0.dpToPx())
            invalidate()
        }

    private var positiveButtonText: String? = null
    private var negativeButtonText: String? = null
    /**
     * Zero means no background attribute was given; only a positive resource id replaces the
     * themed background.
     */
    private var positiveBackground: Int = 0
    private var negativeBackground: Int = 0

    private var positiveButtonLayoutParams: LayoutParams? = null
    private var negativeButtonLayoutParams: LayoutParams? = null

    init {
        this.id = ViewIds.confirmation_buttons_group_parent

        val themedAttributesArray = context.obtainStyledAttributes(
            attrs,
            StyleableResources.ConfirmationButtonsGroup,
            0,
            0
        )
        positiveButtonText =
            themedAttributesArray.getString(StyleableResources.ConfirmationButtonsGroup_positiveButtonText)
        negativeButtonText =
            themedAttributesArray.getString(StyleableResources.ConfirmationButtonsGroup_negativeButtonText)
        buttonTextSize =
            themedAttributesArray.getDimensionPixelSize(StyleableResources.ConfirmationButtonsGroup_buttonTextSize, 16)
                .toFloat()
        // This assignment goes through the setter and must run before the skin block, which reads
        // buttonsSpacing for the layout params.
        buttonsSpacing =
            themedAttributesArray.getDimensionPixelSize(StyleableResources.ConfirmationButtonsGroup_buttonsSpacing, 12)
        positiveBackground =
            themedAttributesArray.getResourceId(StyleableResources.ConfirmationButtonsGroup_positiveBackground, 0)
        negativeBackground =
            themedAttributesArray.getResourceId(StyleableResources.ConfirmationButtonsGroup_negativeBackground, 0)
        // The TypedArray is recycled only after all attributes are read; no reads may follow this
        // call.
        themedAttributesArray.recycle()

        // Only these three skins get a layout; with any other skin the group stays empty.
        when (SdkConfig.AppSettings.getSkin()) {
            Skin.ORANGE, Skin.MAGENTA, Skin.MAGENTATV -> {
                orientation = HORIZONTAL
                // Zero width with weight 1 on both buttons splits the row equally. The positive
                // button gets half the spacing on its left and the negative button half on its
                // right, so 12 leaves a 6 + 6 = 12 gap.
                positiveButtonLayoutParams = LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)
                positiveButtonLayoutParams!!.setMargins(
                    buttonsSpacing / 2, 0.dpToPx(),
                    0.dpToPx(), 0.dpToPx()
                )
                positiveButtonLayoutParams!!.weight = 1f

                negativeButtonLayoutParams = LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)
                negativeButtonLayoutParams!!.setMargins(
                    0.dpToPx(), 0.dpToPx(),
                    buttonsSpacing / 2, 0.dpToPx()
                )
                negativeButtonLayoutParams!!.weight = 1f

                gravity = Gravity.CENTER
                positiveButton.apply {
                    id = ViewIds.confirmation_buttons_group_positive
                    layoutParams = positiveButtonLayoutParams
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize)
                    text = positiveButtonText
                    if (positiveBackground > 0) {
                        setBackgroundResource(positiveBackground)
                    }
                    setOnClickListener {
                        positiveButtonClickCallback?.invoke()
                    }
                }

                negativeButton.apply {
                    id = ViewIds.confirmation_buttons_group_negative
                    layoutParams = negativeButtonLayoutParams
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize)
                    text = negativeButtonText
                    if (negativeBackground > 0) {
                        setBackgroundResource(negativeBackground)
                    }
                    setOnClickListener {
                        negativeButtonClickCallback?.invoke()
                    }
                }

                // The negative button is added first, so in a left-to-right row it sits left of
                // the positive one, and their inner margins meet.
                addView(negativeButton)
                addView(positiveButton)
            }
        }

    }

}
