/*
 * Undoable editor step that applies a new cards configuration to the grid and puts the earlier one
 * back on undo.
 */
package com.cytefen.mobileshared.sheetengine.editor

import com.cytefen.mobileshared.sheetengine.data.Sheet
import com.cytefen.mobileshared.sheetengine.data.cards.Cards

class CardsConfigStep(
    private val oldConfig: Cards.Config,
    private val newConfig: Cards.Config
) : SheetEditor.Step {

    override fun undo(sheet: Sheet) {
        sheet.gridData.setCardsConfig(oldConfig)
    }

    /**
     * Adds no entry, so a cards change stays out of the change list.
     */
    override fun collect(changeList: ChangeList) {
    }

    companion object {
        fun perform(sheet: Sheet, config: Cards.Config) = CardsConfigStep(sheet.gridData.setCardsConfig(config), config)
    }
}
