/*
 * Shows a sheet grid page. show caches the sheet in the session and applies the inherited default
 * view mode and filter. It then records on the sheet which columns the current persona's mobile
 * view lists, builds a grid controller and makes it the top controller.
 */
package com.cytefen.android.activity.workapp.pages

import com.cytefen.android.activity.workapp.WorkAppViewControllerSwitcher
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.model.SheetGrid

class WorkAppSheetPage : WorkAppGridPage() {

    lateinit var sheet: SheetGrid

    //sso mfa state passed to the grid controller
    var authTypeSsoMfa : String? = null
    var isFromSsoMfa : Boolean = false

    public override fun show(viewControllerSwitcher: WorkAppViewControllerSwitcher, viewPresenter: ViewControllerSwitcherBase.ViewPresenter) {
        val session = session

        session!!.putGridInWorkAppCache(sheet)
        addDefaultViewModeToIntent()
        addDefaultFilterToIntent()

        // save grid view fields for this sheet.
        val sheetSettings = page.accessDefinitionForPersona(persona)
        val moblileSettingsViewModeFields = sheetSettings!!.mobileViewSettings?.viewColumns
        // Null column ids are dropped and the rest are joined with commas, so [12, null, 7] gives
        // "12,7"; with no view columns, fields stays null.
        val fields = moblileSettingsViewModeFields?.filterNotNull()?.joinToString(separator = ",") { id -> "$id" }
        sheet.setLastMobileViewFieldsToDisplay(fields)

        val sheetViewController =
            controllerFactory.create(sheet, page, manifest, callback, null, isPreview, workAppMetricReporter, isFromSsoMfa, authTypeSsoMfa)

        startTopController(sheetViewController, viewControllerSwitcher, viewPresenter)
    }

}
