/*
 * Says which rows a change touched: either everything, or a set of row IDs checked by binary
 * search.
 */
package com.cytefen.smsheet;

import java.util.Arrays;

public final class ChangeDescriptor {
    public final boolean m_everything;
    public final long[] m_rows;

    public ChangeDescriptor(boolean everything, long[] rows) {
        this.m_everything = everything;
        this.m_rows = rows;
    }

    public boolean isRowModified(long rowId) {
        if(this.m_everything) {
            return true;
        }

        // A null row array is treated like the everything flag, so every row counts as modified.
        if(this.m_rows == null) {
            return true;
        }

        // binarySearch needs m_rows sorted in ascending order. With rows {3, 7, 9}, row 7 is found
        // at index 1 and returns true, while row 5 gives a negative result and returns false.
        return Arrays.binarySearch(this.m_rows, rowId) < 0 ? false : true;
    }
}
