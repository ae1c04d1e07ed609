/*
 * JSON object value holding picklist choices as strings under "values", tagged with the fixed
 * MULTI_PICKLIST type.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MultiPicklistObjectValue(@Json(name = "values") val options: List<String>) : ObjectValueObject(
        ObjectValue.MULTI_PICKLIST
)
