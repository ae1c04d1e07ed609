package com.cytefen.android.repositories.home

import com.squareup.moshi.JsonClass

/**
 * Body of the create-from-template-set call: the id of the template set.
 */
@JsonClass(generateAdapter = true)
data class HomeCreateTemplateSetData(
    val id: Long
)
