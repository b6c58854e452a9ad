/*
 * A property delegate for fragment view bindings. Each read takes the fragment's current view,
 * reuses the cached binding only when it was made from that same view, and otherwise binds anew.
 */
package com.welvotra.sdks.smartvoicekitui.utils.viewbinding

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Binds the fragment's current view on first read, and again once the view has been recreated.
 */
class FragmentViewBindingDelegate<T : ViewBinding>(
    private val bindingFactory: (View) -> T
) : ReadOnlyProperty<Fragment, T> {

    private var binding: T? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        // Throws when read while the fragment has no view.
        val view = thisRef.requireView()
        // An identity check, so a recreated view gets a fresh binding and a destroyed view is not
        // reused.
        binding?.takeIf { it.root === view }?.let { return it }
        return bindingFactory(view).also { binding = it }
    }
}

fun <T : ViewBinding> Fragment.viewBinding(bindingFactory: (View) -> T): FragmentViewBindingDelegate<T> =
    FragmentViewBindingDelegate(bindingFactory)

object FragmentViewBindingHelper {
    fun <T : ViewBinding> viewBinding(fragment: Fragment, bindingFactory: (View) -> T): FragmentViewBindingDelegate<T> =
        fragment.viewBinding(bindingFactory)
}
