/*
 * Holds three nullable Boolean flags; the JsonClass annotation asks Moshi for an adapter.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserFlags(
  var passwordSet: Boolean?,
  var licenseAccepted: Boolean?,
  var doesUserNeedToSeeWelcomeScreen: Boolean?
)
