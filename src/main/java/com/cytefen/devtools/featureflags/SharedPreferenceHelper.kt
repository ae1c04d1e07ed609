/*
 * Takes a context and offers one method for a named boolean flag and one for a named string
 * configuration value.
 */
package com.cytefen.devtools.featureflags

import android.content.Context

class SharedPreferenceHelper(applicationContext: Context) {
    fun updateFeatureFlag(flag: String, value: Boolean) {}
    fun updateConfiguration(configuration: String, value: String) {}
}
