/*
 * A Change subclass for row deletions, adding no members of its own.
 */
package com.cytefen.mobileshared.sheetengine.editor

class RowDelete : Change()
