package com.cytefen.android.activity.sheet.view.mobile

/**
 * Requesting permission to read contacts
 */

interface RequestContactPermissionsState : State
