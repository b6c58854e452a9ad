/*
 * Base container for a pull-to-refresh gesture. It holds one content child, the target, plus an
 * internal FrameLayout for the refresh indicator, and leaves animations, drag limits and the start
 * of a refresh to subclasses through abstract members. Measuring picks the target, sizes it to the
 * padded area and gives the indicator layout the full width and a height of totalDragDistance
 * pixels. Every state change goes through updateRefreshing, which keeps the RefreshView in step
 * and then either calls onRefreshStarted or runs the end animation. Subclasses share the protected
 * drag fields (percentages, start offset, pointer id, initial Y) to track a gesture.
 */
package com.welvotra.sdks.smartvoicekitwidgets

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.widget.FrameLayout
import kotlin.math.roundToInt

abstract class PullToRefreshView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs) {

    abstract fun runAnimation(animation: Animation)
    abstract val decelerateInterpolationRate: Float
    abstract val dragMaxDistance: Int
    abstract val dragRate: Float
    abstract val maxOffsetAnimationDuration: Int
    abstract val restoreAnimationDuration: Int
    abstract val animateToCorrectPositionAnimation: Animation
    abstract fun onRefreshStarted()
    abstract val animateToStartAnimation: Animation
    abstract val animateToEndAnimation: Animation


    /**
     * Built in init from decelerateInterpolationRate, so that rate is read only once, at
     * construction.
     */
    protected val decelerateInterpolator: Interpolator

    /**
     * Distance in pixels that a touch must move before it counts as a scroll, read from
     * ViewConfiguration for this context.
     */
    protected val touchSlop: Int

    /**
     * The content view being pulled; ensureTarget fills it while it is null, and moveSpinner moves
     * it.
     */
    var target: View? = null

    var refreshing = false
        protected set

    var listener: OnRefreshListener? = null

    var refreshView: RefreshView? = null

    var refreshLayout: FrameLayout
        protected set

    protected var currentDragPercent = 0f
    protected var from = 0
    protected var fromDragPercent = 0f
    protected var notify = false
    var totalDragDistance = 0

    protected var initialMotionY = 0f

    protected var activePointerId = 0
    private var beingDragged = false

    init {
        val configuration =
            ViewConfiguration.get(context)
        touchSlop = configuration.scaledTouchSlop
        refreshLayout = FrameLayout(context)

        decelerateInterpolator = DecelerateInterpolator(decelerateInterpolationRate)
        val metrics = context.resources.displayMetrics
        // Converts dragMaxDistance from dp to pixels: with density 3 and dragMaxDistance 40 this
        // gives 120, which is also the height onMeasure gives refreshLayout.
        totalDragDistance = (metrics.density * dragMaxDistance).roundToInt()
        // Lets the group choose child drawing order through getChildDrawingOrder, and
        // setWillNotDraw(false) makes the framework call onDraw for this group.
        setChildrenDrawingOrderEnabled(true)
        addView(refreshLayout)
        setWillNotDraw(false)
    }

    /**
     * Keeps an existing target; otherwise it scans all children, and because the loop does not
     * stop early, it ends with the last child that is not refreshLayout. Target stays null when
     * refreshLayout is the only child.
     */
    private fun ensureTarget() {
        if (target != null) return

        if (childCount > 0) {
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child != refreshLayout) {
                    target = child
                }
            }
        }
    }

    /**
     * True when the target can still scroll toward its bottom; throws if no target has been found
     * yet.
     */
    protected fun canTargetScrollDown(): Boolean {
        return target!!.canScrollVertically(1)
    }

    /**
     * Reads the Y of the tracked pointer; if that pointer id is not in the event, it returns 1f
     * instead of throwing.
     */
    protected fun getMotionEventY(motionEvent: MotionEvent, activePointerId: Int): Float {
        val pointerIndex = motionEvent.findPointerIndex(activePointerId)
        return if (pointerIndex < 0) {
            1f
        } else motionEvent.getY(pointerIndex)
    }

    protected fun isBeingDragged(): Boolean {
        return beingDragged
    }

    protected fun setBeingDragged(beingDragged: Boolean) {
        this.beingDragged = beingDragged
    }

    /**
     * Acts only when the lifted pointer is the tracked one. The replacement is index 1 if index 0
     * lifted, otherwise index 0; with pointers at indexes 0, 1 and 2 and index 2 lifting, tracking
     * moves to index 0.
     */
    protected fun onSecondaryPointerUp(motionEvent: MotionEvent) {
        val index = motionEvent.actionIndex
        val pointerId = motionEvent.getPointerId(index)
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer.
            val newPointerIndex = if (index == 0) 1 else 0
            activePointerId = motionEvent.getPointerId(newPointerIndex)
        }
    }

    /**
     * Public entry that never notifies: it passes notify as false, and the equal-state check skips
     * redundant calls.
     */
    fun setIsRefreshing(refreshing: Boolean) {
        if (this.refreshing != refreshing) {
            updateRefreshing(refreshing, false /* notify */)
        }
    }

    protected fun updateRefreshing(refreshing: Boolean, notify: Boolean) {
        if (this.refreshing != refreshing) {
            // Stored in the protected field before the state changes, so it is already set when
            // onRefreshStarted or the end animation runs.
            this.notify = notify
            ensureTarget()
            this.refreshing = refreshing
            if (this.refreshing) {
                // Starting shows the indicator at full pull before the subclass begins its
                // refresh; stopping marks the end of refreshing on the indicator and animates
                // back.
                refreshView?.setPercent(1f)
                onRefreshStarted()
            } else {
                refreshView?.setEndOfRefreshing(true)
                runAnimation(animateToEndAnimation)
            }
            refreshView?.setRefreshing(this.refreshing)
        }
    }

    /**
     * The offset is relative: offsetTopAndBottom shifts the target by that many pixels from where
     * it is, and the same delta goes to the refresh view. Explicit invalidation happens only below
     * Honeycomb, and only when it is asked for.
     */
    protected open fun moveSpinner(offset: Int, shouldInvalidate: Boolean) {
        target!!.offsetTopAndBottom(offset)
        refreshView?.onOffsetChanged(offset.toFloat())
        if (shouldInvalidate && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            invalidate()
        }
    }

    /**
     * Only resolves the target; this class positions no child here.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        ensureTarget()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        ensureTarget()
        if (target == null) return
        // The target is forced to exactly the padded width and height.
        target!!.measure(
            MeasureSpec.makeMeasureSpec(
                measuredWidth - paddingRight - paddingLeft,
                MeasureSpec.EXACTLY
            ),
            MeasureSpec.makeMeasureSpec(
                measuredHeight - paddingTop - paddingBottom,
                MeasureSpec.EXACTLY
            )
        )
        // The indicator layout takes the same padded width but a fixed height of
        // totalDragDistance.
        refreshLayout.measure(
            MeasureSpec.makeMeasureSpec(
                measuredWidth - paddingRight - paddingLeft,
                MeasureSpec.EXACTLY
            ),
            MeasureSpec.makeMeasureSpec(
                totalDragDistance,
                MeasureSpec.EXACTLY
            )
        )
    }

    interface OnRefreshListener {
        fun onRefresh()
    }
}
