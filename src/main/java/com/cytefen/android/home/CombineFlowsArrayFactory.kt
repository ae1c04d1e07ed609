/*
 * Creates a new Boolean? array with one null slot per flow it holds, each time it is invoked.
 */
package com.cytefen.android.home

import kotlinx.coroutines.flow.Flow

internal class CombineFlowsArrayFactory(
    private val flows: Array<Flow<Boolean>>
) : () -> Array<Boolean?> {
    override fun invoke(): Array<Boolean?> = arrayOfNulls(flows.size)
}
