package com.cytefen.mobileshared.sheetengine.editor

import com.cytefen.mobileshared.sheetengine.data.CellValue
import com.cytefen.mobileshared.sheetengine.data.Format
import com.cytefen.mobileshared.sheetengine.data.Hyperlink

/**
 * Value that a parser returns
 *
 * @param cellValue a new CellValue that was parsed
 * @param hyperlink a new Hyperlink that was parsed
 * @param updatedFormatString a new Format that was parsed, as a string
 * @param bypassValidation whether validation should be bypassed
 */
class InputParserResult(val cellValue: CellValue?, val hyperlink: Hyperlink?, private val updatedFormatString: String?, val bypassValidation: Boolean) {

	/**
	 * Built once at construction; null whenever the parser returned no format string.
	 */
	val updatedFormat = if (this.updatedFormatString != null) {
		Format(this.updatedFormatString)
	} else {
		null
	}

	/**
	 * Equality and hashing use updatedFormatString rather than updatedFormat, so two results match
	 * whenever their format strings match. All four constructor values take part.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is InputParserResult) return false

		if (cellValue != other.cellValue) return false
		if (hyperlink != other.hyperlink) return false
		if (updatedFormatString != other.updatedFormatString) return false
		if (bypassValidation != other.bypassValidation) return false

		return true
	}

	override fun hashCode(): Int {
		var result = cellValue?.hashCode() ?: 0
		result = 31 * result + (hyperlink?.hashCode() ?: 0)
		result = 31 * result + (updatedFormatString?.hashCode() ?: 0)
		result = 31 * result + bypassValidation.hashCode()
		return result
	}

	override fun toString(): String {
		return "InputParserResult(cellValue=$cellValue, hyperlink=$hyperlink, updatedFormatString=$updatedFormatString, bypassValidation=$bypassValidation)"
	}

}
