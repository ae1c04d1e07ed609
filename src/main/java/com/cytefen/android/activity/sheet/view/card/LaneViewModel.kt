package com.cytefen.android.activity.sheet.view.card

import android.content.res.Resources
import android.graphics.Bitmap
import android.text.TextUtils
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel
import com.cytefen.android.cellview.DisplayData
import com.cytefen.android.framework.sheetengine.engine.CardViewLane
import com.cytefen.android.model.NO_ROW_ID
import com.cytefen.android.ux.celldraw.CellDrawUtil
import com.cytefen.smsheet.ColumnType

/**
 * Lane viewmodel transforms sheet model into model that is easier to read for the lane views.
 */
class LaneViewModel(
    val col: ColumnViewModel,
    private val _cardLane: CardViewLane,
    private val _name: String,
    val canonicalName: String,
    cards: Collection<CardViewModel>
) : ArrayList<CardAdapterItem>() {

    init {
        addAll(cards)
        // The add-card item is always last, and one instance is shared by every lane.
        add(addCardItem)
    }

    val valueIndex: Int
        get() = _cardLane.optionIndex

    fun getSymbol(displayData: DisplayData): Bitmap? {
        // An optionIndex of -1 means the lane has no option value, so it gets no symbol.
        if (_cardLane.optionIndex == -1)
            return null

        if (col.getCellType() != ColumnType.CellType.SYMBOL)
            return null

        val messages = col.getMessages()
        // optionIndex indexes the column messages; a symbol column must have them.
        return displayData.getMessageBitmap(CellDrawUtil.getEffectiveMessage(messages!![_cardLane.optionIndex], false))
    }

    fun getDisplayName(resources: Resources): String {
        // A lane with an empty name shows the "uncategorized" string.
        return _name.ifEmpty {
            resources.getString(R.string.uncategorized)
        }
    }

    /**
     * The value to calculate for this lane; "0" when the lane has no value.
     *
     * @return the value to be used for calculations for a particular lane
     */
    val calculatedValue: String
        get() {
            val calculatedValue = _cardLane.calculatedValue
            // Both null and empty give "0".
            val formattedValue = if (calculatedValue == null) null else if (TextUtils.isEmpty(calculatedValue)) null else calculatedValue
            return if (formattedValue == null) "0" else formattedValue
        }

    companion object {
        private val addCardItem: CardAdapterItem =
            object : CardAdapterItem {
                override val id = NO_ROW_ID

                override fun isCard(): Boolean {
                    return false
                }
            }
    }
}
