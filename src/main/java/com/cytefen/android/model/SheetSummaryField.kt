/*
 * A grid object known by its id and the grid that holds it.
 */
package com.cytefen.android.model

class SheetSummaryField(val holderGrid: Grid, val id: Long) : GridObject()
