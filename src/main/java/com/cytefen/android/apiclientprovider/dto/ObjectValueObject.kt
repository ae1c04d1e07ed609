/*
 * Base for object-shaped values. Each subclass fixes its objectType tag, which is serialized as
 * "objectType".
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.Json

sealed class ObjectValueObject(
        @Json(name = ObjectValue.TYPE_FIELD) val objectType: String
) : ObjectValue()
