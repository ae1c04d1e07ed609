/*
 * Turns a Retrofit response body into a StructuredObject by parsing its byte stream as JSON. The
 * body is closed afterwards, even when parsing throws.
 */
package com.cytefen.android.apiclientprovider

import com.cytefen.android.util.JsonParserUtil
import com.cytefen.smsheet.StructuredObject

import okhttp3.ResponseBody

import retrofit2.Converter

class StructuredObjectResponseBodyConverter : Converter<ResponseBody, StructuredObject> {
  override fun convert(responseBody: ResponseBody): StructuredObject =
    responseBody.use {
      JsonParserUtil.parseJson(it.byteStream())
    }
}
