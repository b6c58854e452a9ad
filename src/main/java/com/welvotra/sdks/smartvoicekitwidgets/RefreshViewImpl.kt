/*
 * Pull-up refresh indicator that inflates a layout with a status text and a spinner, then changes
 * both as the owning view reports pull progress. setPercent drives rotation, fade and scale from
 * the pull fraction and picks a LoadingState, which sets the text. setRefreshing and
 * setEndOfRefreshing change which state wins. start and stop run or pause an endless spinner
 * rotation.
 */
package com.welvotra.sdks.smartvoicekitwidgets

import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.welvotra.sdks.smartvoicekitcommons.extensions.resolveColor
import com.welvotra.sdks.smartvoicekitwidgets.RefreshViewImpl.LoadingState.AT_TOP
import com.welvotra.sdks.smartvoicekitwidgets.RefreshViewImpl.LoadingState.DONE
import com.welvotra.sdks.smartvoicekitwidgets.RefreshViewImpl.LoadingState.PULL_UP
import com.welvotra.sdks.smartvoicekitwidgets.RefreshViewImpl.LoadingState.REFRESHING

class RefreshViewImpl @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0
) : RelativeLayout(context, attrs, defStyle, defStyleRes), RefreshView {

    enum class LoadingState {
        PULL_UP, AT_TOP, REFRESHING, DONE
    }

    /**
     * Nullable, so a layout without the status text simply skips text updates.
     */
    private val statusText: TextView?
    private val spinner: ImageView
    private val rotateAnimator: ObjectAnimator

    var loadingState = PULL_UP

    private var refreshing = false
    private var endOfRefreshing = false
    /**
     * Change since the previous setPercent call; its sign tells a growing pull from a shrinking
     * one.
     */
    private var pullDelta = 0f
    private var previousPercent = 0f

    init {
        // Starts invisible; setPercent raises alpha as the pull grows.
        alpha = 0f
        LayoutInflater.from(context).inflate(R.layout.pull_up_refresh, this, true)
        statusText = findViewById(R.id.refresh_status_textview)
        spinner = findViewById(R.id.spinner)
        spinner.imageTintList = ColorStateList.valueOf(context.resolveColor(colorRes = R.color.svk_brand_color))

        // A half-turn every 800 ms, eased out and repeated without end.
        rotateAnimator = ObjectAnimator.ofFloat(spinner, ROTATION, 0f, 180f).apply {
            duration = 800
            interpolator = DecelerateInterpolator(1.6f)
            repeatCount = ObjectAnimator.INFINITE
        }
    }

    fun getRefreshing(): Boolean = refreshing

    override fun onOffsetChanged(offset: Float) { }

    override fun setEndOfRefreshing(value: Boolean) {
        endOfRefreshing = value
    }

    override fun setPercent(percent: Float) {
        pullDelta = percent - previousPercent
        previousPercent = percent
        val clampedPercent = percent.coerceIn(0f, 1f)
        if (!refreshing) spinner.rotation = 180 * clampedPercent
        alpha = clampedPercent
        // Scale grows with the pull but stays within 0.5..1: percent 0.25 gives 0.5, 0.7 gives
        // 0.8, and 1 gives 1.
        spinner.scaleX = ((percent + 0.5f) * 2f / 3f).coerceIn(0.5f, 1f)
        spinner.scaleY = ((percent + 0.5f) * 2f / 3f).coerceIn(0.5f, 1f)
        // DONE holds until the user pulls further, or lets the pull drop below 0.1 while not
        // refreshing.
        if (pullDelta < 0f && endOfRefreshing && !refreshing && percent < 0.1) {
            endOfRefreshing = false
        }
        if (pullDelta > 0f) {
            endOfRefreshing = false
        }
        // Checked in priority order: refreshing beats done, and above 0.75 the text asks the user
        // to release.
        loadingState = when {
            refreshing -> REFRESHING
            endOfRefreshing ->  DONE
            percent > 0.75 -> AT_TOP
            else -> PULL_UP
        }
        statusText?.text = when (loadingState) {
                PULL_UP -> context.getString(R.string.home_pull_up_to_load_more)
                AT_TOP -> context.getString(R.string.home_release_to_update)
                REFRESHING -> context.getString(R.string.all_loading)
                DONE -> ""
            }
    }

    override fun setRefreshing(refreshing: Boolean) {
        this.refreshing = refreshing
    }

    override fun start() {
        rotateAnimator.start()
    }

    override fun stop() {
        // Pausing leaves the spinner at its current angle instead of snapping it back.
        rotateAnimator.pause()
    }
}
