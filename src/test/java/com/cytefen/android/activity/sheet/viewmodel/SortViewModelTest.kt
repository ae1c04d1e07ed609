/*
 * Plain JVM tests of SortViewModel built over four columns: a row-index column and three text
 * columns. describe renders each criterion as "+" or "-" followed by the column name, so a whole
 * sort reads as one list of strings.
 */
package com.cytefen.android.activity.sheet.viewmodel

import com.cytefen.smsheet.AccessLevel
import com.cytefen.smsheet.ColumnInfo
import com.cytefen.smsheet.ColumnType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class SortViewModelTest {
    private fun column(id: Long, title: String, index: Int) = ColumnViewModel(ColumnInfo().apply {
        columnId = id
        this.title = title
        accessLevel = AccessLevel.Editor
        setType(ColumnType.TextNumber(0L))
    }, index, false, true)

    /**
     * The row-index column at position 0 is left out, which gives a columnCount of 3. Selection
     * indices count only the real columns: 0 is Task, 1 is Owner and 2 is Due.
     */
    private val columns = listOf(ColumnViewModel(ColumnViewModel.SpecialType.RowIndex, 0), column(11, "Task", 1), column(12, "Owner", 2), column(13, "Due", 3))

    private fun SortViewModel.describe() = criteria.map { (if (it.isAscending) "+" else "-") + it.columnName }

    @Test
    fun sortStartsAscendingOnTheFirstRealColumn() {
        val sort = SortViewModel(columns)
        assertEquals(listOf("+Task"), sort.describe())
        assertEquals(3, sort.columnCount)
        assertFalse(sort.canRemoveCriteria())
    }

    @Test
    fun savingAColumnAgainReplacesItsEarlierCriterion() {
        val sort = SortViewModel(columns)
        // After a reset, the selection is saved to slot 1, which adds a second criterion behind
        // the default "+Task".
        sort.resetCurrentCriteria()
        sort.setSelectedColumn(2)
        sort.setSelectedSortOrder(false)
        sort.saveCriteriaTo(1)
        assertEquals(listOf("+Task", "-Due"), sort.describe())

        // Due already sits in slot 1, so saving it to slot 0 drops its earlier entry. The reset
        // also brings back ascending order, and the list ends as just "+Due".
        sort.resetCurrentCriteria(0)
        sort.setSelectedColumn(2)
        sort.saveCriteriaTo(0)
        assertEquals(listOf("+Due"), sort.describe())
    }
}
