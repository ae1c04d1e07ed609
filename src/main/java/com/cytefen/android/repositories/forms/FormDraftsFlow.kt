/*
 * Presents a flow of drafts with attachments as a flow of draft data. Collecting it wraps the
 * downstream collector in FormDraftsCollector, which converts each list.
 */
package com.cytefen.android.repositories.forms

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FormDraftsFlow(
    private val flow: Flow<List<FormDraftWithAttachments>>
) : Flow<List<FormDraftData>> {
    override suspend fun collect(collector: FlowCollector<List<FormDraftData>>) {
        flow.collect(FormDraftsCollector(collector))
    }
}
