/*
 * Wraps a single Boolean as an ObjectValue variant.
 */
package com.cytefen.android.apiclientprovider.dto

data class BooleanObjectValue(
    val value: Boolean
) : ObjectValue()
