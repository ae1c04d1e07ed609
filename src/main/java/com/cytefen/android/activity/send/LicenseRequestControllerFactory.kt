/*
 * Creates LicenseRequestController instances from a session, entry label, close callback and
 * toolbar flag.
 */
package com.cytefen.android.activity.send

import com.cytefen.android.metrics.Label
import com.cytefen.android.model.Session

interface LicenseRequestControllerFactory {
    fun create(
        session: Session,
        entryPointLabel: Label,
        closeHandler: () -> Unit,
        showToolbar: Boolean
    ): LicenseRequestController
}
