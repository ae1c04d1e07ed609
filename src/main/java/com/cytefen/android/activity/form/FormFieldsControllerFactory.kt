/*
 * Creates a FormFieldsController from a form definition and its current values. It is given
 * optional confirmation text, an offline-message flag, and the session provider, bitmap cache and
 * collator it uses, and its events go to the given listener.
 */
package com.cytefen.android.activity.form

import com.cytefen.android.forms.definition.FormDefinition
import com.cytefen.android.forms.values.FormValues
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.framework.util.BitmapCache
import java.text.Collator

interface FormFieldsControllerFactory {

    fun create(
        formDefinition: FormDefinition,
        values: FormValues,
        formPublishKey: String,
        confirmationText: String?,
        showOfflineMessage: Boolean,
        sessionIntentProvider: SessionIntentProvider,
        bitmapCache: BitmapCache,
        collator: Collator,
        listener: FormFieldsController.Listener
    ): FormFieldsController
}
