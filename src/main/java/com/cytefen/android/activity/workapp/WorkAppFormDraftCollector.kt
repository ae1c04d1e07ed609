/*
 * Collects form drafts and shows a short "form saved" snackbar on the activity's root view for
 * each one emitted; the draft's contents are not read.
 */
package com.cytefen.android.activity.workapp

import com.google.android.material.snackbar.Snackbar
import com.cytefen.android.R
import com.cytefen.android.repositories.forms.FormDraftData
import kotlinx.coroutines.flow.FlowCollector

class WorkAppFormDraftCollector(
    private val activity: WorkAppActivity
) : FlowCollector<FormDraftData> {
    override suspend fun emit(value: FormDraftData) {
        Snackbar.make(
            activity.binding.root,
            R.string.snackbar_form_saved,
            Snackbar.LENGTH_SHORT
        ).show()
    }
}
