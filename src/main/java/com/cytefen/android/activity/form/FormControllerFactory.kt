/*
 * Creates a FormController from a publish key, an optional query string and saved state, reporting
 * to the listener.
 */
package com.cytefen.android.activity.form

import android.os.Bundle

interface FormControllerFactory {

    fun create(publishKey: String, queryString: String?, externalOrigin: Boolean, savedState: Bundle?, isInsideOfWorkApp: Boolean, listener: FormController.Listener): FormController
}
