/*
 * Holds any JSON number as a Double. asInt and asLong truncate toward zero, so 2.9 gives 2.
 */
package com.cytefen.android.apiclientprovider.dto

data class NumericObjectValue(val value: Double) : ObjectValue() {
    fun asDouble(): Double = value
    fun asInt(): Int = value.toInt()
    fun asLong(): Long = value.toLong()
}
