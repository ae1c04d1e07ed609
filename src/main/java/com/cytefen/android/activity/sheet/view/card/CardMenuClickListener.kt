package com.cytefen.android.activity.sheet.view.card

import com.cytefen.android.model.RowId

/**
 * Interface that listens to card menu clicks.
 */
interface CardMenuClickListener {
    /**
     * Receives the row id of the card whose menu was clicked.
     */
    fun onCardMenuClicked(rowId: RowId)
}
