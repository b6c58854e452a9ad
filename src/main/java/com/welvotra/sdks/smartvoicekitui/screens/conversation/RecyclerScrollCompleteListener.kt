/*
 * Bridges RecyclerView scrolling to Rx. The subject completes the first time scrolling settles to
 * idle, and the listener then removes itself, so it fires at most once.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import androidx.recyclerview.widget.RecyclerView
import io.reactivex.subjects.CompletableSubject

class RecyclerScrollCompleteListener(
    private val subject: CompletableSubject
) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(
        recyclerView: RecyclerView,
        newState: Int
    ) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            recyclerView.removeOnScrollListener(this)
            subject.onComplete()
        }
    }
}
