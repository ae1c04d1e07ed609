/*
 * Predicate object that returns true only for Chip instances.
 */
package com.cytefen.android.home.search

import com.google.android.material.chip.Chip

object ChipFilter : (Any?) -> Boolean {
    override fun invoke(value: Any?) = value is Chip
}
