/*
 * Each of the four functions, published under the JVM class name NativeTypeHandlerKt, ignores its
 * argument and returns null.
 */
@file:JvmName("NativeTypeHandlerKt")

package com.cytefen.mobileshared.sheetengine.util

import com.cytefen.mobileshared.sheetengine.data.CellValue

fun convertNativeTypeToCellValue(nativeType: Any): CellValue? {
    return null
}

fun convertNativeTypeToDoubleValue(nativeType: Any): Double? {
    return null
}

fun convertNativeTypeToIntValue(nativeType: Any): Int? {
    return null
}

fun convertNativeTypeToLongValue(nativeType: Any): Long? {
    return null
}
