/*
 * Provides a delegate holding a Fragment's view binding that is cleared when the view lifecycle it
 * observes is destroyed. Reading it while unset throws IllegalStateException.
 */
package com.cytefen.android.util

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

fun <T> Fragment.viewBinding(): ReadWriteProperty<Fragment, T> {
    return object : ReadWriteProperty<Fragment, T>, DefaultLifecycleObserver {

        private var binding: T? = null

        override fun onDestroy(owner: LifecycleOwner) {
            this.binding = null
        }

        override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
            return binding ?: throw IllegalStateException(
                "Called before onCreateView or after onDestroyView."
            )
        }

        override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
            this.binding = value
        }

        init {
            // Each new view lifecycle gets this object as observer; null owners are skipped.
            viewLifecycleOwnerLiveData.observe(this@viewBinding) {
                it?.lifecycle?.addObserver(this)
            }
        }
    }
}
