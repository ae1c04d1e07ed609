/*
 * Marker for the parsing save error state; it adds no members to State.
 */
package com.cytefen.android.activity.sheet.view.mobile

interface ParsingSaveErrorState : State
