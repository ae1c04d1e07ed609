package com.cytefen.mobileshared.sheetengine.data

/**
 * A system column that contains information about who created an item
 */
class CreatedByColumn : SystemColumn(ContactListCell.systemInstance(), SystemColumnType.CREATED_BY)
