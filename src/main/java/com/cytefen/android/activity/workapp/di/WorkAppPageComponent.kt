/*
 * Dagger child of WorkAppComponent, reached through its pageComponent() factory, that builds page
 * objects for one work app page. Each create call adds a page, persona, optional saved state and
 * preview flag to the parent's bindings. WorkAppPageModule turns these into grids, dashboards,
 * repositories and metric helpers, and each new* method asks Dagger for one page type built from
 * that graph.
 */
package com.cytefen.android.activity.workapp.di

import android.os.Bundle
import com.cytefen.android.activity.workapp.pages.WorkAppDashboardPage
import com.cytefen.android.activity.workapp.pages.WorkAppEmptyPage
import com.cytefen.android.activity.workapp.pages.WorkAppListActionViewPage
import com.cytefen.android.activity.workapp.pages.WorkAppNativeFormPage
import com.cytefen.android.activity.workapp.pages.WorkAppPortfolioProjectsPage
import com.cytefen.android.activity.workapp.pages.WorkAppReportPage
import com.cytefen.android.activity.workapp.pages.WorkAppSheetPage
import com.cytefen.android.activity.workapp.pages.WorkAppUnsupportedPage
import com.cytefen.android.activity.workapp.pages.WorkAppWebContentPage
import com.cytefen.android.activity.workapp.pages.WorkAppWebFormPage
import com.cytefen.android.apiclientprovider.dto.WorkAppData
import dagger.BindsInstance
import dagger.Subcomponent

@Subcomponent(
    modules = [
        WorkAppPageModule::class
    ]
)
interface WorkAppPageComponent {

    fun newEmptyPage(): WorkAppEmptyPage
    fun newDashboardPage(): WorkAppDashboardPage
    fun newSheetPage(): WorkAppSheetPage
    fun newReportPage(): WorkAppReportPage
    fun newWorkAppNativeFormPage(): WorkAppNativeFormPage
    fun newWorkAppWebFormPage(): WorkAppWebFormPage
    fun newWorkAppWebContentPage(): WorkAppWebContentPage
    fun newWorkAppPortfolioProjectsPage(): WorkAppPortfolioProjectsPage
    fun newListActionViewPage(): WorkAppListActionViewPage
    fun newUnsupportedPage(): WorkAppUnsupportedPage

    @Subcomponent.Factory
    interface Factory {

        /**
         * A null savedState means a fresh start; a non-null one makes the sheet and report
         * providers look up an existing grid first. Within WorkAppPageModule, isPreview is read
         * only by the list-action-view call factory.
         */
        fun create(
            @BindsInstance page: WorkAppData.Page,
            @BindsInstance persona: WorkAppData.Persona,
            @BindsInstance savedState: Bundle?,
            @BindsInstance isPreview: Boolean
        ): WorkAppPageComponent
    }
}
