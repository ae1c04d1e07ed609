package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonClass
import java.util.Locale

/**
 * User settings payload; every field is optional.
 */
@JsonClass(generateAdapter = true)
data class SettingsData(
    val newPassword: String? = null,
    val acceptLicense: Boolean? = null,
    val userPromptedToRequestOrgInvite: Boolean? = null,
    var firstName: String? = null,
    var lastName: String? = null,
    val locale: Locale? = null,
    val userConfigs: UserConfigsData? = null
)
