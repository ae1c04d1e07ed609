package com.cytefen.mobileshared.workApps

/**
 * A collaboration-scoped page as defined by Cytefen App Server APIs.
 */
interface WorkAppsPageProvider {
    /**
     * The client-generated globally unique identifier for the page.
     */
    val appPageId: Long

    /**
     * The personas that can open this page, and how.
     */
    val personaAccessDefinitions: List<AccessDefinition>

    /**
     * A persona's access to a page.
     */
    interface AccessDefinition {
        val personaId: Long
        val access: Type

        /** Highest access first. */
        enum class Type {
            FULL,
            READ_ONLY
        }
    }
}
