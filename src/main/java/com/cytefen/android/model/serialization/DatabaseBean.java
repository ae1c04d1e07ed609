package com.cytefen.android.model.serialization;

import android.database.Cursor;

import com.cytefen.android.util.Recyclable;

/**
 * Common interface for classes meant to represent a database entry
 */
public interface DatabaseBean extends Recyclable {
    /**
     * Fills the bean from the cursor's current row. cols gives the cursor index for each Column
     * constant.
     */
    void unpack(Cursor c, DbOperations.Columns cols);
}
