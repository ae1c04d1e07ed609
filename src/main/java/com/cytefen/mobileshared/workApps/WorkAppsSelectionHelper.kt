package com.cytefen.mobileshared.workApps

/**
 * Utility class for getting a page and persona, according to the DefaultSelectionHelper logic.
 */
interface WorkAppsSelectionHelper {
    /**
     * Returns a clear selection (collaboration scoped page and persona which the user has access to).
     *
     * Upholds Deep Linking where possible, though not guaranteed.
     * Upholds User persona selection where possible, when none, default is safe.
     * Where none will do, give user highest access to default page.
     *
     * @throws Exceptions.EmptyPageList if [pages] is empty
     * @throws Exceptions.EmptyPersonaList if [personas] is empty
     */
    @Suppress("RedundantVisibilityModifier")
    public fun <T : WorkAppsPageProvider, U : WorkAppsPersonaProvider> getSelection(
        pages: List<T>,
        personas: List<U>,
        desiredPage: Long?,
        desiredPersona: Long?,
    ): WorkAppsSelection<T, U>

    /**
     * Class representing exceptions that might be thrown from `getSelection`.
     */
    sealed class Exceptions : Exception() {
        /**
         * Thrown when no pages are provided.
         */
        class EmptyPageList internal constructor() : Exceptions()

        /**
         * Thrown when no personas are provided.
         */
        class EmptyPersonaList internal constructor() : Exceptions()
    }
}
