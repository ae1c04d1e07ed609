/*
 * Starts the photo editor on a local file and shows a rename dialog, using the injected dialog
 * factory when one is given and otherwise building a FileRenameDialog from the activity.
 */
package com.cytefen.android.attachment

import android.app.Activity
import android.net.Uri
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.providers.SessionIntentProvider
import java.io.File

class AttachmentEditor(
    private val _activity: Activity,
    private val _host: ViewControllerHost,
    private val _sessionIntentProvider: SessionIntentProvider,
    private val _renameDialogFactory: ((String, FileRenameDialog.Listener) -> FileRenameDialog)? = null
) {

    fun edit(filePath: String, requestCode: Int) {
        // The path becomes a file URI, and the editor's result returns to this activity's
        // onActivityResult under requestCode.
        val uri = Uri.fromFile(File(filePath))
        _activity.startActivityForResult(_sessionIntentProvider.getStartIntentForPhotoEditor(_activity, uri), requestCode)
    }

    /**
     * Whichever dialog is built is shown through the host.
     */
    fun rename(title: String, fileRenameDialogListener: FileRenameDialog.Listener) {
        (_renameDialogFactory?.invoke(title, fileRenameDialogListener)
            ?: FileRenameDialog(_activity, title, fileRenameDialogListener)).show(_host)
    }
}
