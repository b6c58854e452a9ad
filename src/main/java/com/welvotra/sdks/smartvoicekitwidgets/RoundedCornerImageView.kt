/*
 * Image view that clips its drawing to a rounded rectangle. A bit mask picks which corners are
 * rounded, and a Radius value gives their radii. Changing either property, or the view size,
 * rebuilds one shared Path, and onDraw clips to it only when it is not empty.
 */
package com.welvotra.sdks.smartvoicekitwidgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.welvotra.sdks.smartvoicekitcommons.extensions.SDKBaseActivity

class RoundedCornerImageView : AppCompatImageView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    // Corner bit flags, in the order Path expects the radii
    private val cornerFlags = intArrayOf(
        1, // top left
        2, // top right
        4, // bottom right
        8 // bottom left
    )

    /**
     * Bit mask of cornerFlags values; 0 turns clipping off. For example, 5 (1 or 4) rounds the top
     * left and bottom right corners.
     */
    var roundedCorners = 0
        get() = field
        set(value) {
            field = value
            updateClipPath()
        }
    public var radius = Radius(SDKBaseActivity.dpToPx(20))
        get() = field
        set(value) {
            field = value
            updateClipPath()
        }

    private val clipPath = Path()


    /**
     * True when every bit of flag is set in roundedCorners.
     */
    private fun hasCorner(flag: Int): Boolean {
        return roundedCorners and flag == flag
    }

    private fun updateClipPath() {
        clipPath.rewind()
        // With no corner selected, or all radii zero, the path stays empty after rewind, so no
        // clip is applied.
        if (roundedCorners != 0 && radius.sumRadii() > 0) {
            // Path wants an x and a y radius per corner: mask 5 with every radius r yields [r, r,
            // 0, 0, r, r, 0, 0].
            val radii = FloatArray(8)
            for (i in 0..3) {
                if (hasCorner(cornerFlags[i])) {
                    radii[i * 2] = radius.getCornerRadius(i).toFloat()
                    radii[i * 2 + 1] = radius.getCornerRadius(i).toFloat()
                }
            }
            // Uses the current size, so before the first layout the rectangle is 0 by 0;
            // onSizeChanged rebuilds it.
            clipPath.addRoundRect(
                RectF(0f, 0f, width.toFloat(), height.toFloat()),
                radii,
                Path.Direction.CW
            )
        }
    }

    fun Radius.getCornerRadius(i: Int): Int {
        return when (i) {
            0 -> topLeft
            1 -> topRight
            2 -> bottomRight
            3 -> bottomLeft
            else -> 0
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (!clipPath.isEmpty) {
            canvas.clipPath(clipPath)
        }
        super.onDraw(canvas)
    }

    override fun onSizeChanged(newWidth: Int, newHeight: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight)
        updateClipPath()
    }

    data class Radius(val topLeft: Int = 0, val topRight: Int = 0, val bottomRight:Int = 0, val bottomLeft: Int = 0) {
        /**
         * Uses the same radius for all four corners.
         */
        constructor(tlbrbl: Int) : this(tlbrbl, tlbrbl, tlbrbl, tlbrbl)

        fun sumRadii(): Int = topLeft + topRight + bottomRight + bottomLeft

        override fun toString() = "Radius - tl:$topLeft, tr:$topRight, br:$bottomRight, $bottomLeft"
    }

}
