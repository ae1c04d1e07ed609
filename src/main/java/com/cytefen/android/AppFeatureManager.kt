package com.cytefen.android

/**
 * Which optional app features are on: a feature whose name starts with "Beta" is on only outside
 * the production environment; any other is on.
 */
object AppFeatureManager {
    fun isSupported(feature: String): Boolean {
        if (!feature.startsWith("Beta")) {
            return true
        }
        val controller = AppController.getInstance() ?: return false
        return !controller.currentEnvironmentIsProduction
    }
}
