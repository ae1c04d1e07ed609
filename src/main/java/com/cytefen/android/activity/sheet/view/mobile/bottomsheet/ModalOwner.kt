/*
 * Receives an editing modal's decision to commit or abandon pending edits.
 */
package com.cytefen.android.activity.sheet.view.mobile.bottomsheet

interface ModalOwner {

    fun commitEdits()

    fun abandonEdits()

}
