/*
 * Emits true if any slot holds true; null and false slots don't count, so an empty or all-null
 * array emits false.
 */
package com.cytefen.android.home

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Boolean>.emitAnyTrue(arr: Array<Boolean?>) = emit(arr.any { it == true })
