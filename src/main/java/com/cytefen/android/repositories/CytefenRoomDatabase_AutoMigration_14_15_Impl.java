/*
 * Moves the schema from version 14 to 15 by adding a nullable updatedAt integer to workapps_table;
 * existing rows read NULL until written.
 */
package com.cytefen.android.repositories;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class CytefenRoomDatabase_AutoMigration_14_15_Impl extends Migration {
    public CytefenRoomDatabase_AutoMigration_14_15_Impl() {
        super(14, 15);
    }

    @Override // androidx.room.migration.Migration
    public void migrate(SupportSQLiteDatabase _db) {
        _db.execSQL("ALTER TABLE `workapps_table` ADD COLUMN `updatedAt` INTEGER DEFAULT NULL");
    }
}
