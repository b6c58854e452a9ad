/*
 * Small helpers for views, fragments, toasts, JSON and conversions. Several only forward to
 * formatTimestamp and isOnline in this package, so they give the same results as those.
 */
package com.welvotra.sdks.smartvoicekitcommons.extensions

import android.content.Context
import android.graphics.Rect
import android.util.SparseArray
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import java.util.Date

/**
 * Copies the values by index, which is ascending key order, and drops the keys. The list is sized
 * to the array's size before filling.
 */
fun <T> SparseArray<T>.toArrayList(): ArrayList<T> = ArrayList<T>(size()).also { list ->
    for (i in 0 until size()) list.add(valueAt(i))
}

/**
 * A new Gson with default settings is built on every call.
 */
fun Any.toJson(): String = Gson().toJson(this)

fun toTimestamp(millis: Long): String = formatTimestamp(millis)

fun Date.toDateString(): String = formatTimestamp(time)

fun Context.isConnected(): Boolean = isOnline()

/**
 * The text without the blank lines and spaces around it.
 */
fun CharSequence.trimText(): CharSequence = trim()

fun TextView.setTextValue(value: CharSequence?) {
    // A null value clears the text rather than handing null to the view.
    text = value ?: ""
}

fun Fragment.showToastRes(resId: Int, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(requireContext(), resId, duration).show()
}

fun showToast(context: Context, message: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(context, message, duration).show()
}

fun Fragment.hideSystemKeyboard() {
    // When the fragment has no view, nothing is hidden.
    val view = view ?: return
    (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * The part of the view that is on screen, from 0 to 1.
 */
val View.visibleFraction: Double
    get() {
        val rect = Rect()
        // Zero height, or a view with no part on screen, gives 0.0; the height check also keeps
        // the division below from dividing by zero.
        if (height == 0 || !getLocalVisibleRect(rect)) return 0.0
        // Example: 150 visible pixels of a 300-pixel-high view give 0.5.
        return rect.height().toDouble() / height
    }

/**
 * The view's top, relative to the top of the given ancestor.
 */
fun View.topOffsetIn(ancestor: View): Int {
    val rect = Rect()
    // Starts from the view's own drawing rect. If the ancestor is a ViewGroup, the rect is moved
    // into its coordinates, and the view must then lie inside it. Otherwise the top stays in the
    // view's own coordinates.
    getDrawingRect(rect)
    (ancestor as? android.view.ViewGroup)?.offsetDescendantRectToMyCoords(this, rect)
    return rect.top
}

fun isAtLeastOreo(): Boolean = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
