/*
 * Fills in the base controller's hooks with the mobile view's fixed choices: cells are clickable,
 * the sheet can be updated, a create-row button is shown and no options menu is added. Taps on
 * attachments, conversations and proofs, and the compact and collapse toggles, are each reported
 * as a metrics UI action. When grid data changes, the base handling runs first. The mobile view
 * model is then rebuilt from the sheet changes and the expandable toolbar's items are refreshed.
 * After a full rebuild the card adapter is also reset.
 */
package com.cytefen.android.activity.sheet.view.mobile

import android.content.Context
import android.view.Menu
import com.cytefen.android.activity.sheet.CommonUiController
import com.cytefen.android.activity.sheet.ToolbarAdapter
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel
import com.cytefen.android.activity.sheet.viewmodel.SheetViewModel
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell
import com.cytefen.android.framework.providers.UserSettingsProvider
import com.cytefen.android.framework.sheetengine.events.GridEventSheetChanges
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.model.Grid
import com.cytefen.android.model.Session
import com.cytefen.android.repositories.contacts.ContactsRepository
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository
import com.cytefen.android.util.PersistentFlagBase

class MobileViewController constructor(
    context: Context,
    _grid: Grid,
    _gridViewModel: GridViewModel,
    _hostCallback: BaseMobileViewController.HostCallback,
    _session: Session,
    _bitmapCache: BitmapCache,
    _commonUiController: CommonUiController,
    _addCardDialogOpener: BaseMobileViewController.AddCardDialogOpener,
    _initialSelectedCardId: Long?,
    _expandedToolbarAdapter: ToolbarAdapter,
    _configuration: BaseMobileViewController.MobileViewConfiguration,
    userSettingsProvider: UserSettingsProvider,
    contactsRepository: ContactsRepository,
    contactsSearchRepository: ContactsSearchRepository
) : BaseMobileViewController(
    context,
    _grid,
    _gridViewModel,
    _hostCallback,
    _session,
    _bitmapCache,
    _commonUiController,
    _addCardDialogOpener,
    _initialSelectedCardId,
    _expandedToolbarAdapter,
    _configuration,
    userSettingsProvider,
    contactsRepository,
    contactsSearchRepository
) {
    /**
     * Starts in the normal layout until a caller sets it.
     */
    override var narrowVerticalMode: Boolean = false

    /**
     * True whenever an expanded toolbar adapter was given; the check looks at nothing else.
     */
    override fun isMenuDisplayed(): Boolean {
        return _expandedToolbarAdapter != null
    }

    /**
     * Editability comes from the cell alone, with no extra check by this controller.
     */
    override fun isCellEditable(cell: MainGridCell): Boolean {
        return cell.isEditable
    }

    /**
     * A getter, so each read creates a fresh flag object for the owner.
     */
    override val firstTimeToolTipFlag: PersistentFlagBase get() {
        return MobileViewFirstTimeUseTooltipFlag(owner)
    }

    // No-op.
    override fun updateTooltipDimensions() {}

    /**
     * Built anew on each read, and it requires the grid view model to be a SheetViewModel, as the
     * cast demands.
     */
    override val rowOperationCallbackImpl: RowOperationCallbackImpl get() {
        return RowOperationCallbackImpl(owner, _gridViewModel as SheetViewModel, binding.floatingMessage)
    }

    override fun createMobileViewModel(): MobileViewModel {
        return MobileViewModel(_gridViewModel)
    }

    /**
     * Tapping a card only closes the card toolbar; the row id is not consulted.
     */
    override fun onCardClick(rowId: Long) {
        closeCardToolbar()
    }

    /**
     * Passes the one flag as all three visibility arguments of the overload.
     */
    override fun setTooltipContent(visible: Boolean) {
        setTooltipContent(visible, visible, visible)
    }

    override fun areCellsClickable(): Boolean {
        return true
    }

    override fun logAttachmentsClick() {
        MetricsEvents.makeUIAction(Action.MOBILE_TAP_ATTACHMENTS).report()
    }

    override val showCreateRowFab: Boolean get() {
        return true
    }

    override fun onDataChanged(
        fullyRebuilt: Boolean,
        buildTimeMillis: Long,
        gridEventSheetChanges: GridEventSheetChanges?
    ) {
        // The base handling runs first, and only then are the view model rebuilt and the toolbar
        // refreshed; a null change set is passed through as is.
        super.onDataChanged(fullyRebuilt, buildTimeMillis, gridEventSheetChanges)
        baseMobileViewModel.rebuildData(gridEventSheetChanges)
        binding.expandableToolbar.notifyItemsChanged()

        // Reset the card adapter if the data was completely rebuilt.
        if (fullyRebuilt) {
            resetRowCardAdapter()
        }
    }

    override fun onRowsChanged() {
        // Any row change re-expands the app bar so that it is fully shown.
        binding.appBar.setExpanded(true)
    }

    /**
     * Reports toggle_on or toggle_off as the extra value; for example, checked gives toggle_on.
     */
    override fun logCompactExpandButtonToggle(isChecked: Boolean) {
        MetricsEvents.makeUIAction(Action.MOBILE_COMPACT_VIEW, if (isChecked) "toggle_on" else "toggle_off")
            .report()
    }

    /**
     * Checked reports collapse, unchecked reports expand.
     */
    override fun logCardCompactOrExpandToggle(isChecked: Boolean) {
        MetricsEvents.makeUIAction(Action.MOBILE_COLLAPSE_CARD, if (isChecked) "collapse" else "expand").report()
    }

    /**
     * Always false: this controller contributes no options menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }

    override fun canUpdateSheet(): Boolean {
        return true
    }

    override fun logConversationsClick() {
        MetricsEvents.makeUIAction(Action.MOBILE_TAP_CONVERSATIONS).report()
    }

    override fun logProofsClick() {
        MetricsEvents.makeUIAction(Action.MOBILE_TAP_PROOFS).report()
    }
}
