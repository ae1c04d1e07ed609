/*
 * Fetches a sheet row's data and a grid's row structure through the API service for the sheet
 * engine, returning the untyped response maps.
 */
package com.cytefen.android.providers

import com.cytefen.android.apiclientprovider.service.ApiService
import com.cytefen.android.framework.network.HttpRetryCountExceeded
import com.cytefen.android.framework.network.rawApiCall
import com.cytefen.mobileshared.sheetengine.events.SheetDataRetriever

internal class SheetDataRetrieverImpl(
    private val apiService: ApiService
) : SheetDataRetriever {

    override suspend fun getRowData(sheetId: Long, rowId: Long): Map<*, *> {
        // A null result from rawApiCall becomes HttpRetryCountExceeded, so callers get either a
        // map or an exception, never null.
        return rawApiCall { apiService.getRow(sheetId, rowId) } ?: throw HttpRetryCountExceeded()
    }

    override suspend fun getRowStructure(gridId: Long): Map<*, *> {
        return rawApiCall { apiService.getRowStructure(gridId) } ?: throw HttpRetryCountExceeded()
    }
}
