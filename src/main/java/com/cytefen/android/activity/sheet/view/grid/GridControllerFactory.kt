package com.cytefen.android.activity.sheet.view.grid

import android.content.Context
import android.os.Handler
import androidx.lifecycle.LifecycleRegistry
import com.cytefen.android.activity.sheet.ActionModeProvider
import com.cytefen.android.activity.sheet.CellHyperlinkVisitor
import com.cytefen.android.activity.sheet.CommonUiController
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine
import com.cytefen.android.activity.sheet.viewmodel.GridRow
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.model.Grid
import com.cytefen.android.model.Session

/**
 * The caller passes every dependency, including selectRowIndex, which is a GridRow and not a
 * numeric index.
 */
interface GridControllerFactory {

    /**
     * Creates a GridController.
     *
     * @param grid the grid model data.
     * @param gridViewModel the grid view data.
     * @param actionModeProvider the action mode provider.
     * @param context the context.
     * @param session the session.
     * @param lifecycleRegistry the lifecycle registry.
     * @param commonUiController separating the common logic so that it is shared across all different GridController implementation.
     * @param bitmapCache the bitmap cache.
     * @param gridProvider to get grid states and info.
     * @return the grid view controller.
     */
    fun create(
        grid: Grid,
        gridViewModel: GridViewModel,
        actionModeProvider: ActionModeProvider,
        context: Context,
        session: Session,
        lifecycleRegistry: LifecycleRegistry,
        commonUiController: CommonUiController,
        bitmapCache: BitmapCache,
        gridProvider: GridStateMachine.GridProvider,
        cellHyperlinkVisitor: CellHyperlinkVisitor,
        selectRowIndex: GridRow,
        handler: Handler,
        gridBehaviorFactory: GridActivity.BehaviorFactory
    ): GridController
}
