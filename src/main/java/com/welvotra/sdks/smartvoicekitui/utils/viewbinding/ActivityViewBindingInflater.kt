/*
 * Builds a view binding by passing the activity's layout inflater to the supplied inflate
 * function; each invocation inflates a new binding.
 */
package com.welvotra.sdks.smartvoicekitui.utils.viewbinding

import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

class ActivityViewBindingInflater<T : ViewBinding>(
    private val activity: AppCompatActivity,
    private val bindingInflater: (LayoutInflater) -> T
) : () -> T {

    override fun invoke(): T = bindingInflater(activity.layoutInflater)

}
