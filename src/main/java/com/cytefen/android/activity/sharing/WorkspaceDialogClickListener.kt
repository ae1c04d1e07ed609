/*
 * Dialog button listener that reads whether the object-only radio button is checked, dismisses the
 * dialog, then passes that choice to the callback.
 */
package com.cytefen.android.activity.sharing

import android.content.DialogInterface
import android.widget.RadioButton

internal class WorkspaceDialogClickListener(
    private val shareObjectOnlyBtn: RadioButton,
    private val callback: (Boolean) -> Unit
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val objectOnly = shareObjectOnlyBtn.isChecked
        dialog.dismiss()
        callback(objectOnly)
    }
}
