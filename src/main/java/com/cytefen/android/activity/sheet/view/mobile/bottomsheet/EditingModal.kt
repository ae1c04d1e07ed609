/*
 * Base for bottom-sheet cell editors. A dismissal that is not silent abandons the owner's pending
 * edits, while a silent dismissal leaves them untouched.
 */
package com.cytefen.android.activity.sheet.view.mobile.bottomsheet

import android.content.Context

abstract class EditingModal(
    context: Context,
    val modalOwner: ModalOwner,
    containerLayout: Int
) : MobileViewBottomSheet(context, containerLayout) {

    override fun onDismiss(dismissSilently: Boolean) {
        if (!dismissSilently) {
            modalOwner.abandonEdits()
        }
    }
}
