/*
 * Marker state for clearing a field; it adds no members to State.
 */
package com.cytefen.android.activity.sheet.view.mobile

interface ClearFieldState : State {
}
