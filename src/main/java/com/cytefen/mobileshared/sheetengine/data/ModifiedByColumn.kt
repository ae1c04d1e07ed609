/*
 * Column of system-maintained contact cells of type MODIFIED_BY.
 */
package com.cytefen.mobileshared.sheetengine.data

class ModifiedByColumn : SystemColumn(ContactListCell.systemInstance(), SystemColumnType.MODIFIED_BY)
