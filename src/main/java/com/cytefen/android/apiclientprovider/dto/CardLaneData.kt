/*
 * Holds the JSON shapes for card lanes: a column's id with its list of lanes, where each lane
 * carries plain column options and name-and-email contact options.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonClass

class CardLaneData {
    @JsonClass(generateAdapter = true)
    data class CardLaneInfo(
        val name: String = "",
        var collapsed: Boolean = false,
        val correspondingColumnOptions: List<String> = emptyList(),
        val correspondingContactColumnOptions: List<ContactOption> = emptyList()
    )

    @JsonClass(generateAdapter = true)
    data class ColumnCardLaneInfos(
        val id: Long,
        val cardLanes: List<CardLaneInfo> = emptyList()
    )

    /**
     * Not a data class, so equality compares identity.
     */
    @JsonClass(generateAdapter = true)
    class ContactOption(val name: String = "", val email: String = "")
}
