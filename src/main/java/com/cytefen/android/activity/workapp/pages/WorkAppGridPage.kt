package com.cytefen.android.activity.workapp.pages

import android.content.Intent

import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.framework.model.GridViewMode
import com.cytefen.android.framework.sheetengine.SheetEngineProvider
import com.cytefen.android.model.Session

import javax.inject.Inject

/**
 * Base shared class for Grid Workapps
 */
abstract class WorkAppGridPage : WorkAppPage() {
    @Inject lateinit var controllerFactory: WorkAppGridController.WorkAppGridControllerFactory
    @JvmField @Inject var sheetEngineProvider: SheetEngineProvider? = null
    @Inject lateinit var intent: Intent
    @Inject lateinit var session: Session
    @Inject lateinit var manifest: WorkAppData.Manifest
    @JvmField @Inject var isPreview: Boolean = false
    @Inject lateinit var persona: WorkAppData.Persona

    var callback: WorkAppGridController.Callback? = null

    // Adds default view mode to this page's intent
    fun addDefaultViewModeToIntent() {
        // Throws NoSuchElementException if the persona has no access definition for this page,
        // even for ACTIONVIEW pages that never use it.
        val accessDefinition = page.accessDefinitionForPersona(persona)
        // ACTIONVIEW pages always get ListActionView and ignore the persona's default. For other
        // types, MOBILE and CARD map directly and any other value falls back to Grid.
        val viewMode = when (page.contentType) {
            WorkAppData.ContentType.ACTIONVIEW -> {
                GridViewMode.ListActionView
            }
            else -> {
                when (accessDefinition.defaultMobileViewMode) {
                    WorkAppData.ViewMode.MOBILE -> GridViewMode.Mobile
                    WorkAppData.ViewMode.CARD -> GridViewMode.Card
                    else -> GridViewMode.Grid
                }
            }
        }
        // Readers of this page's intent must use the same "view_mode" key.
        intent.putExtra("view_mode", viewMode)
    }

    /**
     * Adds a default filter to this page's intent if the access definition contains a default filter.
     * Otherwise, puts a 0L as the default filter id.
     */
    fun addDefaultFilterToIntent() {
        val accessDefinition = page.accessDefinitionForPersona(persona)
        // A missing default filter is stored as 0L, so the "filter_id" extra is always present as
        // a Long.
        intent.putExtra("filter_id", accessDefinition.defaultFilterId ?: 0L)
    }
}
