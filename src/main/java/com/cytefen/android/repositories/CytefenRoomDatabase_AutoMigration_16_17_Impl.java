/*
 * Moves the schema from version 16 to 17 by creating a table of form drafts keyed by uuid and a
 * table of files attached to them.
 */
package com.cytefen.android.repositories;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class CytefenRoomDatabase_AutoMigration_16_17_Impl extends Migration {
    public CytefenRoomDatabase_AutoMigration_16_17_Impl() {
        super(16, 17);
    }

    @Override // androidx.room.migration.Migration
    public void migrate(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `form_drafts` (`uuid` TEXT NOT NULL, `publishKey` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `data` TEXT NOT NULL, PRIMARY KEY(`uuid`))");
        // attachmentIndex is assigned by AUTOINCREMENT, and the cascading foreign key on draftUuid
        // removes a draft's attachment rows when the draft row is deleted; mimeType and fileSize
        // may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `form_draft_attachments` (`attachmentIndex` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `draftUuid` TEXT NOT NULL, `uri` TEXT NOT NULL, `filename` TEXT NOT NULL, `mimeType` TEXT, `fileSize` INTEGER, FOREIGN KEY(`draftUuid`) REFERENCES `form_drafts`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
    }
}
