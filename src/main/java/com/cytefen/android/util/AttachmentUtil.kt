/*
 * Splits a name at its first dot, so "a.tar.gz" gives "a" and ".tar.gz", and a trailing dot gives
 * no extension.
 */
package com.cytefen.android.util

fun String.splitFileNameAndExtension(): Filename {
    val indexOfDot = this.indexOf(".")
    val fileExtension = if (indexOfDot != -1 && indexOfDot != this.length - 1) {
        this.substring(indexOfDot)
    } else ""
    return Filename(this.dropLast(fileExtension.length), fileExtension)
}
