package com.cytefen.android.apiclientprovider

import com.cytefen.smsheet.StructuredObject

import java.lang.reflect.Type

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Hands Retrofit the StructuredObject converters for bodies typed as [StructuredObject]; every
 * other type falls through to the next factory (Moshi).
 */
class StructuredObjectConverterFactory : Converter.Factory() {

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? =
        if (type == StructuredObject::class.java) StructuredObjectResponseBodyConverter() else null

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? =
        if (type == StructuredObject::class.java) StructuredObjectRequestBodyConverter() else null
}
