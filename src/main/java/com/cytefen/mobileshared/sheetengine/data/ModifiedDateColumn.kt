/*
 * Column of system-maintained date-time cells of type MODIFIED_DATE.
 */
package com.cytefen.mobileshared.sheetengine.data

class ModifiedDateColumn : SystemColumn(DateTimeCell, SystemColumnType.MODIFIED_DATE)
