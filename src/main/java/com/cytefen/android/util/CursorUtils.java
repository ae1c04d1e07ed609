package com.cytefen.android.util;

import android.database.Cursor;

public final class CursorUtils {

    public interface SingleItemQueryExecutor<T> {
        /**
         * @return valid cursor or null (cursor is closed internally if not null)
         */
        Cursor query();

        /**
         * This method is called when cursor is located at first row
         * @return data corresponding to the row pointed by the cursor
         */
        T processResult(Cursor c);
    }

    /**
     * Execute a single-element select query and map the cursor to a single element matching the query. This is useful
     * for simple queries for which you just want a single record (primary key query for example).
     *
     */
    public static <T> T singleItemQuery(SingleItemQueryExecutor<T> executor) {
        // A null return can mean no cursor, no rows, or a null result from processResult.
        Cursor cursor = executor.query();

        if (cursor == null) {
            return null;
        }

        try {
            if (!cursor.moveToFirst()) {
                return null;
            }

            return executor.processResult(cursor);
        } finally {
            // The cursor is closed even when processResult throws.
            cursor.close();
        }
    }
}
