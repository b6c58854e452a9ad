package com.welvotra.sdks.smartvoicekitwidgets.animations

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import io.reactivex.Completable

/**
 * View animations as Completables: each completes when its animation ends, so they chain with
 * andThen. Nothing runs before subscription.
 */
private fun View.animateAndComplete(setup: ViewPropertyAnimator.() -> ViewPropertyAnimator): Completable =
    Completable.create { emitter ->
        animate().setup().setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animate().setListener(null)
                emitter.onComplete()
            }
        }).start()
    }

/** Shows the view and fades it in from transparent. */
fun View.showAnimated(duration: Long): Completable = Completable.defer {
    alpha = 0f
    visibility = View.VISIBLE
    animateAndComplete { alpha(1f).setDuration(duration) }
}

/** Fades the view out, then hides it (GONE). */
fun View.hideAnimated(duration: Long): Completable =
    animateAndComplete { alpha(0f).setDuration(duration) }.doOnComplete { visibility = View.GONE }

/** Fades the view out; it keeps its visibility. */
fun View.fadeOut(duration: Long): Completable = animateAndComplete { alpha(0f).setDuration(duration) }

/** Moves the view vertically to the given translation. */
fun View.animateTranslationY(translationY: Float, duration: Long = 200L): Completable =
    animateAndComplete { translationY(translationY).setDuration(duration) }

/** Turns the view by half a turn from its current rotation, e.g. an expand arrow. */
fun View.rotate(duration: Long): Completable = animateAndComplete { rotationBy(180f).setDuration(duration) }

/** Shows the view and grows its height from 0 to its measured height. */
fun View.expand(duration: Long): Completable = Completable.defer {
    val width = (parent as? View)?.width?.takeIf { it > 0 }
    measure(
        if (width != null) View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY) else View.MeasureSpec.UNSPECIFIED,
        View.MeasureSpec.UNSPECIFIED
    )
    animateHeight(0, measuredHeight, duration) { visibility = View.VISIBLE }
        .doOnComplete { layoutParams = layoutParams.apply { height = ViewGroup.LayoutParams.WRAP_CONTENT } }
}

/** Shrinks the view's height to 0, then hides it (GONE) and gives it back its layout height. */
fun View.collapse(duration: Long): Completable = Completable.defer {
    val initialHeight = layoutParams.height
    animateHeight(height, 0, duration) {}
        .doOnComplete {
            visibility = View.GONE
            layoutParams = layoutParams.apply { height = initialHeight }
        }
}

private fun View.animateHeight(from: Int, to: Int, duration: Long, onStart: View.() -> Unit): Completable =
    Completable.create { emitter ->
        layoutParams = layoutParams.apply { height = from }
        onStart()
        ValueAnimator.ofInt(from, to).apply {
            this.duration = duration
            addUpdateListener {
                layoutParams = layoutParams.apply { height = it.animatedValue as Int }
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    emitter.onComplete()
                }
            })
        }.start()
    }
