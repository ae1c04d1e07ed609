/*
 * Moves the schema from version 15 to 16 by adding three nullable text columns to recents_table,
 * then handing the database to an AutoMigrationSpec hook.
 */
package com.cytefen.android.repositories;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class CytefenRoomDatabase_AutoMigration_15_16_Impl extends Migration {
    public final AutoMigrationSpec callback = new CytefenRoomDatabase.DeleteAllNonLocalItemsMigration();

    public CytefenRoomDatabase_AutoMigration_15_16_Impl() {
        super(15, 16);
    }

    @Override // androidx.room.migration.Migration
    public void migrate(SupportSQLiteDatabase _db) {
        _db.execSQL("ALTER TABLE `recents_table` ADD COLUMN `name` TEXT DEFAULT NULL");
        _db.execSQL("ALTER TABLE `recents_table` ADD COLUMN `accessLevel` TEXT DEFAULT NULL");
        _db.execSQL("ALTER TABLE `recents_table` ADD COLUMN `permalink` TEXT DEFAULT NULL");
        // Runs only after all three ALTER statements succeed, so the hook sees the new columns
        // already in place.
        this.callback.onPostMigrate(_db);
    }
}
