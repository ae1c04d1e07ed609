package com.cytefen.android.activity.workapp.pages

import com.cytefen.android.apiclientprovider.dto.WorkAppData.Page
import com.cytefen.android.apiclientprovider.dto.WorkAppData.Persona
import com.cytefen.android.apiclientprovider.dto.WorkAppData.PersonaAccessDefinition

/**
 * Returns the [PersonaAccessDefinition] object for this [Page] and [given persona][persona].
 *
 * @throws [NoSuchElementException] if there is no access definition for the given persona
 */
internal fun Page.accessDefinitionForPersona(persona: Persona): PersonaAccessDefinition {
    // If several definitions share the persona id, the first in list order wins. If none match,
    // this throws.
    return personaAccessDefinitions.first { it.personaId == persona.id }
}
