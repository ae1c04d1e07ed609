/*
 * Passes the activity, license request provider and suspend not-found callback straight to
 * SheetCreationErrorHandler, adding no behavior, and stays open for subclassing.
 */
package com.cytefen.android.home.common

import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.providers.LicenseRequestProvider
import com.cytefen.android.framework.util.SheetCreationErrorHandler

open class HomeErrorHandler(
    cytefenActivity: CytefenActivity,
    licenseRequestProvider: LicenseRequestProvider,
    onObjectNotFoundHandler: suspend () -> Unit
) : SheetCreationErrorHandler(cytefenActivity, licenseRequestProvider, onObjectNotFoundHandler)
