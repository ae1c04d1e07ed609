/*
 * Label kinds; three use hyphenated JSON names, the rest their constant names.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.squareup.moshi.Json

enum class LabelType {
  @Json(name = "X-SERIES-Y") X_SERIES_Y, @Json(name = "X-Y-PERCENT") X_Y_PERCENT, @Json(name = "Y-PERCENT") Y_PERCENT, NONE, PERCENT, Y
}
