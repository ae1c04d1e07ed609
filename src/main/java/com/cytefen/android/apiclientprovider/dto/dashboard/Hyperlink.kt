package com.cytefen.android.apiclientprovider.dto.dashboard

import com.squareup.moshi.JsonClass

/** 
 * Contains hyperlink information, either to a target (such as a sheet, report, or URL) or to another sight.
*/
@JsonClass(generateAdapter = true)
public data class Hyperlink(
    /**
     * Id of a sight that is linked to by this hyperlink.
     */
    val sightId: Long?,
    /**
     * Id of a sheet that is linked to by this hyperlink.
     */
    val sheetId: Long?,
    /**
     * Id of a report that is linked to by this hyperlink.
     */
    val reportId: Long?,
    /**
     * Id of a folder that is linked to by this hyperlink.
     */
    val folderId: Long?,
    /**
     * URL value if this hyperlink is an external hyperlink.
     */
    val url: String?,
    /**
     * Describes the interaction type.
     */
    val interactionType: InteractionType = InteractionType.NONE,
    /**
     * Id of a workspace that is linked to by this hyperlink.
     */
    val workspaceId: Long?
) {
    /**
     * Collection of possible interaction types for hyperlinks.
     */
    public enum class InteractionType {
        /**
         * Constant names are the JSON strings. NONE applies only when interactionType is absent.
         */
        DISTI_COPY,
        NONE,
        CYTEFEN_ITEM,
        SOURCE_SHEET,
        WEB,
    }
}
