/*
 * Exposes a top-level entry point, callable from Java through HyperlinkHandlerKt, that builds a
 * launcher for one field and attaches it to a view.
 */
@file:JvmName("HyperlinkHandlerKt")

package com.cytefen.android.activity.sheet.view.mobile.card

import android.view.View

import com.cytefen.android.activity.sheet.view.mobile.BaseMobileViewModel
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.HyperlinkMenuListener
import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.android.model.ViewModelRowIndex

/**
 * The returned handler is the same launcher, already wired to the view's click and hyperlink
 * events.
 */
fun setupHyperlinkHandlingFor(
    view: View,
    listener: HyperlinkMenuListener,
    rowViewModelIndex: ViewModelRowIndex,
    columnViewModelIndex: ViewModelColumnIndex,
    fieldData: BaseMobileViewModel.FieldData
): HyperlinkHandler =
    HyperlinkMenuLauncherImpl(listener, rowViewModelIndex, columnViewModelIndex, fieldData).setupHandlingFor(view, fieldData)
