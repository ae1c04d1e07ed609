/*
 * Holds a preference helper and a context while implementing the member-free provider interface.
 */
package com.cytefen.devtools.featureflags

import android.content.Context

class FeatureFlagsProviderImpl(
    private val sharedPreferenceHelper: SharedPreferenceHelper,
    private val context: Context,
) : FeatureFlagsProvider
