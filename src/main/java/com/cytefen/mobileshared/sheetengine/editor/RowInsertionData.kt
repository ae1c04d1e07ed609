/*
 * Holds an inserted row's id, its anchor and actual positions, its server placement and its level.
 * InsertRowStep uses position to undo the insert, and id and placement to report it. Equality and
 * hashing cover all five fields.
 */
package com.cytefen.mobileshared.sheetengine.editor

/**
 * id is a var that also feeds equals and hashCode, so changing it while the object is a hash key
 * breaks lookups.
 */
class RowInsertionData(var id: Long, private val anchorPosition: Int, val position: Int,
                       val serverRowPlacement: ServerRowPlacement, val level: Int) {
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is RowInsertionData) return false

		if (id != other.id) return false
		if (anchorPosition != other.anchorPosition) return false
		if (position != other.position) return false
		if (serverRowPlacement != other.serverRowPlacement) return false
		if (level != other.level) return false

		return true
	}

	override fun hashCode(): Int {
		var result = id.hashCode()
		result = 31 * result + anchorPosition.hashCode()
		result = 31 * result + position.hashCode()
		result = 31 * result + serverRowPlacement.hashCode()
		result = 31 * result + level.hashCode()
		return result
	}

	override fun toString(): String {
		return "RowInsertionData(id=$id, anchorPosition=$anchorPosition, position=$position, serverRowPlacement=$serverRowPlacement, level=$level)"
	}
}
