/*
 * Marks the camera-capture state as one that can be saved and restored.
 */
package com.cytefen.android.activity.sheet.view.mobile

interface TakingImageFromCameraState : State, RestorableState
