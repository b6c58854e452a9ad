/*
 * Pins a day header over the top of a RecyclerView and makes it tappable. On each draw pass
 * onDrawOver takes the child with the smallest top and asks the adapter's findNextHeaderPosition
 * for its header. It binds one reused header view to that position, measures it to the list's
 * width and draws it at the top. The position is stored in headerPosition, which the touch
 * listener reads along with the header's height to catch taps in that band. setDaySelected checks
 * the box directly and invalidates the list.
 */
package com.welvotra.sdks.smartvoicekitui.screens.delete

import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.welvotra.sdks.smartvoicekitwidgets.conversation.entry.SelectDayHeaderView

/**
 * Draws the day header of the topmost row over the top of the list, checked when the whole day is
 * selected; a tap on it toggles the day's selection.
 */
class StickyHeaderDecoration(
    private val recyclerView: RecyclerView,
    private val adapter: StickyHeaderAdapter
) : RecyclerView.ItemDecoration() {

    /**
     * Created on the first draw that finds a header and only rebound after that.
     */
    private var headerView: View? = null
    /**
     * Rewritten on every draw; NO_POSITION while no header is drawn, which turns touch handling
     * off.
     */
    private var headerPosition = RecyclerView.NO_POSITION

    init {
        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                val header = headerView ?: return false
                // Touches below the header's bottom edge pass through to the rows.
                if (headerPosition == RecyclerView.NO_POSITION || e.y > header.height) return false
                // Every event in the band is claimed, so the row under the header does not get it;
                // the toggle happens only on release.
                if (e.action == MotionEvent.ACTION_UP) adapter.toggleDaySelectionAt(headerPosition)
                return true
            }

            // Gets the rest of a claimed gesture, and a finger lifted below the header does not
            // toggle.
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                val header = headerView ?: return
                if (headerPosition == RecyclerView.NO_POSITION || e.y > header.height) return
                if (e.action == MotionEvent.ACTION_UP) adapter.toggleDaySelectionAt(headerPosition)
            }
        })
    }

    fun setDaySelected(selected: Boolean) {
        (headerView as? SelectDayHeaderView)?.cbSelect?.isChecked = selected
        recyclerView.invalidate()
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val top = (0 until parent.childCount).map { parent.getChildAt(it) }.minByOrNull { it.top }
        val position = top?.let { parent.getChildAdapterPosition(it) } ?: RecyclerView.NO_POSITION
        headerPosition = if (position == RecyclerView.NO_POSITION) position else adapter.findNextHeaderPosition(position)
        // A negative result, such as -1, means there is no header: nothing is drawn and taps pass
        // through.
        if (headerPosition < 0) {
            headerPosition = RecyclerView.NO_POSITION
            return
        }
        val view = headerView ?: adapter.createStickyHeaderView(headerPosition).also { headerView = it }
        adapter.bindStickyHeader(view, headerPosition)
        (view as? SelectDayHeaderView)?.cbSelect?.isChecked = adapter.isDaySelectedAt(headerPosition)
        // The width is exactly the list's and the height is what the content needs; laid out at
        // 0,0 so it sits at the list's top edge.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.draw(c)
    }
}
