/*
 * Gives a sheet-engine index its own type over a private Int.
 */
package com.cytefen.android.model

@JvmInline
value class SheetEngineIndex(private val value: Int)
