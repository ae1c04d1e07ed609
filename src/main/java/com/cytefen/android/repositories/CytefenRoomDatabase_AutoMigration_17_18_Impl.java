/*
 * Moves the schema from version 17 to 18: creates collections and their pages, then rebuilds
 * home_table by copying it into a new table, dropping the old one and renaming the copy, the usual
 * SQLite route for changes ALTER TABLE cannot make in place.
 */
package com.cytefen.android.repositories;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class CytefenRoomDatabase_AutoMigration_17_18_Impl extends Migration {
    public CytefenRoomDatabase_AutoMigration_17_18_Impl() {
        super(17, 18);
    }

    @Override // androidx.room.migration.Migration
    public void migrate(SupportSQLiteDatabase _db) {
        // COLLATE LOCALIZED is Android's locale-aware collation, so sorting on name follows the
        // device language.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `collections` (`id` TEXT NOT NULL, `workspaceId` TEXT NOT NULL, `workspaceName` TEXT NOT NULL, `name` TEXT NOT NULL COLLATE LOCALIZED, `permissions` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `collection_pages` (`id` TEXT NOT NULL, `collectionId` TEXT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `url` TEXT, `maskedObjectId` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`collectionId`) REFERENCES `collections`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Indexes the foreign-key column so lookups and cascade deletes by collectionId avoid a
        // full table scan.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_collection_pages_collectionId` ON `collection_pages` (`collectionId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `_new_home_table` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `workspaceId` TEXT, `accessLevel` TEXT, `permissions` TEXT, `typeOrder` INTEGER NOT NULL, `localItem` INTEGER NOT NULL, `parentId` TEXT, `parentType` TEXT, `favorite` INTEGER, `readOnly` INTEGER NOT NULL, `name` TEXT COLLATE LOCALIZED, `permalink` TEXT, `formQueryParams` TEXT, `availableOffline` INTEGER NOT NULL, PRIMARY KEY(`id`, `type`))");
        // permissions appears in neither column list, so every copied row gets NULL there.
        _db.execSQL("INSERT INTO `_new_home_table` (`id`,`type`,`workspaceId`,`accessLevel`,`typeOrder`,`localItem`,`parentId`,`parentType`,`favorite`,`readOnly`,`name`,`permalink`,`formQueryParams`,`availableOffline`) SELECT `id`,`type`,`workspaceId`,`accessLevel`,`typeOrder`,`localItem`,`parentId`,`parentType`,`favorite`,`readOnly`,`name`,`permalink`,`formQueryParams`,`availableOffline` FROM `home_table`");
        _db.execSQL("DROP TABLE `home_table`");
        // The old table has to be dropped first, since the rename fails while a table named
        // home_table still exists.
        _db.execSQL("ALTER TABLE `_new_home_table` RENAME TO `home_table`");
    }
}
