/*
 * Qualifier that routes annotated ByteString values through RawJsonAdapter, keeping their JSON
 * unparsed.
 */
package com.cytefen.android.apiclientprovider

import com.squareup.moshi.JsonQualifier

@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class RawJson
