/*
 * Maps proof items to and from rows of the proofs table. LocalBean writes its fields into
 * ContentValues keyed by Column names. It reads them back from a Cursor through indices looked up
 * in DbOperations.Columns. recycle clears the proof-specific fields so a bean can be reused.
 * TABLE_DESCRIPTOR names the table and its primary key column, id.
 */
package com.cytefen.android.model.serialization

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.Cursor

class ProofItemSerializer : HomeLeafObjectSerializer() {

    /**
     * Constant names are used directly as database column names, so renaming a constant changes
     * the column it maps to.
     */
    enum class Column {
        id,
        proofName,
        parentId,
        parentType,
        lastUpdatedForAppIndex,
        requestUrl,
        sheetId,
        rowId
    }

    class LocalBean: HomeLeafObjectSerializer.LocalBean() {
        var requestUrl: String? = null
        var rowId: Long = 0
        var sheetId: Long = 0

        @SuppressLint("MissingSuperCall")
        override fun pack(): ContentValues {
            // Fills the inherited m_values directly instead of calling the superclass pack.
            m_values.put(Column.id.name, id)
            m_values.put(Column.proofName.name, name)
            m_values.put(Column.parentId.name, parentId)
            m_values.put(Column.parentType.name, parentType)
            // A zero index is left out, so writing these values never stores 0 in that column.
            if (lastUpdatedForAppIndex != 0L) {
                m_values.put(Column.lastUpdatedForAppIndex.name, lastUpdatedForAppIndex)
            }
            m_values.put(Column.requestUrl.name, requestUrl)
            m_values.put(Column.sheetId.name, sheetId)
            m_values.put(Column.rowId.name, rowId)
            return m_values
        }

        @SuppressLint("MissingSuperCall")
        override fun unpack(cursor: Cursor, columns: DbOperations.Columns) {
            id = cursor.getLong(columns[Column.id])
            // The inherited name field is stored in the proofName column, not a column called
            // name.
            name = cursor.getString(columns[Column.proofName])
            parentId = cursor.getLong(columns[Column.parentId])
            parentType = cursor.getString(columns[Column.parentType])
            lastUpdatedForAppIndex = cursor.getLong(columns[Column.lastUpdatedForAppIndex])
            requestUrl = cursor.getString(columns[Column.requestUrl])
            sheetId = cursor.getLong(columns[Column.sheetId])
            rowId = cursor.getLong(columns[Column.rowId])
        }

        override fun recycle() {
            // Resets the inherited fields through super, then clears the three fields declared
            // here.
            super.recycle()
            requestUrl = null
            sheetId = 0
            rowId = 0
        }
    }
    abstract class QueryMultiple : DbOperations.QueryMultiple<LocalBean>() {
        /**
         * Every query object returns this same bean from getBean.
         */
        private val m_bean: LocalBean = LocalBean()

        @Suppress("UNCHECKED_CAST")
        override fun getColumns(): Array<Enum<*>> = Column.values() as Array<Enum<*>>

        override fun getBean(): LocalBean = m_bean
    }
    companion object {
        val TABLE_DESCRIPTOR: DbOperations.TableDescriptor = object : DbOperations.TableDescriptor {
            override fun getPrimaryKeyColumns(): Array<String> = arrayOf("id")

            override fun getTable(): String = "proofs"
        }
    }
}
