/*
 * Maps each page content type to the metrics label used to report it; ACTIONVIEW shares UNKNOWN's
 * label, and as an exhaustive when, a new type won't compile until it is mapped.
 */
package com.cytefen.android.activity.workapp

import com.cytefen.android.apiclientprovider.dto.WorkAppData.ContentType
import com.cytefen.android.metrics.Label

/**
 * Convert the ContentType to a representative metrics Label.
 */
fun ContentType.getLabel(): Label = when (this) {
    ContentType.PROJECTREGISTRY -> Label.PROJECT_REGISTRY
    ContentType.DASHBOARD -> Label.DASHBOARD
    ContentType.DYNAMICVIEW -> Label.DYNAMIC_VIEW
    ContentType.WWW -> Label.WWW
    ContentType.FORM -> Label.FORM
    ContentType.REPORT -> Label.REPORT
    ContentType.SHEET -> Label.SHEET
    ContentType.ACTIONVIEW,
    ContentType.UNKNOWN -> Label.UNKNOWN
}
