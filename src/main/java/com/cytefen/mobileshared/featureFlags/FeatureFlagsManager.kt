/*
 * Declares a member-less interface, which FeatureFlagsManagerImpl implements using app version
 * information and encrypted settings.
 */
package com.cytefen.mobileshared.featureFlags

interface FeatureFlagsManager {
}
