package com.cytefen.android.apiclientprovider.dto.dashboard

import com.squareup.moshi.JsonClass

/**
 * Represents the "data" object of a shortcut. For reference, here is an example of such a JSON:
 *
 * {
 *     "type":"SHORTCUT",
 *     "data":{
 *         "attachmentType":"WEB_LINK",
 *         "hyperlink":{
 *             "sheetId":null,
 *             "reportId":null,
 *             "sightId":null,
 *             "dashboardId":null,
 *             "workspaceId":null,
 *             "sheetRowId":null,
 *             "imageReportId":null
 *         },
 *         "label":"Website",
 *         "labelFormat":"<div>Website</div>",
 *         "mimeType":null, "order":0
 *     }
 * }
 */
@JsonClass(generateAdapter = true)
data class ShortcutData(
        val attachmentType: String,
        val hyperlink: Hyperlink?,
        val label: String,
        val labelFormat: String,
        val order: Int,
        val mimeType: String?
)
