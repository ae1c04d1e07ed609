package com.cytefen.android.activity.sheet.view.card

import com.cytefen.android.model.NO_VIEWMODEL_ROW_INDEX
import com.cytefen.android.model.RowId
import com.cytefen.android.model.ViewModelRowIndex

interface CardAdapterItem {

    val id: RowId

    /**
     * The card's row in the view model; the add-card item has none.
     */
    val viewModelIndex: ViewModelRowIndex
        get() = NO_VIEWMODEL_ROW_INDEX

    /**
     * Items count as cards unless an implementation overrides this.
     */
    fun isCard() = true
}
