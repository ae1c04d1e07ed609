/*
 * Describes a closable sheet filter: its identity and sharing, whether parents are shown, and its
 * criteria joined by a conjunction, plus an engine-side object.
 */
package com.cytefen.android.framework.sheetengine.filter

import com.cytefen.smsheet.Filter
import java.io.Closeable

interface SheetFilter : Closeable {

  val id: Long

  val name: String

  val isShared: Boolean

  fun showParents(): Boolean

  val criteria: List<FilterCriterion>

  val conjunction: Filter.Conjunction

  val sheetEngineFilter: Any?
}
