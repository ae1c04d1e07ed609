/*
 * Builds AddShareController instances from per-share values, leaving the controller's other
 * dependencies to the implementation.
 */
package com.cytefen.android.activity.sharing

import com.cytefen.android.activity.sharing.DisplaySharesActivity.ShareType
import com.cytefen.smsheet.AccessLevel

interface AddShareControllerFactory {
    fun create(objectName: String,
               accessLevel: AccessLevel,
               type: ShareType,
               listener: AddShareController.Listener): AddShareController
}
