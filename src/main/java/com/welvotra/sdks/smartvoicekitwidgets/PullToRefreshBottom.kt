/*
 * Adapts PullToRefreshView to a pull from the bottom: dragging upward lifts the target view and
 * reveals the refresh strip laid out along the bottom edge. bottomOffset holds target.bottom minus
 * the view height, so it is zero at rest and negative while lifted. moveSpinner refreshes it after
 * every step, and onLayout reapplies it. Touch handling claims upward drags, applies a damped
 * offset while moving, and on release either starts refreshing or animates back. The three
 * Animation objects run on refreshLayout and turn interpolated time into a step passed to
 * moveSpinner.
 */
package com.welvotra.sdks.smartvoicekitwidgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.Animation
import android.view.animation.Transformation

/**
 * The Widget for Refreshing and inverting direction at bottom view
 */
class PullToRefreshBottom @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : PullToRefreshView(context, attrs) {

    /**
     * Negative while lifted, e.g. -150 when the target's bottom is 150 above this view's bottom;
     * every animation starts from it.
     */
    private var bottomOffset = 0

    /**
     * Durations are in milliseconds: runAnimation scales the 1800 by the drag percent, while the
     * 500 is used unchanged when settling into the refreshing position.
     */
    override val maxOffsetAnimationDuration: Int
        get() {
            return 1800
        }
    override val restoreAnimationDuration: Int
        get() {
            return 500
        }
    override val dragMaxDistance: Int
        get() {
            return 70
        }
    override val dragRate: Float
        get() {
            return 0.5f
        }
    override val decelerateInterpolationRate: Float
        get() {
            return 1.4f
        }
    override val animateToStartAnimation: Animation
        get() {
            return mToStartAnimation
        }
    override val animateToEndAnimation: Animation
        get() {
            return mToEndAnimation
        }
    override val animateToCorrectPositionAnimation: Animation
        get() {
            return mToCorrectPositionAnimation
        }

    private val mToStartAnimation = object : Animation() {
        public override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            // Moves linearly from from to 0: from -140 at time 0.5 gives -140 + 70 = -70. Since
            // height - target.bottom equals -bottomOffset, targetY is that wanted offset minus the
            // current one.
            val offset = from - (from * interpolatedTime).toInt()
            val dragPercent = fromDragPercent * (1 - interpolatedTime)
            val targetY = height - target!!.bottom + offset
            currentDragPercent = dragPercent
            refreshView?.setPercent(Math.abs(bottomOffset).toFloat() / totalDragDistance)
            moveSpinner(targetY, false)
        }
    }

    private val mToEndAnimation = object : Animation() {
        public override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            val offset = from - (from * interpolatedTime).toInt()

            // Same offset path as the start animation, but the drag percent grows toward twice its
            // start instead of shrinking to zero.
            val dragPercent = fromDragPercent * (1 + interpolatedTime)
            val targetY = height - target!!.bottom + offset
            currentDragPercent = dragPercent
            refreshView?.setPercent(Math.abs(bottomOffset).toFloat() / totalDragDistance)
            moveSpinner(targetY, false)
        }
    }

    private val mToCorrectPositionAnimation = object : Animation() {
        public override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            // Settles at -totalDragDistance, leaving the target lifted by the strip height: with
            // 200 and from -260, time 0.5 gives -260 + 30 = -230, while the drag percent slides to
            // 1.
            val endTarget = -totalDragDistance
            val offset = from + ((endTarget - from) * interpolatedTime).toInt()
            val targetY = height - target!!.bottom + offset
            currentDragPercent = fromDragPercent - (fromDragPercent - 1) * interpolatedTime
            refreshView?.setPercent(Math.abs(bottomOffset).toFloat() / totalDragDistance)
            moveSpinner(targetY, false)
        }
    }

    private val refreshAnimationListener = object : Animation.AnimationListener {
        // Re-reads the offset at the end so the next drag or animation starts from where the
        // target stopped.
        override fun onAnimationEnd(animation: Animation) {
            refreshView?.stop()
            bottomOffset = target!!.bottom - height
        }

        override fun onAnimationRepeat(animation: Animation) {
        }

        override fun onAnimationStart(animation: Animation) {
        }
    }

    override fun onRefreshStarted() {
        from = bottomOffset
        fromDragPercent = currentDragPercent

        animateToCorrectPositionAnimation.reset()
        animateToCorrectPositionAnimation.duration = restoreAnimationDuration.toLong()
        animateToCorrectPositionAnimation.interpolator = decelerateInterpolator

        refreshLayout.clearAnimation()
        refreshLayout.startAnimation(animateToCorrectPositionAnimation)

        // When not refreshing, runAnimation replaces the settle animation just started, because it
        // clears refreshLayout's animation first.
        if (refreshing) {
            refreshView?.start()
            if (notify) {
                if (listener != null)
                    listener?.onRefresh()
            }
        } else {
            refreshView?.stop()
            runAnimation(animateToStartAnimation)
        }

        bottomOffset = target!!.bottom - height
    }

    override fun runAnimation(animation: Animation) {
        from = bottomOffset
        fromDragPercent = currentDragPercent
        // fromDragPercent -0.5 gives 900 ms; a percent of 0 gives a zero-length animation.
        val duration = Math.abs(maxOffsetAnimationDuration * fromDragPercent).toLong()
        animation.reset()
        animation.duration = duration
        animation.interpolator = decelerateInterpolator
        animation.setAnimationListener(refreshAnimationListener)
        refreshLayout.clearAnimation()
        refreshLayout.startAnimation(animation)
    }

    protected override fun moveSpinner(offset: Int, notifyListener: Boolean) {
        super.moveSpinner(offset, notifyListener)
        bottomOffset = target!!.bottom - height
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // No interception while disabled or refreshing, or when canTargetScrollDown() is true, so
        // the target keeps its own scrolling.
        if (!isEnabled || canTargetScrollDown() || refreshing) {
            return false
        }

        val action = ev.actionMasked
        var y: Float

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                moveSpinner(0, true)
                activePointerId = ev.getPointerId(0)
                setBeingDragged(false)
                y = getMotionEventY(ev, activePointerId)
                // A y of -1 is treated as no usable pointer, and the gesture is not intercepted.
                if (y == -1f) {
                    return false
                }
                initialMotionY = y
            }
            MotionEvent.ACTION_MOVE -> {
                if (activePointerId == -1) {
                    return false
                }

                y = getMotionEventY(ev, activePointerId)
                if (y == -1f) {
                    return false
                }
                // Negated so an upward finger move is positive; only an upward move beyond
                // touchSlop starts a drag, and true is then returned so onTouchEvent gets the
                // rest.
                val yDiff = -(y - initialMotionY)
                if (yDiff > touchSlop && !isBeingDragged()) {
                    setBeingDragged(true)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                setBeingDragged(false)
                activePointerId = -1
            }
            MotionEvent.ACTION_POINTER_UP -> onSecondaryPointerUp(ev)
        }

        return isBeingDragged()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (target !=null) {
            val height = measuredHeight
            val width = measuredWidth
            // Reapplying bottomOffset keeps the lifted position across relayouts; the refresh
            // strip always fills the bottom totalDragDistance pixels.
            val offset = bottomOffset
            target!!.layout(
                paddingLeft,
                paddingTop + offset,
                width + paddingLeft - paddingRight,
                height + paddingTop - paddingBottom + offset
            )
            refreshLayout.layout(paddingLeft, height - totalDragDistance, width + paddingLeft - paddingRight, height)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isBeingDragged()) {
            return super.onTouchEvent(event)
        }

        val action = event.actionMasked

        when (action) {
            MotionEvent.ACTION_MOVE -> {
                val pointerIndex = event.findPointerIndex(activePointerId)
                if (pointerIndex < 0) {
                    return false
                }

                refreshLayout.clearAnimation()

                val y = event.getY(pointerIndex)
                // Negative when the finger moved up; a positive percent means a downward pull,
                // which is ignored here.
                val overscrollTop = (y - initialMotionY) * dragRate
                currentDragPercent = overscrollTop / totalDragDistance
                if (currentDragPercent > 0) {
                    return false
                }
                val boundedDragPercent = Math.min(1f, Math.abs(currentDragPercent))
                val extraOS = Math.abs(overscrollTop) - totalDragDistance
                val slingshotDist = totalDragDistance.toFloat()
                // Movement past one strip is damped: with totalDragDistance 200 and overscrollTop
                // -300, extraOS is 100, tensionSlingshotPercent 0.5, tensionPercent 0.21875 and
                // extraMove about 21.9, so the wanted offset is -221. The cap of 2 limits
                // extraMove to a quarter of the strip.
                val tensionSlingshotPercent = Math.max(0f, Math.min(extraOS, slingshotDist * 2) / slingshotDist)
                val tensionPercent = (tensionSlingshotPercent / 4 - Math.pow((tensionSlingshotPercent / 4).toDouble(), 2.0)).toFloat() * 2f
                val extraMove = slingshotDist * tensionPercent / 2
                // Subtracting bottomOffset turns the wanted offset into a step from the current
                // position, as the animations do.
                val targetY = -((slingshotDist * boundedDragPercent) + extraMove).toInt() - bottomOffset

                moveSpinner(targetY, true)
                refreshView?.setPercent(Math.abs(bottomOffset).toFloat() / totalDragDistance)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (activePointerId == -1) {
                    return false
                }
                val pointerIndex = event.findPointerIndex(activePointerId)
                val y = event.getY(pointerIndex)
                // Sign flipped so an upward pull is positive; only a pull past one full strip
                // starts refreshing, and any shorter one animates back to rest.
                val overscrollTop = -(y - initialMotionY) * dragRate
                setBeingDragged(false)
                if (overscrollTop > totalDragDistance) {
                    updateRefreshing(true, true /* notify */)
                } else {
                    refreshing = false
                    runAnimation(animateToStartAnimation)
                }
                activePointerId = -1
                return false
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                val index = event.actionIndex
                activePointerId = event.getPointerId(index)
            }
            MotionEvent.ACTION_POINTER_UP -> onSecondaryPointerUp(event)
        }

        return true
    }
}
