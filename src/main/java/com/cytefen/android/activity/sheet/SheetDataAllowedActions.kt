/*
 * Derives the permitted row actions from the read-only state, commentability and a bit-flag
 * integer. canComment and dataIsAttachmentsEnabled are the only properties here that do not come
 * from rowFlags.
 */
package com.cytefen.android.activity.sheet

data class SheetDataAllowedActions(
    private val dataIsReadOnly: Boolean,
    val dataIsAttachmentsEnabled: Boolean,
    private val selectedItemIsCommentable: Boolean,
    private val selectedItemHasProofs: Boolean,
    private val rowFlags: Int) {

    val canComment = !dataIsReadOnly && selectedItemIsCommentable

    // Permissions encoded as bits of rowFlags
    val canEditItem = (rowFlags and 1) != 0
    /**
     * Example: rowFlags 5 (binary 101) makes canEditItem and canRequestUpdate true and every other
     * flag false.
     */
    val canRequestUpdate = (rowFlags and 4) != 0
    val canSendItem = (rowFlags and 2) != 0
    val canDeleteItem = (rowFlags and 0x10) != 0
    val canInsertItem = (rowFlags and 8) != 0

}
