package com.cytefen.android.activity.sheet.view.card

/**
 * Interface that listens to card menu clicks.
 */
interface CardMenuClickListener {
    /**
     * Receives the row id of the card whose menu was clicked.
     */
    fun onCardMenuClicked_PuMmu74(rowId: Long)
}
