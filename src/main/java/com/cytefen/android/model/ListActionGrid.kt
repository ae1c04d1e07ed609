/*
 * A snippet-type sheet grid whose location is a fixed two-step path built from its string id
 * rather than from its sheet id. Both getPath and getLocator derive from that id, and attachment
 * options and displayed fields are reported as absent.
 */
package com.cytefen.android.model

import com.cytefen.android.apiclientprovider.service.ApiService
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.sheetengine.SheetEngineProvider
import com.cytefen.android.repositories.localsettings.LocalSettingsRepository
import com.cytefen.smsheet.AccessLevel
import com.cytefen.smsheet.Sheet

class ListActionGrid(val id: String,
                     session: Session,
                     sheetId: Long,
                     isWorkApp: Boolean,
                     accessLevel: AccessLevel?,
                     callFactory: GridCallFactory,
                     apiService: ApiService,
                     localSettingsRepository: LocalSettingsRepository,
                     configuration: GridConfiguration,
                     sheetEngineProvider: SheetEngineProvider)
    : SheetGrid(session, sheetId, isWorkApp, accessLevel, Sheet.Type.Snippet, callFactory, apiService, localSettingsRepository, configuration, sheetEngineProvider) {

    /**
     * The locator wraps the path from getPath(), so it resolves by the string id and targets the
     * SheetGrid class.
     */
    override fun getLocator(): Locator<SheetGrid> {
        return Locator<SheetGrid>(path, SheetGrid::class.java)
    }

    /**
     * Uses the constructor's id property, not sheetId.
     */
    override fun getPath(): List<CytefenItemId> {
        return getPath(id)
    }

    fun getPath(id: String): List<CytefenItemId> {
        // Example: for id "a1", the path is CONTENT followed by CytefenItemId("a1",
        // "workapp_list_action_object").
        val path = ArrayList<CytefenItemId>()
        path.add(CytefenItemId.CONTENT)
        path.add(CytefenItemId(id, "workapp_list_action_object"))
        return path
    }

    /**
     * Null here and in getFieldsToDisplay gives no list at all, rather than an empty one.
     */
    override fun getAttachmentOptions(): ArrayList<String>? {
        return null
    }

    override fun getFieldsToDisplay(): ArrayList<Long>? {
        return null
    }
}
