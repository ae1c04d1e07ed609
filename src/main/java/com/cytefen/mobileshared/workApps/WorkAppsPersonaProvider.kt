package com.cytefen.mobileshared.workApps

/**
 * A collaboration-scoped persona as defined by Cytefen App Server APIs.
 */
interface WorkAppsPersonaProvider {
    /**
     * The client-generated globally unique identifier for the persona.
     */
    val id: Long

    /**
     * The ordered list of client-generated page identifiers for the preferred DefaultSelectionHelper default pages.
     */
    val pageIdentifiers: List<Long>
}
