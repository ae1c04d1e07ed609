package com.cytefen.android.repositories.templates

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = TemplatesNames.TABLE_TEMPLATES)
data class TemplatesDatabaseItem(
    val blank: Boolean,
    val category: String?,
    val description: String,
    val id: Long,
    val image: String?,
    val language: String,
    val name: String
) {
    /**
     * A value of 0 lets Room assign the next id on insert; the DAO queries rely on this order to
     * keep server order.
     */
    @PrimaryKey(autoGenerate = true)
    var rowId: Int = 0
}
