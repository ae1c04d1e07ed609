/*
 * Looks up named server environments from a map; the production, test and ninja properties are
 * shortcuts through get.
 */
package com.cytefen.android.util

class EnvConfig(val environments: Map<String, ServerEnvironment>) {
    val production: ServerEnvironment
        get() = get("production")

    val test: ServerEnvironment
        get() = get("test")

    val ninja: ServerEnvironment
        get() = get("ninja")

    /**
     * An unknown name throws IllegalArgumentException instead of returning null.
     */
    operator fun get(env: String): ServerEnvironment {
        return environments[env]
                ?: throw IllegalArgumentException("Environment $env does not exist")
    }
}
