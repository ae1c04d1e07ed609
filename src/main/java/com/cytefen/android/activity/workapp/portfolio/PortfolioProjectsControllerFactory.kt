/*
 * Builds a PortfolioProjectsController for an app id and a persona supplier.
 */
package com.cytefen.android.activity.workapp.portfolio

import com.cytefen.android.apiclientprovider.dto.WorkAppData

interface PortfolioProjectsControllerFactory {
    fun create(appId: String, getCurrentPersona: () -> WorkAppData.Persona?) : PortfolioProjectsController
}
