/*
 * Declares an empty class that serves as the current-edit type of a cell's state.
 */
package com.cytefen.mobileshared.sheetengine.editor.async

internal class PendingCellEdit
