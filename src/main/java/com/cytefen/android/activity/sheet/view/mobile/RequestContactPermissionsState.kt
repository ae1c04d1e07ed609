package com.cytefen.android.activity.sheet.view.mobile

/**
 * Requesting permission to read contacts
 */

internal interface RequestContactPermissionsState : State
