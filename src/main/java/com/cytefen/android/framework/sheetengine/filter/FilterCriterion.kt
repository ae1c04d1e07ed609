/*
 * The base shape of a filter rule: an untyped array of arguments.
 */
package com.cytefen.android.framework.sheetengine.filter

interface FilterCriterion {
  val arguments: Array<Any>
}
