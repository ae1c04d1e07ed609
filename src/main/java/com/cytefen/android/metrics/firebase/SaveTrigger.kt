/*
 * Names the edit action that started a save, reported under the Trigger label.
 */
package com.cytefen.android.metrics.firebase

// Trigger
enum class SaveTrigger(override val value: String) : Attribute {
    CELL_EDIT("Cell Edit"),
    CARD_EDIT("Card Edit"),
    EDIT_ROW("Edit Row"),
    ADD_ROW("Add Row"),
    ADD_BLANK_ROW("Add Blank Row");

    override val label: String
        get() = "Trigger"
}
