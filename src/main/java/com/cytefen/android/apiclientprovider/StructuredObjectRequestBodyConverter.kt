/*
 * Serializes a StructuredObject for Retrofit by sending its toString() text as a UTF-8 JSON
 * request body, so that string must already be valid JSON.
 */
package com.cytefen.android.apiclientprovider

import com.cytefen.smsheet.StructuredObject

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.Converter

class StructuredObjectRequestBodyConverter : Converter<StructuredObject, RequestBody> {
  override fun convert(value: StructuredObject): RequestBody {
    val mediaType = "application/json; charset=UTF-8".toMediaType()
    return value.toString().toRequestBody(mediaType)
  }
}
