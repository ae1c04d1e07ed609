package com.cytefen.android.apiclientprovider.adapter

import com.squareup.moshi.JsonQualifier

/**
 *  These annotations are used to identify the struct types where the Cytefen Moshi Adapter should be used
 *  to serialize/deserialize JSON instead of relying on a default codegen Moshi Adapter.
 */
@Retention(AnnotationRetention.RUNTIME)
@JsonQualifier
annotation class CellValueAdapter
