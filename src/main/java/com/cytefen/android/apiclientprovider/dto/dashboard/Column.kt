/*
 * Holds one dashboard column as read from JSON by a Moshi-generated adapter; almost every field is
 * nullable, so missing keys come through as null.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.squareup.moshi.JsonClass

/**
 * Only type must be present; when the primary key is missing, primary falls back to false.
 */
@JsonClass(generateAdapter = true)
data class Column(
    val id: Long?,
    val index: Int?,
    val title: String?,
    val type: DataType,
    val validation: Boolean?,
    val version: Int?,
    val width: Int?,
    val systemColumnType: SystemColumnType?,
    val autoNumberFormat: AutoNumberFormat?,
    val contactOptions: List<ContactOption>?,
    val description: String?,
    val format: String?,
    val formula: String?,
    val hidden: Boolean?,
    val locked: Boolean?,
    val lockedForUser: Boolean?,
    val options: List<String>?,
    val primary: Boolean = false,
    val symbol: String?,
    val tags: List<String>?
) {
    /**
     * JSON strings are matched to these values by constant name.
     */
    enum class SystemColumnType {
        AUTO_NUMBER, CREATED_BY, CREATED_DATE, MODIFIED_BY, MODIFIED_DATE
    }
}
