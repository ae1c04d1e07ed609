/*
 * Converts predecessor links in both directions between the Kotlin engine and the native engine.
 * Toward the native form, the lag's parts are copied field by field, and its fractional
 * milliseconds are truncated by toLong: a lag of 2.9 ms becomes 2. Coming back, the parts are
 * gathered into a new Duration, with milliseconds widened to Double. The dependency types are
 * mapped by explicit cases both ways, so neither direction depends on enum order.
 */
package com.cytefen.android.framework.sheetengine

import com.cytefen.mobileshared.sheetengine.data.Duration
import com.cytefen.mobileshared.sheetengine.data.ProjectPredecessor
import com.cytefen.smsheet.Value

/**
 * Predecessors between the Kotlin engine (ProjectPredecessor, its lag a Duration) and the native engine's
 * Value.Predecessor (the lag's parts inline).
 */
fun ProjectPredecessor.toCPPPredecessor(): Value.Predecessor = Value.Predecessor(
    rowIndex,
    rowId,
    type.toCPPPredecessorType(),
    negative,
    lag.weeks,
    lag.days,
    lag.hours,
    lag.minutes,
    lag.seconds,
    lag.milliseconds.toLong(),
    lag.elapsed,
    inCriticalPath,
    invalid
)

/**
 * The native sign is used twice: isNegative goes into the Duration and again into the
 * predecessor's own negative flag. type!! throws NullPointerException when the native predecessor
 * has no type.
 */
fun Value.Predecessor.toKMMPredecessor(): ProjectPredecessor = ProjectPredecessor(
    rowIdx,
    rowId,
    Duration(isElapsed, weeks, days, hours, minutes, seconds, milliseconds.toDouble(), isNegative),
    when (type!!) {
        Value.Predecessor.Type.FinishToStart -> ProjectPredecessor.DependencyType.FINISH_TO_START
        Value.Predecessor.Type.StartToStart -> ProjectPredecessor.DependencyType.START_TO_START
        Value.Predecessor.Type.FinishToFinish -> ProjectPredecessor.DependencyType.FINISH_TO_FINISH
        Value.Predecessor.Type.StartToFinish -> ProjectPredecessor.DependencyType.START_TO_FINISH
    },
    isNegative,
    isInvalid,
    isOnCriticalPath
)

/**
 * The when is exhaustive over the four types, so adding a type to either enum makes this fail to
 * compile until it is mapped.
 */
fun ProjectPredecessor.DependencyType.toCPPPredecessorType(): Value.Predecessor.Type = when (this) {
    ProjectPredecessor.DependencyType.FINISH_TO_START -> Value.Predecessor.Type.FinishToStart
    ProjectPredecessor.DependencyType.START_TO_START -> Value.Predecessor.Type.StartToStart
    ProjectPredecessor.DependencyType.FINISH_TO_FINISH -> Value.Predecessor.Type.FinishToFinish
    ProjectPredecessor.DependencyType.START_TO_FINISH -> Value.Predecessor.Type.StartToFinish
}

/**
 * Keeps order and size: an empty list gives an empty list, and each element converts
 * independently.
 */
fun toPredecessors(predecessors: List<ProjectPredecessor>): List<Value.Predecessor> =
    predecessors.map { it.toCPPPredecessor() }
