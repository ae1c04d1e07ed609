/*
 * A marker for criteria that apply to whole rows; it adds no members.
 */
package com.cytefen.android.framework.sheetengine.filter

interface RowFilterCriterion : FilterCriterion
