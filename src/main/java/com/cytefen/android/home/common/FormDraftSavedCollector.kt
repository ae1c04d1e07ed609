/*
 * Listens to a flow of saved form drafts and shows a short snackbar confirming the save for each
 * emission; the draft's contents are not read.
 */
package com.cytefen.android.home.common

import com.google.android.material.snackbar.Snackbar
import com.cytefen.android.home.R
import com.cytefen.android.repositories.forms.FormDraftData
import kotlinx.coroutines.flow.FlowCollector

internal class FormDraftSavedCollector(
    private val base: HomeFragmentBase
) : FlowCollector<@JvmSuppressWildcards FormDraftData> {

    override suspend fun emit(value: FormDraftData) {
        base.displaySnackbar(base.getString(R.string.snackbar_form_saved), Snackbar.LENGTH_SHORT)
    }
}
