package com.cytefen.mobileshared.workApps

/**
 * Value class representing the selected collaboration-scoped persona and page.
 */
data class WorkAppsSelection<T : WorkAppsPageProvider, U : WorkAppsPersonaProvider>(val page: T, val persona: U)
