/*
 * Builds the dialog's view model from this activity's show flag and a lambda that switches the
 * grid to mobile view mode.
 */
@file:JvmName("TryDialogControllerKt")

package com.cytefen.android.activity.sheet.view.mobile

import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.framework.model.GridViewMode

internal fun GridActivity.createTryDialogViewModel() =
    TryDialogViewModel(TryDialogShowFlag(this), {
        initViewMode(GridViewMode.Mobile, null)
    })
