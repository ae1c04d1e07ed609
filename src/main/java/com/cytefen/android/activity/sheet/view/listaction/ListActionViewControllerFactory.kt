/*
 * Contract for building a ListActionViewController. Its single create method takes everything the
 * controller needs up front: the grid with its view model and session, the bitmap cache, host and
 * common UI callbacks, an add-card dialog opener, an optional card to select first, the mobile
 * view configuration, a metrics reporter, the work app manifest and a preview flag.
 */
package com.cytefen.android.activity.sheet.view.listaction

import android.content.Context
import com.cytefen.android.activity.sheet.CommonUiController
import com.cytefen.android.activity.sheet.view.mobile.BaseMobileViewController
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel
import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.metrics.WorkAppMetricReporter
import com.cytefen.android.model.Grid
import com.cytefen.android.model.Session

interface ListActionViewControllerFactory {

    fun create(
        context: Context,
        grid: Grid,
        gridViewModel: GridViewModel,
        session: Session,
        bitmapCache: BitmapCache,
        hostCallback: BaseMobileViewController.HostCallback,
        commonUiController: CommonUiController,
        addCardDialogOpener: BaseMobileViewController.AddCardDialogOpener,
        initialSelectedCardId: Long?,
        configuration: BaseMobileViewController.MobileViewConfiguration,
        workAppMetricReporter: WorkAppMetricReporter,
        manifest: WorkAppData.Manifest,
        isPreview: Boolean
    ): ListActionViewController
}
