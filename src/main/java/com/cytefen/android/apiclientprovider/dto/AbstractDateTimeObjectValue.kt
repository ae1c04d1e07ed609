/*
 * Carries an epoch-millisecond timestamp under the ABSTRACT_DATETIME tag, and get wraps it in a
 * new Date on each call.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
internal data class AbstractDateTimeObjectValue(
    @Json(name = "value")
    val value: Long

) : ObjectValueObject("ABSTRACT_DATETIME") {
    fun get(): Date {
        return Date(value)
    }
}
