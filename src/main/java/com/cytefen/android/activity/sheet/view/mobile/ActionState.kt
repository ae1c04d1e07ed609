/*
 * State while a row action runs, holding its row, action and position.
 */
package com.cytefen.android.activity.sheet.view.mobile

interface ActionState : State {
    val actionId: String
    val rowId: Long
    val position: Int
}
