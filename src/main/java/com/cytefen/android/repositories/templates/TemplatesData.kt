/*
 * Mirrors the template list JSON; every field is nullable with a null default, so absent keys
 * still parse and validation is left to toDatabaseItem.
 */
package com.cytefen.android.repositories.templates

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TemplatesData(val data: List<Data>? = null) {
    @JsonClass(generateAdapter = true)
    data class Data(
        val blank: Boolean? = null,
        val categories: List<String>? = null,
        val description: String? = null,
        val id: Long? = null,
        val image: String? = null,
        val locale: String? = null,
        val name: String? = null
    )
}
