/*
 * Maps each given item's string id to the updatedAt time of the form draft saved under that id,
 * querying the repository only for items whose type resolves to FORM.
 */
package com.cytefen.android.domain.form

import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.repositories.forms.FormsRepository

class GetDraftUpdatedAtTimestampUseCase(val formsRepository: FormsRepository) {
    suspend operator fun invoke(cytefenItemIds: List<CytefenItemId>): Map<String, Long?> {

        val draftKeys = cytefenItemIds
            .filter { CytefenItemType.fromDbType(it.type) == CytefenItemType.FORM }
            .mapNotNull { it.stringId }
            .toTypedArray()

        val drafts = formsRepository.getAllFormDraftByPublishKeys(*draftKeys).filter { it.publishKey in draftKeys }

        // Every input id gets a key, with null for non-form items or items without a draft;
        // duplicate ids keep the value of their last occurrence.
        return cytefenItemIds.associateBy(
            keySelector = { it.stringId },
            valueTransform = { cytefenItemId ->
                drafts.firstOrNull { it.publishKey == cytefenItemId.stringId }?.updatedAt
            }
        )
    }
}
