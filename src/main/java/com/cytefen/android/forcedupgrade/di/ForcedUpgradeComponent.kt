/*
 * Declares the injector that fills ForcedUpgradeActivity's fields, plus a no-argument factory that
 * creates it.
 */
package com.cytefen.android.forcedupgrade.di

import com.cytefen.android.forcedupgrade.ForcedUpgradeActivity

interface ForcedUpgradeComponent {

    fun inject(activity: ForcedUpgradeActivity)

    fun interface Factory {
        fun create(): ForcedUpgradeComponent
    }
}
