/*
 * Moves the Room schema from version 12 to 13 by creating a table of comment records keyed by uuid
 * and a table of their attachments; no existing row changes, and IF NOT EXISTS tolerates tables
 * already present.
 */
package com.cytefen.android.repositories;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class CytefenRoomDatabase_AutoMigration_12_13_Impl extends Migration {
    public CytefenRoomDatabase_AutoMigration_12_13_Impl() {
        super(12, 13);
    }

    @Override // androidx.room.migration.Migration
    public void migrate(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `async_conversations` (`uuid` TEXT NOT NULL, `sheetId` INTEGER NOT NULL, `rowId` INTEGER, `parentThreadId` INTEGER, `commentId` INTEGER, `comment` TEXT NOT NULL, `status` TEXT NOT NULL, PRIMARY KEY(`uuid`))");
        // The cascading foreign key on commentUuid means deleting a row in async_conversations
        // also deletes the attachment rows that point at its uuid, when SQLite enforces foreign
        // keys.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `async_comment_attachments` (`attachmentUuid` TEXT NOT NULL, `commentUuid` TEXT NOT NULL, `id` INTEGER NOT NULL, `uri` TEXT NOT NULL, `name` TEXT NOT NULL, `filename` TEXT NOT NULL, `mimeType` TEXT NOT NULL, `attachmentType` TEXT NOT NULL, `attachmentStatus` TEXT NOT NULL, `lastUpdatedAt` INTEGER NOT NULL, `documentIdForUri` TEXT, `personaIdForUri` TEXT, PRIMARY KEY(`attachmentUuid`), FOREIGN KEY(`commentUuid`) REFERENCES `async_conversations`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
    }
}
