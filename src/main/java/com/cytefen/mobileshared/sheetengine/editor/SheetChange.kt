/*
 * Marker interface with no members, for sheet change types.
 */
package com.cytefen.mobileshared.sheetengine.editor

interface SheetChange
{
}
