package com.cytefen.android.activity.workapp

/**
 * Marker interface for the WorkApps top-level controllers.
 */
interface WorkAppsTopLevelController {}
