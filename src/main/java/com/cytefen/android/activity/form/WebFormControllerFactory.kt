/*
 * Builds WebFormController instances from a publish key, optional query and close callback.
 */
package com.cytefen.android.activity.form

interface WebFormControllerFactory {
    fun create(publishKey: String, queryString: String?, callback: WebFormController.Callback): WebFormController
}
