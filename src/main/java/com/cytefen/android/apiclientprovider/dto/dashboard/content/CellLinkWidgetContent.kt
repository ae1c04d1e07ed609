/*
 * Holds a dashboard widget's content, which combines a sheet id, cell data, column definitions and
 * an optional hyperlink. Moshi generates its JSON adapter, and viewMode defaults to 1 when
 * omitted.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard.content

import com.cytefen.android.apiclientprovider.dto.dashboard.CellDataItem
import com.cytefen.android.apiclientprovider.dto.dashboard.Column
import com.cytefen.android.apiclientprovider.dto.dashboard.Hyperlink
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CellLinkWidgetContent(
    override val type: String?,

    override val viewMode: Int = 1,

    override val backgroundColor: String?,

    val sheetId: Long?,

    val cellData: List<CellDataItem>,

    val columns: List<Column>,

    val hyperlink: Hyperlink?
) : WidgetContent
