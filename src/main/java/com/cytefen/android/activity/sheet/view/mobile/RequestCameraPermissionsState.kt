package com.cytefen.android.activity.sheet.view.mobile

/**
 * Requesting permission to use camera from the user
 */

interface RequestCameraPermissionsState : State
