package com.cytefen.android.repositories.forms

import com.squareup.moshi.JsonClass

/**
 * Title and field names of a form, used when recovering a failed submission.
 */
@JsonClass(generateAdapter = true)
data class RecoveryInfo(
    val formTitle: String,
    val fieldNameMap: Map<String, String>
)
