/*
 * Carries the one navigation argument of the forced-upgrade screen, a Boolean read from a Bundle
 * under the key "showRoadblock". fromBundle rebuilds the args and throws when the key is absent,
 * because no default is defined.
 */
package com.cytefen.android.auth.ui2

import android.os.Bundle
import androidx.navigation.NavArgs

data class ForcedUpgradeFragmentArgs(
        val showRoadblock: Boolean
) : NavArgs {

    companion object {
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun fromBundle(bundle: Bundle): ForcedUpgradeFragmentArgs {
            bundle.classLoader = ForcedUpgradeFragmentArgs::class.java.classLoader
            val __showRoadblock : Boolean
            // A key that is present with the value false still passes; only a missing key throws.
            if (bundle.containsKey("showRoadblock")) {
                __showRoadblock = bundle.getBoolean("showRoadblock")
            } else {
                throw IllegalArgumentException("Required argument \"showRoadblock\" is missing and does not have an android:defaultValue")
            }
            return ForcedUpgradeFragmentArgs(__showRoadblock)
        }
    }
}
