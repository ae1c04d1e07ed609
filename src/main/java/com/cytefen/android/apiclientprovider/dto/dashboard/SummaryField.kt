/*
 * Holds one summary field as Moshi decodes it from a JSON object; every property except hyperlink
 * is non-null, so its adapter rejects a missing or null key for them.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.cytefen.android.apiclientprovider.dto.ObjectValue
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class SummaryField(
    val id: Long,
    val contactOptions: List<ContactOption>,
    val createdAt: Date,
    val createdBy: User,
    val displayValue: String,
    val format: String,
    val formula: String,
    val hyperlink: Hyperlink?,
    val image: Image,
    val index: Long,
    val locked: Boolean,
    val lockedForUser: Boolean,
    val modifiedAt: Date,
    val modifiedBy: User,
    val objectValue: ObjectValue
)
