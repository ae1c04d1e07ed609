/*
 * Wraps a millisecond timestamp from the JSON key "value" and passes "DATE" to ObjectValueObject;
 * get() turns the timestamp into a Date.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class DateObjectValue(
    @Json(name = "value") val value: Long
) : ObjectValueObject(objectType = "DATE") {
    fun get(): Date { return Date(value) }
}
