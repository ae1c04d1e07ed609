/*
 * Dagger provisions for a work app page, each combining the parent's session and manifest with
 * this page's page, persona, saved state or preview flag. Grid providers pair a call factory with
 * an ApiService and a persona-derived AccessLevel; the sheet provider switches between a per-page
 * proxy service and the session's shared one according to IsUnproxiedSheetsApiEnabledUseCase.
 * Sheet and report grids are reused from the session when saved state exists, and the remaining
 * methods parse the page's resourceUrl or build the metric service and reporter.
 */
package com.cytefen.android.activity.workapp.di

import android.net.Uri
import android.os.Bundle
import com.cytefen.android.activity.workapp.WorkAppMetricReporterImpl
import com.cytefen.android.activity.workapp.pages.accessDefinitionForPersona
import com.cytefen.android.apiclientprovider.ApiClientProvider
import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.apiclientprovider.service.ApiService
import com.cytefen.android.apiclientprovider.service.WorkAppMetricService
import com.cytefen.android.domain.workapp.IsUnproxiedSheetsApiEnabledUseCase
import com.cytefen.android.framework.sheetengine.SheetEngineProvider
import com.cytefen.android.metrics.WorkAppMetricReporter
import com.cytefen.android.model.Dashboard
import com.cytefen.android.model.DashboardCallFactory
import com.cytefen.android.model.GridCallFactory
import com.cytefen.android.model.GridConfiguration
import com.cytefen.android.model.ListActionGrid
import com.cytefen.android.model.ListActionViewGridCallFactoryImpl
import com.cytefen.android.model.PortfolioWorkAppsGridCallFactoryImpl
import com.cytefen.android.model.ReportGrid
import com.cytefen.android.model.Session
import com.cytefen.android.model.SheetGrid
import com.cytefen.android.model.WorkAppsDashboardCallFactoryImpl
import com.cytefen.android.model.WorkAppsGridCallFactoryImpl
import com.cytefen.android.repositories.listactionview.ListActionViewRepository
import com.cytefen.android.repositories.listactionview.ListActionViewRepositoryImpl
import com.cytefen.android.repositories.localsettings.LocalSettingsRepository
import com.cytefen.android.ux.celldraw.CellStyleManager
import com.cytefen.smsheet.AccessLevel
import dagger.Module
import dagger.Provides
import javax.inject.Named

@Module
class WorkAppPageModule {

    /**
     * The dashboard's call factory is built per page from the parent's session and manifest plus
     * this page and persona; dashboardObject consumes it.
     */
    @Provides
    fun dashboardCallFactory(
        session: Session,
        manifest: WorkAppData.Manifest,
        page: WorkAppData.Page,
        persona: WorkAppData.Persona
    ): DashboardCallFactory {

        return WorkAppsDashboardCallFactoryImpl(
            session,
            manifest,
            page,
            persona
        )
    }

    /**
     * Unlike sheets and reports, the dashboard is never reused from saved state: each provision
     * builds a new Dashboard with its own CellStyleManager, keyed by the page's maskedApiId.
     */
    @Provides
    fun dashboardObject(
        session: Session,
        localSettingsRepository: LocalSettingsRepository,
        page: WorkAppData.Page,
        callFactory: DashboardCallFactory
    ): Dashboard {

        return Dashboard(
            session,
            localSettingsRepository,
            page.maskedApiId,
            CellStyleManager(),
            true,
            callFactory
        )
    }

    /**
     * One convergence check drives three choices. Off: accessLevel comes from the persona, calls
     * go through PortfolioWorkAppsGridCallFactoryImpl and a proxy service made for this manifest,
     * page and persona. On: accessLevel is null, with WorkAppsGridCallFactoryImpl and the
     * session's shared apiService. A READ_ONLY persona thus gives AccessLevel.Viewer when off and
     * null when on.
     */
    @Provides
    fun sheetObject(
        session: Session,
        localSettingsRepository: LocalSettingsRepository,
        isWorkAppsConvergenceEnabled: IsUnproxiedSheetsApiEnabledUseCase,
        manifest: WorkAppData.Manifest,
        page: WorkAppData.Page,
        persona: WorkAppData.Persona,
        savedState: Bundle?,
        sheetEngineProvider: SheetEngineProvider
    ): SheetGrid {

        val accessDefinition = page.accessDefinitionForPersona(persona)

        val isConvergenceEnabled = isWorkAppsConvergenceEnabled(manifest)

        // The access level is only passed for proxied (non-converged) sheets
        val accessLevel = accessDefinition.personaAccessType.let {
            // The when is the lambda's result, so it must cover every PersonaAccessType; a new
            // enum value will not compile here until it is mapped.
            when (it) {
                WorkAppData.PersonaAccessType.FULL -> AccessLevel.Editor
                WorkAppData.PersonaAccessType.READ_ONLY -> AccessLevel.Viewer
            }
        }.takeIf { !isConvergenceEnabled }

        val callFactory: GridCallFactory = page.maskedApiId.let { maskedApiId ->
            if (!isConvergenceEnabled) {
                PortfolioWorkAppsGridCallFactoryImpl(session, maskedApiId, manifest, page, persona)
            } else {
                WorkAppsGridCallFactoryImpl(session, maskedApiId, manifest, page, persona)
            }
        }
        val service: ApiService = if (!isConvergenceEnabled) {
            session.apiClientProvider.createWorkAppProxyApiService(manifest, page, persona)
        } else {
            session.apiClientProvider.apiService
        }

        // Only a recreated page (non-null savedState) asks the session for a grid under this
        // page's work app locator; the bundle's contents are not read. A found grid is returned as
        // is, dropping the access level, call factory and service computed above; null falls
        // through to a new SheetGrid.
        val cached: SheetGrid? = savedState?.let {
            page.maskedApiId.run {
                session.locate(localSettingsRepository, SheetGrid.getWorkAppLocator(this))
            }
        }

        return cached ?: SheetGrid(
            session,
            page.maskedApiId,
            true,
            accessLevel,
            callFactory,
            service,
            localSettingsRepository,
            GridConfiguration.createWorkApp(manifest.brand),
            sheetEngineProvider,
        )
    }

    @Provides
    @Named("listActionView")
    fun sheetObjectForListActionView(
        session: Session,
        localSettingsRepository: LocalSettingsRepository,
        manifest: WorkAppData.Manifest,
        page: WorkAppData.Page,
        persona: WorkAppData.Persona,
        isPreview: Boolean,
        sheetEngineProvider: SheetEngineProvider
    ): SheetGrid {

        val accessDefinition = page.accessDefinitionForPersona(persona)

        val accessLevel = accessDefinition.personaAccessType.let {
            when (it) {
                WorkAppData.PersonaAccessType.FULL -> AccessLevel.Editor
                WorkAppData.PersonaAccessType.READ_ONLY -> AccessLevel.Viewer
            }
        }

        // isPreview reaches the list-action-view calls only through this factory.
        val callFactory = ListActionViewGridCallFactoryImpl(
            session, page.directId, manifest, page, persona, isPreview
        )
        val service = session.apiClientProvider.createWorkAppProxyApiService(manifest, page, persona)
        return ListActionGrid(
            page.directId,
            session,
            0L,
            true,
            accessLevel,
            callFactory,
            service,
            localSettingsRepository,
            configuration = GridConfiguration.createWorkApp(manifest.brand),
            sheetEngineProvider,
        )
    }

    /**
     * The configuration repository talks to the session's workAppApiService, not to the per-page
     * proxy service used by the grid.
     */
    @Provides
    fun listActionViewConfigRepository(
        session: Session,
        manifest: WorkAppData.Manifest,
        page: WorkAppData.Page,
        persona: WorkAppData.Persona
    ): ListActionViewRepository {
        val service = session.apiClientProvider.workAppApiService
        return ListActionViewRepositoryImpl(service, page, manifest, persona)
    }

    /**
     * Reports always take the proxied path with no convergence check. ReportGrid takes the service
     * before the call factory, the reverse of SheetGrid's constructor.
     */
    @Provides
    fun reportObject(
        session: Session,
        localSettingsRepository: LocalSettingsRepository,
        manifest: WorkAppData.Manifest,
        page: WorkAppData.Page,
        persona: WorkAppData.Persona,
        savedState: Bundle?,
        sheetEngineProvider: SheetEngineProvider
    ): ReportGrid {

        val maskedApiId = page.maskedApiId
        val accessDefinition = page.accessDefinitionForPersona(persona)

        val accessLevel = accessDefinition.personaAccessType.let {
            when (it) {
                WorkAppData.PersonaAccessType.FULL -> AccessLevel.Editor
                WorkAppData.PersonaAccessType.READ_ONLY -> AccessLevel.Viewer
            }
        }

        val callFactory = PortfolioWorkAppsGridCallFactoryImpl(session, maskedApiId, manifest, page, persona)
        val service = session.apiClientProvider.createWorkAppProxyApiService(manifest, page, persona)
        // Same saved-state reuse as the sheet, keyed by ReportGrid's locator for maskedApiId; a
        // miss builds a new ReportGrid.
        val cached: ReportGrid? = savedState?.let {
            session.locate(
                localSettingsRepository, ReportGrid.getWorkAppLocator(maskedApiId)
            )
        }
        return cached ?: ReportGrid(
            session,
            maskedApiId,
            true,
            accessLevel,
            service,
            callFactory,
            localSettingsRepository,
            GridConfiguration.createWorkApp(manifest.brand),
            sheetEngineProvider,
        )
    }

    /**
     * The publish key is the final path segment of resourceUrl, so a path ending /forms/abc123?v=1
     * gives abc123; the !! throws NullPointerException when there is no path segment.
     */
    @Provides
    fun formPublishKey(page: WorkAppData.Page): String {
        return Uri.parse(page.resourceUrl)
            .lastPathSegment!!
    }

    /**
     * Returns the still percent-encoded query, such as x=1&y=a%20b, or null when resourceUrl has
     * none.
     */
    @Provides
    fun formQueryString(page: WorkAppData.Page): String? {
        return Uri.parse(page.resourceUrl)
            .encodedQuery
    }

    /**
     * Uses the injected ApiClientProvider directly, not session.apiClientProvider, to create a
     * metric service bound to this manifest, page and persona.
     */
    @Provides
    fun metricService(
        manifest: WorkAppData.Manifest,
        page: WorkAppData.Page,
        persona: WorkAppData.Persona,
        apiClientProvider: ApiClientProvider
    ): WorkAppMetricService {
        return apiClientProvider
            .createWorkAppMetricService(manifest, page, persona)
    }

    /**
     * Unscoped, so each request builds a new metric service and a new WorkAppMetricReporterImpl
     * around it.
     */
    @Provides
    fun metricReporter(
        metricService: WorkAppMetricService
    ): WorkAppMetricReporter {
        return WorkAppMetricReporterImpl(metricService)
    }
}
