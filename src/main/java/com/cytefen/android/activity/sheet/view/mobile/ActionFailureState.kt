/*
 * State reached after a row action fails, keeping that row's id.
 */
package com.cytefen.android.activity.sheet.view.mobile

interface ActionFailureState : State {
    val rowId: Long
}
