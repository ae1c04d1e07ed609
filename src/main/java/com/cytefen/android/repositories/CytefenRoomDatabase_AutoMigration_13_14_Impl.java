/*
 * Moves the schema from version 13 to 14: adds an appType column to workapps_table and creates a
 * per-appId table of sort settings.
 */
package com.cytefen.android.repositories;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class CytefenRoomDatabase_AutoMigration_13_14_Impl extends Migration {
    public CytefenRoomDatabase_AutoMigration_13_14_Impl() {
        super(13, 14);
    }

    @Override // androidx.room.migration.Migration
    public void migrate(SupportSQLiteDatabase _db) {
        // SQLite accepts an added NOT NULL column only with a non-null default, so every existing
        // row reads 'BASIC'.
        _db.execSQL("ALTER TABLE `workapps_table` ADD COLUMN `appType` TEXT NOT NULL DEFAULT 'BASIC'");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `portfolio_project_list_settings` (`appId` TEXT NOT NULL, `sortBy` TEXT NOT NULL, `sortOrder` TEXT NOT NULL, PRIMARY KEY(`appId`))");
    }
}
