package com.cytefen.mobileshared.workApps

/**
 * Implementation of [WorkAppsSelectionHelper].
 */
internal class WorkAppsSelectionHelperImpl : WorkAppsSelectionHelper {

    @Suppress("ThrowsCount")
    override fun <T : WorkAppsPageProvider, U : WorkAppsPersonaProvider>
        getSelection(
        pages: List<T>,
        personas: List<U>,
        desiredPage: Long?,
        desiredPersona: Long?,
    ): WorkAppsSelection<T, U> {
        if (pages.isEmpty()) throw WorkAppsSelectionHelper.Exceptions.EmptyPageList()
        if (personas.isEmpty()) throw WorkAppsSelectionHelper.Exceptions.EmptyPersonaList()

        // These shadow the ids with the matched objects. Each is null when its id is null or not
        // found.
        val desiredPage = pages.find { desiredPage != null && it.appPageId == desiredPage }
        val desiredPersona = personas.find { desiredPersona != null && it.id == desiredPersona }

        // With no matching page, the persona falls back to the first one. The page becomes its
        // first preferred page present in pages, or else the first page granting it access. first() throws
        // NoSuchElementException if nothing matches.
        if (desiredPage == null) {
            val persona = desiredPersona ?: personas.first()
            val page = if (persona.pageIdentifiers.isEmpty()) {
                pages.first(
                    { page -> page.personaAccessDefinitions.any { it.personaId == persona.id } },
                )
            } else {
                persona.pageIdentifiers.firstNotNullOfOrNull { id -> pages.find { it.appPageId == id } }
                    ?: pages.first(
                        { page -> page.personaAccessDefinitions.any { it.personaId == persona.id } },
                    )
            }

            return WorkAppsSelection(page, persona)
        }

        // The desired persona is accessible, so it should have precedence.
        val potentialPersonaAccessDefinition = desiredPage.personaAccessDefinitions.find {
            // The desired persona wins only if the desired page has an access definition for it.
            desiredPersona != null && it.personaId == desiredPersona.id
        }

        // If desired persona is not accessible, take first accessible grouping
        val resultPersonaAccessDefinition = potentialPersonaAccessDefinition
            ?: (
                desiredPage.personaAccessDefinitions
                    .sortedBy { it.access }
                    .first(
                        { definition -> personas.any { it.id == definition.personaId } },
                    )
                )

        // Otherwise definitions are sorted ascending by access, so the lowest value among known
        // personas wins. If the page grants none of them, first() throws.
        return WorkAppsSelection(
            desiredPage,
            personas.first { it.id == resultPersonaAccessDefinition.personaId },
        )
    }
}
