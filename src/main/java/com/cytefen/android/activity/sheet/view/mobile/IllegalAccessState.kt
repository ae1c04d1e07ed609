/*
 * Marker interface for a sheet that can't be accessed; it adds nothing to State.
 */
package com.cytefen.android.activity.sheet.view.mobile

interface IllegalAccessState : State
