/*
 * Adapts a downstream collector of draft data, so that each emitted list of drafts with
 * attachments is converted item by item before being passed on.
 */
package com.cytefen.android.repositories.forms

import kotlinx.coroutines.flow.FlowCollector

internal class FormDraftsCollector(
    private val collector: FlowCollector<List<FormDraftData>>
) : FlowCollector<List<FormDraftWithAttachments>> {
    override suspend fun emit(value: List<FormDraftWithAttachments>) {
        collector.emit(value.map { it.toFormDraftData() })
    }
}
