package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonClass

/**
 * DurationObjectValue.kt.
 *
 * Stores Duration object values as a number of weeks/days/hours/minutes/seconds/milliseconds
 *
 * @property weeks The number of weeks.
 * @property days The number of days.
 * @property hours The number of hours.
 * @property minutes The number of minutes.
 * @property seconds The number of seconds.
 * @property milliseconds The number of milliseconds.
 * @property elapsed Indicates whether it is elapsed time.
 * @property negative Indicates whether it is a negative duration.
 */
@Suppress("ComplexProperty:2000")
@JsonClass(generateAdapter = true)
data class DurationObjectValue(
  val weeks: Long?,
  val days: Long?,
  val hours: Long?,
  val minutes: Long?,
  val seconds: Long?,
  val milliseconds: Long?,
  val elapsed: Boolean = false,
  val negative: Boolean = false,
) : ObjectValueObject(objectType = "DURATION")
