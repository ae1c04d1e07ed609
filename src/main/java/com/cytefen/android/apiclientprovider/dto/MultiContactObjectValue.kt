/*
 * JSON object value holding a contact list under "values", tagged by the fixed MULTI_CONTACT
 * constant rather than by input.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MultiContactObjectValue(@Json(name = "values") val contacts: List<ContactObjectValue>) : ObjectValueObject(
        ObjectValue.MULTI_CONTACT
)
