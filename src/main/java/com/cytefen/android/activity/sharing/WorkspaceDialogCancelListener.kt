/*
 * Dialog button listener that cancels its dialog, whichever button was pressed.
 */
package com.cytefen.android.activity.sharing

import android.content.DialogInterface

internal object WorkspaceDialogCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
