package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * DateTimeObjectValue.kt.
 *
 * Stores DateTime object values as a number of milliseconds elapsed since January 1, 1970 (1970-01-01T00:00:00Z) and retrieves them as Date objects.
 *
 * @property value - The number of milliseconds since January 1, 1970.
 */
@JsonClass(generateAdapter = true)
data class DateTimeObjectValue(
  @Json(name = "value")
  val value: Long,
) : ObjectValueObject(objectType = "DATETIME") {
  /**
   * value is epoch milliseconds, so 0 gives 1970-01-01T00:00:00Z; each call builds a new Date.
   */
  fun get(): Date = Date(value)
}
