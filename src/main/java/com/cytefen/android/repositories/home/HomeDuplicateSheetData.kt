/*
 * Name and source id pair, read and written by HomeDuplicateSheetDataJsonAdapter.
 */
package com.cytefen.android.repositories.home

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HomeDuplicateSheetData(val name: String, val fromId: Long)
