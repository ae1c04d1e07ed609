package com.cytefen.android.activity.sheet.view.mobile

/**
 * Requesting permission to use camera from the user
 */

internal interface RequestCameraPermissionsState : State
