/*
 * Lets callers start a support action mode and dismiss it later.
 */
package com.cytefen.android.activity.sheet

import androidx.appcompat.view.ActionMode

interface ActionModeProvider {
    fun startSupportActionMode(actionModeCallback: ActionMode.Callback): ActionMode?
    fun dismissActionMode()
}
