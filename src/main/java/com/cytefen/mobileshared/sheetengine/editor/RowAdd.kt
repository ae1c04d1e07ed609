/*
 * A RowModify subclass for row additions, declaring no members of its own.
 */
package com.cytefen.mobileshared.sheetengine.editor

class RowAdd : RowModify()
