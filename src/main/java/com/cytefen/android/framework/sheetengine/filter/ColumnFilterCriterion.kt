/*
 * A filter criterion tied to a single column, identified by columnId.
 */
package com.cytefen.android.framework.sheetengine.filter

interface ColumnFilterCriterion : FilterCriterion {
  val columnId: Long
}
