/*
 * Supplies a SharedPreferencesManager built from the context; with no dependencies, other
 * initializers can request it first.
 */
package com.cytefen.android.initializers

import android.content.Context
import com.cytefen.android.SharedPreferencesManager
import com.cytefen.android.framework.loader.Initializer

class SharedPreferencesInitializer : Initializer<SharedPreferencesManager> {
    override fun create(context: Context): SharedPreferencesManager =
        SharedPreferencesManager(context)

    override fun dependencies(): MutableList<Class<out Initializer<*>>> = ArrayList()
}
