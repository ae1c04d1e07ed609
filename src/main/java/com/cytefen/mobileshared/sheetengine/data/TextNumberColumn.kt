package com.cytefen.mobileshared.sheetengine.data

/** Plain old text/number column. */
public class TextNumberColumn : ColumnType(TextNumberCell)
