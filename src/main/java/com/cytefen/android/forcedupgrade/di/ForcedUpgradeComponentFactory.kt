/*
 * Application-side hook that supplies the upgrade screen's injector, or null so the screen shows
 * no content.
 */
package com.cytefen.android.forcedupgrade.di

interface ForcedUpgradeComponentFactory {

    fun createForcedUpgradeComponent(): ForcedUpgradeComponent?
}
