/*
 * Builds a MobileViewController from the host's pieces. The settings provider and both contacts
 * repositories are not parameters here, so the implementation must supply them.
 */
package com.cytefen.android.activity.sheet.view.mobile

import android.content.Context
import com.cytefen.android.activity.sheet.CommonUiController
import com.cytefen.android.activity.sheet.ToolbarAdapter
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.model.Grid
import com.cytefen.android.model.Session

interface MobileViewControllerFactory {

    /**
     * The grid, view model, callbacks, UI controller, toolbar adapter and configuration may be
     * null here, yet the controller's constructor takes them as non-null, so an implementation
     * must provide values.
     */
    fun create(
        context: Context,
        grid: Grid?,
        gridViewModel: GridViewModel?,
        hostCallback: BaseMobileViewController.HostCallback?,
        session: Session,
        bitmapCache: BitmapCache,
        commonUiController: CommonUiController?,
        addCardDialogOpener: BaseMobileViewController.AddCardDialogOpener?,
        initialSelectedCardId: Long?,
        expandedToolbarAdapter: ToolbarAdapter?,
        configuration: BaseMobileViewController.MobileViewConfiguration?
    ): MobileViewController
}
