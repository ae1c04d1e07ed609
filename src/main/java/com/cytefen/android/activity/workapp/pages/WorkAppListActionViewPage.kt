package com.cytefen.android.activity.workapp.pages

import com.cytefen.android.activity.workapp.WorkAppViewControllerSwitcher
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.model.SheetGrid
import com.cytefen.android.repositories.listactionview.ListActionViewRepository

import javax.inject.Inject
import javax.inject.Named

/**
 * Implementation of WorkAppPage for list action views.
 */
class WorkAppListActionViewPage : WorkAppGridPage() {

    @Inject @field:Named("listActionView") lateinit var sheet: SheetGrid
    @Inject lateinit var listActionViewRepository: ListActionViewRepository

    override fun show(
        viewControllerSwitcher: WorkAppViewControllerSwitcher,
        viewPresenter: ViewControllerSwitcherBase.ViewPresenter
    ) {
        // Add current page
        session.putGridInWorkAppCache(sheet)

        // Set the first view mode of the page
        addDefaultViewModeToIntent()

        // Set default filter ID to current page's intent
        addDefaultFilterToIntent()

        // Get the PersonaAccessDefinition for the given page and persona
        val accessDefinition = page.accessDefinitionForPersona(persona)

        // Null settings or null viewColumns give null, which overwrites any earlier value. Null
        // entries are dropped, so [3, null, 7] becomes "3,7", and an empty list gives "".
        val columns = accessDefinition.mobileViewSettings
            ?.viewColumns
            ?.filterNotNull()
            ?.joinToString(separator = ",") { it.toString() }
        sheet.lastMobileViewFieldsToDisplay = columns

        // The cache, the intent extras and the sheet's display fields are all set before the
        // controller is built.
        val controller = controllerFactory.create(
            sheet,
            page,
            manifest,
            callback,
            listActionViewRepository,
            isPreview,
            workAppMetricReporter,
            false,
            null
        )

        startTopController(controller, viewControllerSwitcher, viewPresenter)
    }
}
