/*
 * Wraps a list of setting results and looks up one typed value by setting name. Each accessor
 * returns that field from the first matching result, or null when nothing matches or the field is
 * null.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ConfigSettingsResults(val results: List<SettingResult>) {
  /**
   * Each call scans the list, so with duplicate names only the earliest entry is seen.
   */
  fun asStringOrNull(key: String): String? = results
      .find { it.name == key }
      ?.valueString

  fun asDoubleOrNull(key: String): Double? = results
      .find { it.name == key }
      ?.valueDouble

  fun asLongOrNull(key: String): Long? = results
      .find { it.name == key }
      ?.valueLong

  fun asBooleanOrNull(key: String): Boolean? = results
      .find { it.name == key }
      ?.valueBoolean

  fun asDateTimeOrNull(key: String): Long? = results
      .find { it.name == key }
      ?.valueDateTime
}
