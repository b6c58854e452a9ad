package com.welvotra.sdks.smartvoicekitwidgets

import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout

/**
 * A message bar shown at the bottom of the screen that holds rootView, with an icon and an optional
 * action. It goes away by itself after a while, or when its action is tapped; each toast has its
 * own id, which the dismiss listener receives.
 */
class StandardToast private constructor(
    private val parent: ViewGroup,
    private val view: StandardToastView
) {
    val id: Int = nextId++
    private var onAction: (() -> Unit)? = null
    private var onDismiss: ((Int) -> Unit)? = null
    private var shown = false
    private val dismissRunnable = Runnable { dismiss() }

    fun setOnActionClickListener(listener: () -> Unit): StandardToast {
        onAction = listener
        return this
    }

    fun setOnDismissListener(listener: (Int) -> Unit): StandardToast {
        onDismiss = listener
        return this
    }

    fun show() {
        if (shown) return
        shown = true
        view.tvActionText.setOnClickListener {
            onAction?.invoke()
            dismiss()
        }
        parent.addView(view, layoutParamsFor(parent))
        view.postDelayed(dismissRunnable, DURATION_MILLIS)
    }

    fun dismiss() {
        if (!shown) return
        shown = false
        view.removeCallbacks(dismissRunnable)
        parent.removeView(view)
        onDismiss?.invoke(id)
    }

    companion object {
        internal const val DURATION_MILLIS = 3500L
        private var nextId = 1

        fun make(rootView: View, text: String, actionText: String? = null, icon: Drawable? = null): StandardToast {
            val parent = findParent(rootView)
            val view = StandardToastView(parent.context).apply {
                setBackgroundColor(0xE6323232.toInt())
                tvMessage.text = text
                tvActionText.text = actionText
                tvActionText.visibility = if (actionText.isNullOrEmpty()) View.GONE else View.VISIBLE
                ivIcon.setImageDrawable(icon)
                ivIcon.visibility = if (icon == null) View.GONE else View.VISIBLE
            }
            return StandardToast(parent, view)
        }

        /**
         * The nearest FrameLayout or CoordinatorLayout at or above the view, so the toast can lie
         * over the content; the window's content view at the latest.
         */
        private fun findParent(view: View): ViewGroup {
            var current: View? = view
            var fallback: ViewGroup? = null
            while (current != null) {
                if (current is CoordinatorLayout) return current
                if (current is FrameLayout) {
                    if (current.id == android.R.id.content) return current
                    if (fallback == null) fallback = current
                }
                current = current.parent as? View
            }
            return fallback ?: view as? ViewGroup ?: throw IllegalArgumentException("No parent for the toast")
        }

        private fun layoutParamsFor(parent: ViewGroup): ViewGroup.LayoutParams =
            when (parent) {
                is CoordinatorLayout -> CoordinatorLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { gravity = Gravity.BOTTOM }
                else -> FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
                )
            }
    }
}
