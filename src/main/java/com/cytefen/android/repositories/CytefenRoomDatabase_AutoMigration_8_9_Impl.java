/*
 * Moves the schema from version 8 to 9 by rebuilding search_history_table with two added columns
 * and a primary key of query plus targetObjectId.
 */
package com.cytefen.android.repositories;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class CytefenRoomDatabase_AutoMigration_8_9_Impl extends Migration {
    public CytefenRoomDatabase_AutoMigration_8_9_Impl() {
        super(8, 9);
    }

    @Override // androidx.room.migration.Migration
    public void migrate(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `_new_search_history_table` (`query` TEXT NOT NULL, `lastSearched` INTEGER NOT NULL, `targetObjectId` INTEGER NOT NULL DEFAULT -1, `itemType` TEXT, PRIMARY KEY(`query`, `targetObjectId`))");
        // Only query and lastSearched are copied, so an old row ('foo', 5) becomes ('foo', 5, -1,
        // NULL).
        _db.execSQL("INSERT INTO `_new_search_history_table` (`query`,`lastSearched`) SELECT `query`,`lastSearched` FROM `search_history_table`");
        _db.execSQL("DROP TABLE `search_history_table`");
        _db.execSQL("ALTER TABLE `_new_search_history_table` RENAME TO `search_history_table`");
    }
}
