/*
 * Declares how a native form is built from a form definition inside a parent view. It takes
 * optional confirmation text, bitmap cache, collator and listener, an offline-message flag, and
 * callbacks through which the form asks its host to show or dismiss dialogs.
 */
package com.cytefen.android.forms

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import com.cytefen.android.forms.definition.FormDefinition
import com.cytefen.android.framework.util.BitmapCache
import java.text.Collator

interface NativeFormFactory {
    fun create(
        context: Context,
        parentView: ViewGroup,
        formDefinition: FormDefinition,
        confirmationText: String?,
        showOfflineMessage: Boolean,
        bitmapCache: BitmapCache?,
        collator: Collator?,
        showDialog: (dialog: Dialog) -> Unit,
        dismissDialog: (dialog: Dialog) -> Unit,
        listener: NativeForm.Listener?
    ): NativeForm

}
