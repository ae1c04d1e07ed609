/*
 * Implements the app's Room database: it builds the SQLite open helper whose callback creates 25
 * entity tables at schema version 18, drops them for a destructive migration, turns on foreign
 * keys on each open, and checks on validation that every table's columns, keys and indices match
 * what the code expects. The open helper drives these callbacks in order: create or migrate first,
 * then validate, then onOpen, which stores the connection and starts the invalidation tracker over
 * the same 25 tables. Sixteen DAO getters each build their implementation once, under this
 * object's lock, and pass it this database. clearAllTables empties every table in one transaction,
 * then checkpoints and vacuums the file.
 */
package com.cytefen.android.repositories;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.cytefen.android.repositories.accountinfo.AccountInfoDao;
import com.cytefen.android.repositories.accountinfo.AccountInfoDao_Impl;
import com.cytefen.android.repositories.attachmentmap.AttachmentMapDao;
import com.cytefen.android.repositories.attachmentmap.AttachmentMapDao_Impl;
import com.cytefen.android.repositories.contacts.ContactsDao;
import com.cytefen.android.repositories.contacts.ContactsDao_Impl;
import com.cytefen.android.repositories.conversations.db.AsyncCommentAttachmentDao;
import com.cytefen.android.repositories.conversations.db.AsyncCommentAttachmentDao_Impl;
import com.cytefen.android.repositories.conversations.db.AsyncConversationsDao;
import com.cytefen.android.repositories.conversations.db.AsyncConversationsDao_Impl;
import com.cytefen.android.repositories.dashboards.db.DashboardsDao;
import com.cytefen.android.repositories.dashboards.db.DashboardsDao_Impl;
import com.cytefen.android.repositories.forms.FormDao;
import com.cytefen.android.repositories.forms.FormDao_Impl;
import com.cytefen.android.repositories.home.HomeDao;
import com.cytefen.android.repositories.home.HomeDao_Impl;
import com.cytefen.android.repositories.imagemap.ImageMapDao;
import com.cytefen.android.repositories.imagemap.ImageMapDao_Impl;
import com.cytefen.android.repositories.localsettings.LocalSettingsDao;
import com.cytefen.android.repositories.localsettings.LocalSettingsDao_Impl;
import com.cytefen.android.repositories.notifications.NotificationsDao;
import com.cytefen.android.repositories.notifications.NotificationsDao_Impl;
import com.cytefen.android.repositories.recents.RecentsDao;
import com.cytefen.android.repositories.recents.RecentsDao_Impl;
import com.cytefen.android.repositories.searchhistory.SearchHistoryDao;
import com.cytefen.android.repositories.searchhistory.SearchHistoryDao_Impl;
import com.cytefen.android.repositories.solutions.CollectionsDao;
import com.cytefen.android.repositories.solutions.CollectionsDao_Impl;
import com.cytefen.android.repositories.templates.TemplatesDao;
import com.cytefen.android.repositories.templates.TemplatesDao_Impl;
import com.cytefen.android.repositories.workapps.WorkAppsDao;
import com.cytefen.android.repositories.workapps.WorkAppsDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete database behind the abstract superclass: it supplies the open helper, invalidation
 * tracker, converter and auto-migration lists, and one cached DAO per interface. Unchecked and
 * deprecation warnings are suppressed for the whole class, so the compiler won't flag raw generic
 * casts or deprecated library calls anywhere in it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CytefenRoomDatabase_Impl extends CytefenRoomDatabase {
  // Cached AccountInfoDao implementation, null until its getter first runs. It is volatile so a
  // thread that reads it outside the lock sees either null or a fully constructed instance, which
  // the double-checked getter below depends on. Each of the fifteen fields that follow plays the
  // same role for its own DAO and is written only inside its getter's synchronized block.
  public volatile AccountInfoDao _accountInfoDao;

  public volatile AsyncCommentAttachmentDao _asyncCommentAttachmentDao;

  public volatile AsyncConversationsDao _asyncConversationsDao;

  public volatile AttachmentMapDao _attachmentMapDao;

  public volatile ContactsDao _contactsDao;

  public volatile FormDao _formDao;

  public volatile HomeDao _homeDao;

  public volatile ImageMapDao _imageMapDao;

  public volatile LocalSettingsDao _localSettingsDao;

  public volatile NotificationsDao _notificationsDao;

  public volatile RecentsDao _recentsDao;

  public volatile SearchHistoryDao _searchHistoryDao;

  public volatile TemplatesDao _templatesDao;

  public volatile WorkAppsDao _workAppsDao;

  public volatile DashboardsDao _dashboardsDao;

  // Last of the sixteen DAO caches. None of them is ever reset here: clearAllTables and
  // dropAllTables change rows and tables but leave every cached DAO in place, so callers keep the
  // same instances across those calls.
  public volatile CollectionsDao _collectionsDao;

  // Wraps the schema callbacks below in a RoomOpenHelper and hands it, with the context and file
  // name taken from config, to the factory that config names. The callbacks don't run during this
  // call; they fire when the returned helper actually opens the database file.
  @Override
  @NonNull
  public SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Schema version 18 goes to the delegate; RoomOpenHelper compares it with the version stored
    // in the file to choose between creating the tables, running a migration path, or dropping and
    // recreating them. The first of the two hash strings closing this expression must equal the
    // one that createAllTables writes into room_master_table, because RoomOpenHelper checks the
    // stored hash against it on open; the second is an extra hash it also accepts.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(18) {
      // Runs on a new file and again right after dropAllTables in a destructive migration. IF NOT
      // EXISTS makes every statement harmless if its table already exists. Some child tables, such
      // as form_attachments, are created before the parent they reference; SQLite allows that
      // because a foreign key target is only resolved when rows are written.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Keyed by the pair (attachmentId, sheetId), so one attachment id may appear once per
        // sheet, and a second row with both values equal conflicts with the key. Every column is
        // NOT NULL, so an insert must supply all eleven values.
        db.execSQL("CREATE TABLE IF NOT EXISTS `attachment_map_table` (`attachmentId` INTEGER NOT NULL, `createdByEmail` TEXT NOT NULL, `createdByName` TEXT NOT NULL, `expiration` INTEGER NOT NULL, `mimeType` TEXT NOT NULL, `name` TEXT NOT NULL, `sheetId` INTEGER NOT NULL, `sizeInKb` INTEGER NOT NULL, `subType` TEXT NOT NULL, `type` TEXT NOT NULL, `url` TEXT NOT NULL, PRIMARY KEY(`attachmentId`, `sheetId`))");
        // uuid is the text key. rowId, parentThreadId and commentId are this table's only nullable
        // columns. async_comment_attachments points at uuid here, so once foreign keys are on,
        // deleting a row from this table also deletes its attachment rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS `async_conversations` (`uuid` TEXT NOT NULL, `sheetId` INTEGER NOT NULL, `rowId` INTEGER, `parentThreadId` INTEGER, `commentId` INTEGER, `comment` TEXT NOT NULL, `status` TEXT NOT NULL, PRIMARY KEY(`uuid`))");
        // idx is the single integer key, so two contacts can't share an idx; name and email are
        // both required.
        db.execSQL("CREATE TABLE IF NOT EXISTS `contacts` (`idx` INTEGER NOT NULL, `name` TEXT NOT NULL, `email` TEXT NOT NULL, PRIMARY KEY(`idx`))");
        // Each attachment names its comment through commentUuid. ON DELETE CASCADE removes
        // attachments together with their async_conversations row; NO ACTION on update means a
        // referenced uuid isn't copied to children, so changing it while children still point at
        // it fails the foreign key check. documentIdForUri and personaIdForUri are the only
        // nullable columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `async_comment_attachments` (`attachmentUuid` TEXT NOT NULL, `commentUuid` TEXT NOT NULL, `id` INTEGER NOT NULL, `uri` TEXT NOT NULL, `name` TEXT NOT NULL, `filename` TEXT NOT NULL, `mimeType` TEXT NOT NULL, `attachmentType` TEXT NOT NULL, `attachmentStatus` TEXT NOT NULL, `lastUpdatedAt` INTEGER NOT NULL, `documentIdForUri` TEXT, `personaIdForUri` TEXT, PRIMARY KEY(`attachmentUuid`), FOREIGN KEY(`commentUuid`) REFERENCES `async_conversations`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Name/value store keyed by entry_name, so each name holds at most one value, and an
        // insert that replaces on conflict overwrites the old value rather than adding a row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `account` (`entry_name` TEXT NOT NULL, `entry_value` TEXT NOT NULL, PRIMARY KEY(`entry_name`))");
        // One row per integer id, with a required integer lastViewMode and a required text
        // storedViewModePriorities.
        db.execSQL("CREATE TABLE IF NOT EXISTS `dashboard_settings` (`id` INTEGER NOT NULL, `lastViewMode` INTEGER NOT NULL, `storedViewModePriorities` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // attachmentIndex is AUTOINCREMENT, so SQLite hands out ever-increasing keys and never
        // reuses one freed by a deleted row. Rows reference form_submission, which the next
        // statement creates; deleting a submission deletes its attachments, while mimeType and
        // filesize may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `form_attachments` (`attachmentIndex` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `submissionUuid` TEXT NOT NULL, `uri` TEXT NOT NULL, `filename` TEXT NOT NULL, `mimeType` TEXT, `filesize` INTEGER, FOREIGN KEY(`submissionUuid`) REFERENCES `form_submission`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Keyed by uuid rather than publishKey, so several submissions can share one publishKey.
        // wasMarkedOffline and failedToSubmit are stored as required integers.
        db.execSQL("CREATE TABLE IF NOT EXISTS `form_submission` (`publishKey` TEXT NOT NULL, `recoveryInfo` TEXT NOT NULL, `data` TEXT NOT NULL, `uuid` TEXT NOT NULL, `submittedAt` INTEGER NOT NULL, `wasMarkedOffline` INTEGER NOT NULL, `failedToSubmit` INTEGER NOT NULL, PRIMARY KEY(`uuid`))");
        // Keyed by uuid with required createdAt and updatedAt integers; form_draft_attachments
        // rows point here and are deleted together with their draft.
        db.execSQL("CREATE TABLE IF NOT EXISTS `form_drafts` (`uuid` TEXT NOT NULL, `publishKey` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `data` TEXT NOT NULL, PRIMARY KEY(`uuid`))");
        // Same layout as form_attachments, but each row links to a draft through draftUuid and the
        // size column is named fileSize; mimeType and fileSize accept NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `form_draft_attachments` (`attachmentIndex` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `draftUuid` TEXT NOT NULL, `uri` TEXT NOT NULL, `filename` TEXT NOT NULL, `mimeType` TEXT, `fileSize` INTEGER, FOREIGN KEY(`draftUuid`) REFERENCES `form_drafts`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Composite key (id, type): the same numeric id can hold separate settings for each type
        // string. lastMobileViewFieldsToDisplay is the only nullable column; the compact-mode
        // flags and all lastCard values are required integers.
        db.execSQL("CREATE TABLE IF NOT EXISTS `grid_settings` (`id` INTEGER NOT NULL, `type` TEXT NOT NULL, `lastViewMode` INTEGER NOT NULL, `lastMobileViewFieldsToDisplay` TEXT, `activeFilterId` INTEGER NOT NULL, `mobileViewIsInCompactMode` INTEGER NOT NULL, `lastCardIsInCompactMode` INTEGER NOT NULL, `lastCardLevel` INTEGER NOT NULL, `lastCardPivotColumnId` INTEGER NOT NULL, `lastCardCalculatedValueColumnId` INTEGER NOT NULL, `lastCardCalculatedValueFunction` INTEGER NOT NULL, PRIMARY KEY(`id`, `type`))");
        // Keyed by (id, type). name uses COLLATE LOCALIZED, the Android collation that follows the
        // device locale, so comparisons and ORDER BY on name use locale rules. typeOrder,
        // localItem, readOnly and availableOffline are required integers; favorite and the text
        // columns besides id and type may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `home_table` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `workspaceId` TEXT, `accessLevel` TEXT, `permissions` TEXT, `typeOrder` INTEGER NOT NULL, `localItem` INTEGER NOT NULL, `parentId` TEXT, `parentType` TEXT, `favorite` INTEGER, `readOnly` INTEGER NOT NULL, `name` TEXT COLLATE LOCALIZED, `permalink` TEXT, `formQueryParams` TEXT, `availableOffline` INTEGER NOT NULL, PRIMARY KEY(`id`, `type`))");
        // Three-part key (id, height, width): one image id can map to a separate url and
        // expiration for each size. Every column is required, including the isOffline integer.
        db.execSQL("CREATE TABLE IF NOT EXISTS `image_map_table` (`id` TEXT NOT NULL, `height` INTEGER NOT NULL, `width` INTEGER NOT NULL, `url` TEXT NOT NULL, `expiration` INTEGER NOT NULL, `isOffline` INTEGER NOT NULL, PRIMARY KEY(`id`, `height`, `width`))");
        // Keyed by (id, type), with required sort and filterTypes text columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `local_container_table` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `sort` TEXT NOT NULL, `filterTypes` TEXT NOT NULL, PRIMARY KEY(`id`, `type`))");
        // Keyed by the integer id alone. pendingDeletion, createdAt, status, tabType, type and
        // triggeredByDisplayName are required; message, subject, subtype, title,
        // triggeredByImageId and triggeredByJson may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `notifications` (`createdAt` INTEGER NOT NULL, `id` INTEGER NOT NULL, `message` TEXT, `status` TEXT NOT NULL, `subject` TEXT, `subtype` TEXT, `tabType` TEXT NOT NULL, `title` TEXT, `triggeredByDisplayName` TEXT NOT NULL, `triggeredByImageId` TEXT, `triggeredByJson` TEXT, `type` TEXT NOT NULL, `pendingDeletion` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // One row per appId, with required sortBy and sortOrder text.
        db.execSQL("CREATE TABLE IF NOT EXISTS `portfolio_project_list_settings` (`appId` TEXT NOT NULL, `sortBy` TEXT NOT NULL, `sortOrder` TEXT NOT NULL, PRIMARY KEY(`appId`))");
        // Keyed by (id, type) like home_table, with a required accessedTimestamp and localItem,
        // and name compared with the locale collation.
        db.execSQL("CREATE TABLE IF NOT EXISTS `recents_table` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `accessedTimestamp` INTEGER NOT NULL, `localItem` INTEGER NOT NULL, `name` TEXT COLLATE LOCALIZED, `accessLevel` TEXT, `permalink` TEXT, PRIMARY KEY(`id`, `type`))");
        // targetObjectId defaults to -1, so an insert that omits it stores -1 instead of failing
        // NOT NULL. Because it is part of the key (query, targetObjectId), one query text can be
        // stored once with -1 and once for each other target id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `search_history_table` (`query` TEXT NOT NULL, `lastSearched` INTEGER NOT NULL, `targetObjectId` INTEGER NOT NULL DEFAULT -1, `itemType` TEXT, PRIMARY KEY(`query`, `targetObjectId`))");
        // rowId is the AUTOINCREMENT key, so the id column carries no uniqueness and the same
        // template id may appear on several rows. category and name both use the locale collation;
        // name is required, category is not.
        db.execSQL("CREATE TABLE IF NOT EXISTS `templates_table` (`blank` INTEGER NOT NULL, `category` TEXT COLLATE LOCALIZED, `description` TEXT NOT NULL, `id` INTEGER NOT NULL, `image` TEXT, `language` TEXT NOT NULL, `name` TEXT NOT NULL COLLATE LOCALIZED, `rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // appType defaults to 'BASIC' when an insert omits it, and validation below expects
        // exactly that default text. id and directId are required; name, the image fields,
        // description, brandColor, owner fields and updatedAt may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `workapps_table` (`id` TEXT NOT NULL, `name` TEXT COLLATE LOCALIZED, `appType` TEXT NOT NULL DEFAULT 'BASIC', `appLogo` TEXT, `appImage` TEXT, `appIcon` TEXT, `brandColor` INTEGER, `description` TEXT, `directId` TEXT NOT NULL, `appOwnerEmail` TEXT, `appOwnerFirstName` TEXT, `appOwnerLastName` TEXT, `updatedAt` INTEGER, PRIMARY KEY(`id`))");
        // One row per publishKey; queryString is the only nullable column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `offline_forms` (`publishKey` TEXT NOT NULL, `queryString` TEXT, `formName` TEXT NOT NULL, `data` TEXT NOT NULL, `lastModified` INTEGER NOT NULL, PRIMARY KEY(`publishKey`))");
        // Parent table of offline_dashboard_widgets, keyed by the integer id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `offline_dashboards` (`id` INTEGER NOT NULL, `dashboardName` TEXT NOT NULL, `dashboard` TEXT NOT NULL, `lastModified` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Unlike the other child tables, both actions CASCADE here: changing a dashboard's id
        // rewrites dashboardId on its widgets, and deleting the dashboard deletes them.
        db.execSQL("CREATE TABLE IF NOT EXISTS `offline_dashboard_widgets` (`id` INTEGER NOT NULL, `dashboardId` INTEGER NOT NULL, `widget` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`dashboardId`) REFERENCES `offline_dashboards`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Index on the foreign key column so SQLite can find a dashboard's widgets without a full
        // scan when the parent row is deleted or its id changes; validation expects this index by
        // exactly this name.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_offline_dashboard_widgets_dashboardId` ON `offline_dashboard_widgets` (`dashboardId`)");
        // Every column is required; name uses the locale collation.
        db.execSQL("CREATE TABLE IF NOT EXISTS `collections` (`id` TEXT NOT NULL, `workspaceId` TEXT NOT NULL, `workspaceName` TEXT NOT NULL, `name` TEXT NOT NULL COLLATE LOCALIZED, `permissions` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Each page names its collection through collectionId; deleting a collection deletes its
        // pages, while changing a referenced collection id is checked rather than cascaded.
        db.execSQL("CREATE TABLE IF NOT EXISTS `collection_pages` (`id` TEXT NOT NULL, `collectionId` TEXT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `url` TEXT, `maskedObjectId` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`collectionId`) REFERENCES `collections`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Same role as the widget index, here on collectionId so cascading deletes from
        // collections find their pages quickly.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_collection_pages_collectionId` ON `collection_pages` (`collectionId`)");
        // Holds the schema identity that RoomOpenHelper reads on later opens; it is not an entity
        // table and is not dropped, cleared or tracked anywhere in this class.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row at the fixed id, so rerunning this method still
        // leaves exactly one row, whose hash equals the identity hash passed to RoomOpenHelper.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b9b71cefdfc14d52ef21c19096346809')");
      }

      // Used for destructive migration: drops all 25 entity tables, leaving room_master_table in
      // place, then tells each registered callback through onDestructiveMigration. RoomOpenHelper
      // then calls createAllTables, so data in these tables is lost.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `attachment_map_table`");
        db.execSQL("DROP TABLE IF EXISTS `async_conversations`");
        db.execSQL("DROP TABLE IF EXISTS `contacts`");
        db.execSQL("DROP TABLE IF EXISTS `async_comment_attachments`");
        db.execSQL("DROP TABLE IF EXISTS `account`");
        db.execSQL("DROP TABLE IF EXISTS `dashboard_settings`");
        db.execSQL("DROP TABLE IF EXISTS `form_attachments`");
        db.execSQL("DROP TABLE IF EXISTS `form_submission`");
        db.execSQL("DROP TABLE IF EXISTS `form_drafts`");
        db.execSQL("DROP TABLE IF EXISTS `form_draft_attachments`");
        db.execSQL("DROP TABLE IF EXISTS `grid_settings`");
        db.execSQL("DROP TABLE IF EXISTS `home_table`");
        db.execSQL("DROP TABLE IF EXISTS `image_map_table`");
        db.execSQL("DROP TABLE IF EXISTS `local_container_table`");
        db.execSQL("DROP TABLE IF EXISTS `notifications`");
        db.execSQL("DROP TABLE IF EXISTS `portfolio_project_list_settings`");
        db.execSQL("DROP TABLE IF EXISTS `recents_table`");
        db.execSQL("DROP TABLE IF EXISTS `search_history_table`");
        db.execSQL("DROP TABLE IF EXISTS `templates_table`");
        db.execSQL("DROP TABLE IF EXISTS `workapps_table`");
        db.execSQL("DROP TABLE IF EXISTS `offline_forms`");
        db.execSQL("DROP TABLE IF EXISTS `offline_dashboards`");
        db.execSQL("DROP TABLE IF EXISTS `offline_dashboard_widgets`");
        db.execSQL("DROP TABLE IF EXISTS `collections`");
        db.execSQL("DROP TABLE IF EXISTS `collection_pages`");
        // mCallbacks is null when no callbacks were registered, hence the guard. Callbacks run
        // only after every table is gone.
        if (mCallbacks != null) {
          // The size is read once before the loop, so callbacks are visited by index in list order
          // and one added while the loop runs is not reached.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // Runs after createAllTables on a fresh file and forwards the event to each registered
      // callback in list order; no tables are touched here.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      // Called each time the helper opens a connection, after any create or migration and after
      // validation has passed.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stores the connection in the superclass first, so code reached through the later steps
        // and the callbacks can already use it.
        mDatabase = db;
        db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up change tracking on this connection for the tables listed in
        // createInvalidationTracker, so observers hear of later writes.
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      // Before any migration step runs, removes the sync triggers Room keeps for full-text tables
      // so steps can alter tables freely; this schema declares no full-text table.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Builds the expected TableInfo for each of the 25 tables, in createAllTables order, and
      // compares it with what TableInfo.read finds in the file. Each Column entry gives name, type
      // affinity, the NOT NULL flag, position in the primary key (0 when outside it) and the
      // default value. The first mismatch returns at once with a message naming the table, its
      // entity class, and both descriptions; when all match, a true result with no message is
      // returned.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Capacity 11 equals this table's column count. attachmentId sits at key position 1 and
        // sheetId at 2, matching PRIMARY KEY(attachmentId, sheetId); swapping those numbers would
        // make the check fail against a file built by the statement above.
        final HashMap<String, TableInfo.Column> _columnsAttachmentMapTable = new HashMap<String, TableInfo.Column>(11);
        _columnsAttachmentMapTable.put("attachmentId", new TableInfo.Column("attachmentId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachmentMapTable.put("createdByEmail", new TableInfo.Column("createdByEmail", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachmentMapTable.put("createdByName", new TableInfo.Column("createdByName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachmentMapTable.put("expiration", new TableInfo.Column("expiration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachmentMapTable.put("mimeType", new TableInfo.Column("mimeType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachmentMapTable.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachmentMapTable.put("sheetId", new TableInfo.Column("sheetId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachmentMapTable.put("sizeInKb", new TableInfo.Column("sizeInKb", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachmentMapTable.put("subType", new TableInfo.Column("subType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachmentMapTable.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachmentMapTable.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are expected for this table, so a file whose table carried
        // one would also differ from the expected description.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAttachmentMapTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAttachmentMapTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAttachmentMapTable = new TableInfo("attachment_map_table", _columnsAttachmentMapTable, _foreignKeysAttachmentMapTable, _indicesAttachmentMapTable);
        final TableInfo _existingAttachmentMapTable = TableInfo.read(db, "attachment_map_table");
        // A mismatch returns straight away, so later tables aren't checked and the message reports
        // only this one; RoomOpenHelper then rejects the open with that message.
        if (!_infoAttachmentMapTable.equals(_existingAttachmentMapTable)) {
          return new RoomOpenHelper.ValidationResult(false, "attachment_map_table(com.cytefen.android.repositories.attachmentmap.AttachmentMapDatabaseItem).\n"
                  + " Expected:\n" + _infoAttachmentMapTable + "\n"
                  + " Found:\n" + _existingAttachmentMapTable);
        }
        // The three nullable columns, rowId, parentThreadId and commentId, carry false for NOT
        // NULL; each flag must mirror the table statement, or validation rejects a file built from
        // it.
        final HashMap<String, TableInfo.Column> _columnsAsyncConversations = new HashMap<String, TableInfo.Column>(7);
        _columnsAsyncConversations.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAsyncConversations.put("sheetId", new TableInfo.Column("sheetId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAsyncConversations.put("rowId", new TableInfo.Column("rowId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAsyncConversations.put("parentThreadId", new TableInfo.Column("parentThreadId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAsyncConversations.put("commentId", new TableInfo.Column("commentId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAsyncConversations.put("comment", new TableInfo.Column("comment", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAsyncConversations.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAsyncConversations = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAsyncConversations = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAsyncConversations = new TableInfo("async_conversations", _columnsAsyncConversations, _foreignKeysAsyncConversations, _indicesAsyncConversations);
        final TableInfo _existingAsyncConversations = TableInfo.read(db, "async_conversations");
        if (!_infoAsyncConversations.equals(_existingAsyncConversations)) {
          return new RoomOpenHelper.ValidationResult(false, "async_conversations(com.cytefen.android.repositories.conversations.db.CommentDatabaseItem).\n"
                  + " Expected:\n" + _infoAsyncConversations + "\n"
                  + " Found:\n" + _existingAsyncConversations);
        }
        // idx is key position 1; name and email are required text.
        final HashMap<String, TableInfo.Column> _columnsContacts = new HashMap<String, TableInfo.Column>(3);
        _columnsContacts.put("idx", new TableInfo.Column("idx", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("email", new TableInfo.Column("email", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContacts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContacts = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContacts = new TableInfo("contacts", _columnsContacts, _foreignKeysContacts, _indicesContacts);
        final TableInfo _existingContacts = TableInfo.read(db, "contacts");
        if (!_infoContacts.equals(_existingContacts)) {
          return new RoomOpenHelper.ValidationResult(false, "contacts(com.cytefen.android.repositories.contacts.ContactsDatabaseItem).\n"
                  + " Expected:\n" + _infoContacts + "\n"
                  + " Found:\n" + _existingContacts);
        }
        // Capacity 12 for twelve columns; only documentIdForUri and personaIdForUri are marked
        // nullable.
        final HashMap<String, TableInfo.Column> _columnsAsyncCommentAttachments = new HashMap<String, TableInfo.Column>(12);
        _columnsAsyncCommentAttachments.put("attachmentUuid", new TableInfo.Column("attachmentUuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAsyncCommentAttachments.put("commentUuid", new TableInfo.Column("commentUuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAsyncCommentAttachments.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAsyncCommentAttachments.put("uri", new TableInfo.Column("uri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAsyncCommentAttachments.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAsyncCommentAttachments.put("filename", new TableInfo.Column("filename", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAsyncCommentAttachments.put("mimeType", new TableInfo.Column("mimeType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAsyncCommentAttachments.put("attachmentType", new TableInfo.Column("attachmentType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAsyncCommentAttachments.put("attachmentStatus", new TableInfo.Column("attachmentStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAsyncCommentAttachments.put("lastUpdatedAt", new TableInfo.Column("lastUpdatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAsyncCommentAttachments.put("documentIdForUri", new TableInfo.Column("documentIdForUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAsyncCommentAttachments.put("personaIdForUri", new TableInfo.Column("personaIdForUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // One foreign key is expected. ForeignKey takes the referenced table, the ON DELETE
        // action, the ON UPDATE action, then child and parent column lists, so this reads
        // commentUuid to async_conversations.uuid with delete CASCADE and update NO ACTION.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAsyncCommentAttachments = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysAsyncCommentAttachments.add(new TableInfo.ForeignKey("async_conversations", "CASCADE", "NO ACTION", Arrays.asList("commentUuid"), Arrays.asList("uuid")));
        // No index is declared on commentUuid, and none is expected.
        final HashSet<TableInfo.Index> _indicesAsyncCommentAttachments = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAsyncCommentAttachments = new TableInfo("async_comment_attachments", _columnsAsyncCommentAttachments, _foreignKeysAsyncCommentAttachments, _indicesAsyncCommentAttachments);
        final TableInfo _existingAsyncCommentAttachments = TableInfo.read(db, "async_comment_attachments");
        if (!_infoAsyncCommentAttachments.equals(_existingAsyncCommentAttachments)) {
          return new RoomOpenHelper.ValidationResult(false, "async_comment_attachments(com.cytefen.android.repositories.conversations.db.CommentAttachmentDatabaseItem).\n"
                  + " Expected:\n" + _infoAsyncCommentAttachments + "\n"
                  + " Found:\n" + _existingAsyncCommentAttachments);
        }
        // entry_name is the key column; both columns are required text.
        final HashMap<String, TableInfo.Column> _columnsAccount = new HashMap<String, TableInfo.Column>(2);
        _columnsAccount.put("entry_name", new TableInfo.Column("entry_name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccount.put("entry_value", new TableInfo.Column("entry_value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAccount = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAccount = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAccount = new TableInfo("account", _columnsAccount, _foreignKeysAccount, _indicesAccount);
        final TableInfo _existingAccount = TableInfo.read(db, "account");
        if (!_infoAccount.equals(_existingAccount)) {
          return new RoomOpenHelper.ValidationResult(false, "account(com.cytefen.android.repositories.accountinfo.CurrentAccountDatabaseItem).\n"
                  + " Expected:\n" + _infoAccount + "\n"
                  + " Found:\n" + _existingAccount);
        }
        // id is the integer key; both settings columns are required.
        final HashMap<String, TableInfo.Column> _columnsDashboardSettings = new HashMap<String, TableInfo.Column>(3);
        _columnsDashboardSettings.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDashboardSettings.put("lastViewMode", new TableInfo.Column("lastViewMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDashboardSettings.put("storedViewModePriorities", new TableInfo.Column("storedViewModePriorities", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDashboardSettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDashboardSettings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDashboardSettings = new TableInfo("dashboard_settings", _columnsDashboardSettings, _foreignKeysDashboardSettings, _indicesDashboardSettings);
        final TableInfo _existingDashboardSettings = TableInfo.read(db, "dashboard_settings");
        if (!_infoDashboardSettings.equals(_existingDashboardSettings)) {
          return new RoomOpenHelper.ValidationResult(false, "dashboard_settings(com.cytefen.android.repositories.localsettings.DashboardSettingsDatabaseItem).\n"
                  + " Expected:\n" + _infoDashboardSettings + "\n"
                  + " Found:\n" + _existingDashboardSettings);
        }
        // attachmentIndex is key position 1; TableInfo.Column records only the key position, not
        // AUTOINCREMENT, so that keyword plays no part in this comparison.
        final HashMap<String, TableInfo.Column> _columnsFormAttachments = new HashMap<String, TableInfo.Column>(6);
        _columnsFormAttachments.put("attachmentIndex", new TableInfo.Column("attachmentIndex", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormAttachments.put("submissionUuid", new TableInfo.Column("submissionUuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormAttachments.put("uri", new TableInfo.Column("uri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormAttachments.put("filename", new TableInfo.Column("filename", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormAttachments.put("mimeType", new TableInfo.Column("mimeType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormAttachments.put("filesize", new TableInfo.Column("filesize", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Expects submissionUuid to reference form_submission.uuid with delete CASCADE and update
        // NO ACTION.
        final HashSet<TableInfo.ForeignKey> _foreignKeysFormAttachments = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysFormAttachments.add(new TableInfo.ForeignKey("form_submission", "CASCADE", "NO ACTION", Arrays.asList("submissionUuid"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesFormAttachments = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFormAttachments = new TableInfo("form_attachments", _columnsFormAttachments, _foreignKeysFormAttachments, _indicesFormAttachments);
        final TableInfo _existingFormAttachments = TableInfo.read(db, "form_attachments");
        if (!_infoFormAttachments.equals(_existingFormAttachments)) {
          return new RoomOpenHelper.ValidationResult(false, "form_attachments(com.cytefen.android.repositories.forms.FormSubmissionAttachmentDatabaseItem).\n"
                  + " Expected:\n" + _infoFormAttachments + "\n"
                  + " Found:\n" + _existingFormAttachments);
        }
        // uuid is the only key column even though it is listed fourth; publishKey has position 0.
        // The columns are compared as a map, so their order here doesn't matter.
        final HashMap<String, TableInfo.Column> _columnsFormSubmission = new HashMap<String, TableInfo.Column>(7);
        _columnsFormSubmission.put("publishKey", new TableInfo.Column("publishKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormSubmission.put("recoveryInfo", new TableInfo.Column("recoveryInfo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormSubmission.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormSubmission.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormSubmission.put("submittedAt", new TableInfo.Column("submittedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormSubmission.put("wasMarkedOffline", new TableInfo.Column("wasMarkedOffline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormSubmission.put("failedToSubmit", new TableInfo.Column("failedToSubmit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFormSubmission = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFormSubmission = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFormSubmission = new TableInfo("form_submission", _columnsFormSubmission, _foreignKeysFormSubmission, _indicesFormSubmission);
        final TableInfo _existingFormSubmission = TableInfo.read(db, "form_submission");
        if (!_infoFormSubmission.equals(_existingFormSubmission)) {
          return new RoomOpenHelper.ValidationResult(false, "form_submission(com.cytefen.android.repositories.forms.FormSubmissionDatabaseItem).\n"
                  + " Expected:\n" + _infoFormSubmission + "\n"
                  + " Found:\n" + _existingFormSubmission);
        }
        // uuid is key position 1; the two timestamps and data are required.
        final HashMap<String, TableInfo.Column> _columnsFormDrafts = new HashMap<String, TableInfo.Column>(5);
        _columnsFormDrafts.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormDrafts.put("publishKey", new TableInfo.Column("publishKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormDrafts.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormDrafts.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormDrafts.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFormDrafts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFormDrafts = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFormDrafts = new TableInfo("form_drafts", _columnsFormDrafts, _foreignKeysFormDrafts, _indicesFormDrafts);
        final TableInfo _existingFormDrafts = TableInfo.read(db, "form_drafts");
        if (!_infoFormDrafts.equals(_existingFormDrafts)) {
          return new RoomOpenHelper.ValidationResult(false, "form_drafts(com.cytefen.android.repositories.forms.FormDraftDatabaseItem).\n"
                  + " Expected:\n" + _infoFormDrafts + "\n"
                  + " Found:\n" + _existingFormDrafts);
        }
        // Same shape as the form_attachments check, with draftUuid as the link and fileSize
        // spelled as in its table statement.
        final HashMap<String, TableInfo.Column> _columnsFormDraftAttachments = new HashMap<String, TableInfo.Column>(6);
        _columnsFormDraftAttachments.put("attachmentIndex", new TableInfo.Column("attachmentIndex", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormDraftAttachments.put("draftUuid", new TableInfo.Column("draftUuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormDraftAttachments.put("uri", new TableInfo.Column("uri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormDraftAttachments.put("filename", new TableInfo.Column("filename", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormDraftAttachments.put("mimeType", new TableInfo.Column("mimeType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormDraftAttachments.put("fileSize", new TableInfo.Column("fileSize", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Expects draftUuid to reference form_drafts.uuid, with delete CASCADE and update NO
        // ACTION.
        final HashSet<TableInfo.ForeignKey> _foreignKeysFormDraftAttachments = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysFormDraftAttachments.add(new TableInfo.ForeignKey("form_drafts", "CASCADE", "NO ACTION", Arrays.asList("draftUuid"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesFormDraftAttachments = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFormDraftAttachments = new TableInfo("form_draft_attachments", _columnsFormDraftAttachments, _foreignKeysFormDraftAttachments, _indicesFormDraftAttachments);
        final TableInfo _existingFormDraftAttachments = TableInfo.read(db, "form_draft_attachments");
        if (!_infoFormDraftAttachments.equals(_existingFormDraftAttachments)) {
          return new RoomOpenHelper.ValidationResult(false, "form_draft_attachments(com.cytefen.android.repositories.forms.FormDraftAttachmentDatabaseItem).\n"
                  + " Expected:\n" + _infoFormDraftAttachments + "\n"
                  + " Found:\n" + _existingFormDraftAttachments);
        }
        // id and type take key positions 1 and 2; lastMobileViewFieldsToDisplay is the only column
        // with NOT NULL false.
        final HashMap<String, TableInfo.Column> _columnsGridSettings = new HashMap<String, TableInfo.Column>(11);
        _columnsGridSettings.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGridSettings.put("type", new TableInfo.Column("type", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGridSettings.put("lastViewMode", new TableInfo.Column("lastViewMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGridSettings.put("lastMobileViewFieldsToDisplay", new TableInfo.Column("lastMobileViewFieldsToDisplay", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGridSettings.put("activeFilterId", new TableInfo.Column("activeFilterId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGridSettings.put("mobileViewIsInCompactMode", new TableInfo.Column("mobileViewIsInCompactMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGridSettings.put("lastCardIsInCompactMode", new TableInfo.Column("lastCardIsInCompactMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGridSettings.put("lastCardLevel", new TableInfo.Column("lastCardLevel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGridSettings.put("lastCardPivotColumnId", new TableInfo.Column("lastCardPivotColumnId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGridSettings.put("lastCardCalculatedValueColumnId", new TableInfo.Column("lastCardCalculatedValueColumnId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGridSettings.put("lastCardCalculatedValueFunction", new TableInfo.Column("lastCardCalculatedValueFunction", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGridSettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGridSettings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGridSettings = new TableInfo("grid_settings", _columnsGridSettings, _foreignKeysGridSettings, _indicesGridSettings);
        final TableInfo _existingGridSettings = TableInfo.read(db, "grid_settings");
        if (!_infoGridSettings.equals(_existingGridSettings)) {
          return new RoomOpenHelper.ValidationResult(false, "grid_settings(com.cytefen.android.repositories.localsettings.GridSettingsDatabaseItem).\n"
                  + " Expected:\n" + _infoGridSettings + "\n"
                  + " Found:\n" + _existingGridSettings);
        }
        // Fifteen columns with id and type as key positions 1 and 2. TableInfo.Column holds no
        // collation, so the expected name entry records only its TEXT type and nullability.
        final HashMap<String, TableInfo.Column> _columnsHomeTable = new HashMap<String, TableInfo.Column>(15);
        _columnsHomeTable.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeTable.put("type", new TableInfo.Column("type", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeTable.put("workspaceId", new TableInfo.Column("workspaceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeTable.put("accessLevel", new TableInfo.Column("accessLevel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeTable.put("permissions", new TableInfo.Column("permissions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeTable.put("typeOrder", new TableInfo.Column("typeOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeTable.put("localItem", new TableInfo.Column("localItem", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeTable.put("parentId", new TableInfo.Column("parentId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeTable.put("parentType", new TableInfo.Column("parentType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeTable.put("favorite", new TableInfo.Column("favorite", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeTable.put("readOnly", new TableInfo.Column("readOnly", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeTable.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeTable.put("permalink", new TableInfo.Column("permalink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeTable.put("formQueryParams", new TableInfo.Column("formQueryParams", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeTable.put("availableOffline", new TableInfo.Column("availableOffline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHomeTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHomeTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHomeTable = new TableInfo("home_table", _columnsHomeTable, _foreignKeysHomeTable, _indicesHomeTable);
        final TableInfo _existingHomeTable = TableInfo.read(db, "home_table");
        if (!_infoHomeTable.equals(_existingHomeTable)) {
          return new RoomOpenHelper.ValidationResult(false, "home_table(com.cytefen.android.repositories.home.HomeDatabaseItem).\n"
                  + " Expected:\n" + _infoHomeTable + "\n"
                  + " Found:\n" + _existingHomeTable);
        }
        // Key positions 1, 2 and 3 follow PRIMARY KEY(id, height, width); changing that order in
        // either place breaks the match.
        final HashMap<String, TableInfo.Column> _columnsImageMapTable = new HashMap<String, TableInfo.Column>(6);
        _columnsImageMapTable.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageMapTable.put("height", new TableInfo.Column("height", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageMapTable.put("width", new TableInfo.Column("width", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageMapTable.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageMapTable.put("expiration", new TableInfo.Column("expiration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageMapTable.put("isOffline", new TableInfo.Column("isOffline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysImageMapTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesImageMapTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoImageMapTable = new TableInfo("image_map_table", _columnsImageMapTable, _foreignKeysImageMapTable, _indicesImageMapTable);
        final TableInfo _existingImageMapTable = TableInfo.read(db, "image_map_table");
        if (!_infoImageMapTable.equals(_existingImageMapTable)) {
          return new RoomOpenHelper.ValidationResult(false, "image_map_table(com.cytefen.android.repositories.imagemap.ImageMapDatabaseItem).\n"
                  + " Expected:\n" + _infoImageMapTable + "\n"
                  + " Found:\n" + _existingImageMapTable);
        }
        // id and type are key positions 1 and 2; sort and filterTypes are required.
        final HashMap<String, TableInfo.Column> _columnsLocalContainerTable = new HashMap<String, TableInfo.Column>(4);
        _columnsLocalContainerTable.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalContainerTable.put("type", new TableInfo.Column("type", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalContainerTable.put("sort", new TableInfo.Column("sort", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalContainerTable.put("filterTypes", new TableInfo.Column("filterTypes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalContainerTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalContainerTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocalContainerTable = new TableInfo("local_container_table", _columnsLocalContainerTable, _foreignKeysLocalContainerTable, _indicesLocalContainerTable);
        final TableInfo _existingLocalContainerTable = TableInfo.read(db, "local_container_table");
        if (!_infoLocalContainerTable.equals(_existingLocalContainerTable)) {
          return new RoomOpenHelper.ValidationResult(false, "local_container_table(com.cytefen.android.repositories.home.LocalContainerDatabaseItem).\n"
                  + " Expected:\n" + _infoLocalContainerTable + "\n"
                  + " Found:\n" + _existingLocalContainerTable);
        }
        // id is key position 1 though listed second; createdAt, listed first, is a plain required
        // integer.
        final HashMap<String, TableInfo.Column> _columnsNotifications = new HashMap<String, TableInfo.Column>(13);
        _columnsNotifications.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotifications.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotifications.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotifications.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotifications.put("subject", new TableInfo.Column("subject", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotifications.put("subtype", new TableInfo.Column("subtype", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotifications.put("tabType", new TableInfo.Column("tabType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotifications.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotifications.put("triggeredByDisplayName", new TableInfo.Column("triggeredByDisplayName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotifications.put("triggeredByImageId", new TableInfo.Column("triggeredByImageId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotifications.put("triggeredByJson", new TableInfo.Column("triggeredByJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotifications.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotifications.put("pendingDeletion", new TableInfo.Column("pendingDeletion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotifications = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotifications = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotifications = new TableInfo("notifications", _columnsNotifications, _foreignKeysNotifications, _indicesNotifications);
        final TableInfo _existingNotifications = TableInfo.read(db, "notifications");
        if (!_infoNotifications.equals(_existingNotifications)) {
          return new RoomOpenHelper.ValidationResult(false, "notifications(com.cytefen.android.repositories.notifications.NotificationsDatabaseItem).\n"
                  + " Expected:\n" + _infoNotifications + "\n"
                  + " Found:\n" + _existingNotifications);
        }
        // appId is key position 1; both sort columns are required text.
        final HashMap<String, TableInfo.Column> _columnsPortfolioProjectListSettings = new HashMap<String, TableInfo.Column>(3);
        _columnsPortfolioProjectListSettings.put("appId", new TableInfo.Column("appId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPortfolioProjectListSettings.put("sortBy", new TableInfo.Column("sortBy", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPortfolioProjectListSettings.put("sortOrder", new TableInfo.Column("sortOrder", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPortfolioProjectListSettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPortfolioProjectListSettings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPortfolioProjectListSettings = new TableInfo("portfolio_project_list_settings", _columnsPortfolioProjectListSettings, _foreignKeysPortfolioProjectListSettings, _indicesPortfolioProjectListSettings);
        final TableInfo _existingPortfolioProjectListSettings = TableInfo.read(db, "portfolio_project_list_settings");
        if (!_infoPortfolioProjectListSettings.equals(_existingPortfolioProjectListSettings)) {
          return new RoomOpenHelper.ValidationResult(false, "portfolio_project_list_settings(com.cytefen.android.repositories.localsettings.PortfolioProjectListSettingsDatabaseItem).\n"
                  + " Expected:\n" + _infoPortfolioProjectListSettings + "\n"
                  + " Found:\n" + _existingPortfolioProjectListSettings);
        }
        // id and type take key positions 1 and 2; name, accessLevel and permalink are nullable.
        final HashMap<String, TableInfo.Column> _columnsRecentsTable = new HashMap<String, TableInfo.Column>(7);
        _columnsRecentsTable.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentsTable.put("type", new TableInfo.Column("type", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentsTable.put("accessedTimestamp", new TableInfo.Column("accessedTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentsTable.put("localItem", new TableInfo.Column("localItem", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentsTable.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentsTable.put("accessLevel", new TableInfo.Column("accessLevel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentsTable.put("permalink", new TableInfo.Column("permalink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecentsTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecentsTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecentsTable = new TableInfo("recents_table", _columnsRecentsTable, _foreignKeysRecentsTable, _indicesRecentsTable);
        final TableInfo _existingRecentsTable = TableInfo.read(db, "recents_table");
        if (!_infoRecentsTable.equals(_existingRecentsTable)) {
          return new RoomOpenHelper.ValidationResult(false, "recents_table(com.cytefen.android.repositories.recents.RecentsDatabaseItem).\n"
                  + " Expected:\n" + _infoRecentsTable + "\n"
                  + " Found:\n" + _existingRecentsTable);
        }
        // targetObjectId is key position 2 and expects the default -1 as SQL text; it is compared
        // with the default the file reports for that column, so a file whose column lacks the
        // default fails validation.
        final HashMap<String, TableInfo.Column> _columnsSearchHistoryTable = new HashMap<String, TableInfo.Column>(4);
        _columnsSearchHistoryTable.put("query", new TableInfo.Column("query", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchHistoryTable.put("lastSearched", new TableInfo.Column("lastSearched", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchHistoryTable.put("targetObjectId", new TableInfo.Column("targetObjectId", "INTEGER", true, 2, "-1", TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchHistoryTable.put("itemType", new TableInfo.Column("itemType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearchHistoryTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearchHistoryTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSearchHistoryTable = new TableInfo("search_history_table", _columnsSearchHistoryTable, _foreignKeysSearchHistoryTable, _indicesSearchHistoryTable);
        final TableInfo _existingSearchHistoryTable = TableInfo.read(db, "search_history_table");
        if (!_infoSearchHistoryTable.equals(_existingSearchHistoryTable)) {
          return new RoomOpenHelper.ValidationResult(false, "search_history_table(com.cytefen.android.repositories.searchhistory.SearchHistoryDatabaseItem).\n"
                  + " Expected:\n" + _infoSearchHistoryTable + "\n"
                  + " Found:\n" + _existingSearchHistoryTable);
        }
        // rowId is key position 1; id has position 0, which is why the same template id may repeat
        // across rows.
        final HashMap<String, TableInfo.Column> _columnsTemplatesTable = new HashMap<String, TableInfo.Column>(8);
        _columnsTemplatesTable.put("blank", new TableInfo.Column("blank", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplatesTable.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplatesTable.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplatesTable.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplatesTable.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplatesTable.put("language", new TableInfo.Column("language", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplatesTable.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplatesTable.put("rowId", new TableInfo.Column("rowId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTemplatesTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTemplatesTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTemplatesTable = new TableInfo("templates_table", _columnsTemplatesTable, _foreignKeysTemplatesTable, _indicesTemplatesTable);
        final TableInfo _existingTemplatesTable = TableInfo.read(db, "templates_table");
        if (!_infoTemplatesTable.equals(_existingTemplatesTable)) {
          return new RoomOpenHelper.ValidationResult(false, "templates_table(com.cytefen.android.repositories.templates.TemplatesDatabaseItem).\n"
                  + " Expected:\n" + _infoTemplatesTable + "\n"
                  + " Found:\n" + _existingTemplatesTable);
        }
        // appType expects the default 'BASIC' with its quotes, exactly as written in the table
        // statement.
        final HashMap<String, TableInfo.Column> _columnsWorkappsTable = new HashMap<String, TableInfo.Column>(13);
        _columnsWorkappsTable.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkappsTable.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkappsTable.put("appType", new TableInfo.Column("appType", "TEXT", true, 0, "'BASIC'", TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkappsTable.put("appLogo", new TableInfo.Column("appLogo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkappsTable.put("appImage", new TableInfo.Column("appImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkappsTable.put("appIcon", new TableInfo.Column("appIcon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkappsTable.put("brandColor", new TableInfo.Column("brandColor", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkappsTable.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkappsTable.put("directId", new TableInfo.Column("directId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkappsTable.put("appOwnerEmail", new TableInfo.Column("appOwnerEmail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkappsTable.put("appOwnerFirstName", new TableInfo.Column("appOwnerFirstName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkappsTable.put("appOwnerLastName", new TableInfo.Column("appOwnerLastName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkappsTable.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWorkappsTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWorkappsTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWorkappsTable = new TableInfo("workapps_table", _columnsWorkappsTable, _foreignKeysWorkappsTable, _indicesWorkappsTable);
        final TableInfo _existingWorkappsTable = TableInfo.read(db, "workapps_table");
        if (!_infoWorkappsTable.equals(_existingWorkappsTable)) {
          return new RoomOpenHelper.ValidationResult(false, "workapps_table(com.cytefen.android.repositories.workapps.WorkAppsDatabaseItem).\n"
                  + " Expected:\n" + _infoWorkappsTable + "\n"
                  + " Found:\n" + _existingWorkappsTable);
        }
        // publishKey is key position 1; queryString is the only nullable column.
        final HashMap<String, TableInfo.Column> _columnsOfflineForms = new HashMap<String, TableInfo.Column>(5);
        _columnsOfflineForms.put("publishKey", new TableInfo.Column("publishKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineForms.put("queryString", new TableInfo.Column("queryString", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineForms.put("formName", new TableInfo.Column("formName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineForms.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineForms.put("lastModified", new TableInfo.Column("lastModified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineForms = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOfflineForms = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOfflineForms = new TableInfo("offline_forms", _columnsOfflineForms, _foreignKeysOfflineForms, _indicesOfflineForms);
        final TableInfo _existingOfflineForms = TableInfo.read(db, "offline_forms");
        if (!_infoOfflineForms.equals(_existingOfflineForms)) {
          return new RoomOpenHelper.ValidationResult(false, "offline_forms(com.cytefen.android.repositories.forms.OfflineFormDatabaseItem).\n"
                  + " Expected:\n" + _infoOfflineForms + "\n"
                  + " Found:\n" + _existingOfflineForms);
        }
        // id is the integer key of the dashboard parent table.
        final HashMap<String, TableInfo.Column> _columnsOfflineDashboards = new HashMap<String, TableInfo.Column>(4);
        _columnsOfflineDashboards.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineDashboards.put("dashboardName", new TableInfo.Column("dashboardName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineDashboards.put("dashboard", new TableInfo.Column("dashboard", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineDashboards.put("lastModified", new TableInfo.Column("lastModified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineDashboards = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOfflineDashboards = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOfflineDashboards = new TableInfo("offline_dashboards", _columnsOfflineDashboards, _foreignKeysOfflineDashboards, _indicesOfflineDashboards);
        final TableInfo _existingOfflineDashboards = TableInfo.read(db, "offline_dashboards");
        if (!_infoOfflineDashboards.equals(_existingOfflineDashboards)) {
          return new RoomOpenHelper.ValidationResult(false, "offline_dashboards(com.cytefen.android.repositories.dashboards.db.DashboardDatabaseItem).\n"
                  + " Expected:\n" + _infoOfflineDashboards + "\n"
                  + " Found:\n" + _existingOfflineDashboards);
        }
        // id is the key; dashboardId and widget are required.
        final HashMap<String, TableInfo.Column> _columnsOfflineDashboardWidgets = new HashMap<String, TableInfo.Column>(3);
        _columnsOfflineDashboardWidgets.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineDashboardWidgets.put("dashboardId", new TableInfo.Column("dashboardId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineDashboardWidgets.put("widget", new TableInfo.Column("widget", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineDashboardWidgets = new HashSet<TableInfo.ForeignKey>(1);
        // Both actions are CASCADE for this key, unlike the NO ACTION updates on the other child
        // tables.
        _foreignKeysOfflineDashboardWidgets.add(new TableInfo.ForeignKey("offline_dashboards", "CASCADE", "CASCADE", Arrays.asList("dashboardId"), Arrays.asList("id")));
        // Expects a non-unique index on dashboardId in ascending order, which is how SQLite
        // reports an index created without ASC or DESC.
        final HashSet<TableInfo.Index> _indicesOfflineDashboardWidgets = new HashSet<TableInfo.Index>(1);
        _indicesOfflineDashboardWidgets.add(new TableInfo.Index("index_offline_dashboard_widgets_dashboardId", false, Arrays.asList("dashboardId"), Arrays.asList("ASC")));
        final TableInfo _infoOfflineDashboardWidgets = new TableInfo("offline_dashboard_widgets", _columnsOfflineDashboardWidgets, _foreignKeysOfflineDashboardWidgets, _indicesOfflineDashboardWidgets);
        final TableInfo _existingOfflineDashboardWidgets = TableInfo.read(db, "offline_dashboard_widgets");
        if (!_infoOfflineDashboardWidgets.equals(_existingOfflineDashboardWidgets)) {
          return new RoomOpenHelper.ValidationResult(false, "offline_dashboard_widgets(com.cytefen.android.repositories.dashboards.db.DashboardWidgetDatabaseItem).\n"
                  + " Expected:\n" + _infoOfflineDashboardWidgets + "\n"
                  + " Found:\n" + _existingOfflineDashboardWidgets);
        }
        // id is the key column; all five columns are required.
        final HashMap<String, TableInfo.Column> _columnsCollections = new HashMap<String, TableInfo.Column>(5);
        _columnsCollections.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("workspaceId", new TableInfo.Column("workspaceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("workspaceName", new TableInfo.Column("workspaceName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("permissions", new TableInfo.Column("permissions", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCollections = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCollections = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCollections = new TableInfo("collections", _columnsCollections, _foreignKeysCollections, _indicesCollections);
        final TableInfo _existingCollections = TableInfo.read(db, "collections");
        if (!_infoCollections.equals(_existingCollections)) {
          return new RoomOpenHelper.ValidationResult(false, "collections(com.cytefen.android.repositories.solutions.CollectionDatabaseItem).\n"
                  + " Expected:\n" + _infoCollections + "\n"
                  + " Found:\n" + _existingCollections);
        }
        // id is the key; url and maskedObjectId are the nullable columns.
        final HashMap<String, TableInfo.Column> _columnsCollectionPages = new HashMap<String, TableInfo.Column>(6);
        _columnsCollectionPages.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionPages.put("collectionId", new TableInfo.Column("collectionId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionPages.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionPages.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionPages.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionPages.put("maskedObjectId", new TableInfo.Column("maskedObjectId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Expects collectionId to reference collections.id, with delete CASCADE and update NO
        // ACTION.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCollectionPages = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysCollectionPages.add(new TableInfo.ForeignKey("collections", "CASCADE", "NO ACTION", Arrays.asList("collectionId"), Arrays.asList("id")));
        // Expects the non-unique ascending index on collectionId that createAllTables builds.
        final HashSet<TableInfo.Index> _indicesCollectionPages = new HashSet<TableInfo.Index>(1);
        _indicesCollectionPages.add(new TableInfo.Index("index_collection_pages_collectionId", false, Arrays.asList("collectionId"), Arrays.asList("ASC")));
        final TableInfo _infoCollectionPages = new TableInfo("collection_pages", _columnsCollectionPages, _foreignKeysCollectionPages, _indicesCollectionPages);
        final TableInfo _existingCollectionPages = TableInfo.read(db, "collection_pages");
        if (!_infoCollectionPages.equals(_existingCollectionPages)) {
          return new RoomOpenHelper.ValidationResult(false, "collection_pages(com.cytefen.android.repositories.solutions.CollectionPageDatabaseItem).\n"
                  + " Expected:\n" + _infoCollectionPages + "\n"
                  + " Found:\n" + _existingCollectionPages);
        }
        // Reached only when every one of the 25 tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Left empty: nothing is rebuilt after migration, matching a schema with no full-text
      // tables.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }
    }, "b9b71cefdfc14d52ef21c19096346809", "6826bbfecf600f1e3b664b82962765b8");
    // The file name comes from config; under SupportSQLiteOpenHelper a null name gives an
    // in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory in config decides which SQLite implementation backs the helper; the file is not
    // opened here.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // No full-text shadow tables and no views exist, so both maps are empty. The tracked names list
  // every entity table in createAllTables order; a table left out here would not notify observers
  // when its rows change.
  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "attachment_map_table","async_conversations","contacts","async_comment_attachments","account","dashboard_settings","form_attachments","form_submission","form_drafts","form_draft_attachments","grid_settings","home_table","image_map_table","local_container_table","notifications","portfolio_project_list_settings","recents_table","search_history_table","templates_table","workapps_table","offline_forms","offline_dashboards","offline_dashboard_widgets","collections","collection_pages");
  }

  // Deletes every row from all 25 tables while keeping the schema, the version, the identity row
  // and the cached DAOs.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the database was built to allow main-thread
    // queries.
    super.assertNotMainThread();
    // Opening the writable database here also runs onOpen if no connection is open yet, so foreign
    // keys are already enforced for the deletes.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // One transaction: either every delete commits or none does.
      super.beginTransaction();
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `attachment_map_table`");
      _db.execSQL("DELETE FROM `async_conversations`");
      _db.execSQL("DELETE FROM `contacts`");
      _db.execSQL("DELETE FROM `async_comment_attachments`");
      _db.execSQL("DELETE FROM `account`");
      _db.execSQL("DELETE FROM `dashboard_settings`");
      _db.execSQL("DELETE FROM `form_attachments`");
      _db.execSQL("DELETE FROM `form_submission`");
      _db.execSQL("DELETE FROM `form_drafts`");
      _db.execSQL("DELETE FROM `form_draft_attachments`");
      _db.execSQL("DELETE FROM `grid_settings`");
      _db.execSQL("DELETE FROM `home_table`");
      _db.execSQL("DELETE FROM `image_map_table`");
      _db.execSQL("DELETE FROM `local_container_table`");
      _db.execSQL("DELETE FROM `notifications`");
      _db.execSQL("DELETE FROM `portfolio_project_list_settings`");
      _db.execSQL("DELETE FROM `recents_table`");
      _db.execSQL("DELETE FROM `search_history_table`");
      _db.execSQL("DELETE FROM `templates_table`");
      _db.execSQL("DELETE FROM `workapps_table`");
      _db.execSQL("DELETE FROM `offline_forms`");
      _db.execSQL("DELETE FROM `offline_dashboards`");
      _db.execSQL("DELETE FROM `offline_dashboard_widgets`");
      _db.execSQL("DELETE FROM `collections`");
      _db.execSQL("DELETE FROM `collection_pages`");
      // Without this call endTransaction rolls back, as happens when any DELETE throws.
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction in finally so a failure still releases it before the exception leaves
      // this method.
      super.endTransaction();
      // Forces a full WAL checkpoint so the deletions reach the main file before vacuuming; the
      // cursor is closed at once since only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it is skipped when a caller's outer transaction is
      // still open around this call.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each of the sixteen DAO interfaces to the converter classes its implementation reports,
  // which Room checks against the converters supplied when the database is built.
  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AccountInfoDao.class, AccountInfoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AsyncCommentAttachmentDao.class, AsyncCommentAttachmentDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AsyncConversationsDao.class, AsyncConversationsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AttachmentMapDao.class, AttachmentMapDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ContactsDao.class, ContactsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FormDao.class, FormDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(HomeDao.class, HomeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ImageMapDao.class, ImageMapDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LocalSettingsDao.class, LocalSettingsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(NotificationsDao.class, NotificationsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RecentsDao.class, RecentsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SearchHistoryDao.class, SearchHistoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TemplatesDao.class, TemplatesDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WorkAppsDao.class, WorkAppsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DashboardsDao.class, DashboardsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CollectionsDao.class, CollectionsDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Empty set: none of the auto migrations listed below needs a spec object.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Lists seven automatic steps: 8 to 9, then each step from 12 to 13 through 17 to 18. The spec
  // map isn't read, since no step needs one. Upgrades crossing 9 to 12, or starting before 8, need
  // a path from migrations added elsewhere, which Room merges with these when choosing a path.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    _autoMigrations.add(new CytefenRoomDatabase_AutoMigration_8_9_Impl());
    _autoMigrations.add(new CytefenRoomDatabase_AutoMigration_12_13_Impl());
    _autoMigrations.add(new CytefenRoomDatabase_AutoMigration_13_14_Impl());
    _autoMigrations.add(new CytefenRoomDatabase_AutoMigration_14_15_Impl());
    _autoMigrations.add(new CytefenRoomDatabase_AutoMigration_15_16_Impl());
    _autoMigrations.add(new CytefenRoomDatabase_AutoMigration_16_17_Impl());
    _autoMigrations.add(new CytefenRoomDatabase_AutoMigration_17_18_Impl());
    return _autoMigrations;
  }

  // Double-checked lazy creation: the unlocked read returns the cached DAO on the fast path; on a
  // miss, the lock on this database plus a second null check make sure only one
  // AccountInfoDao_Impl is built even when threads race, and every caller gets that same instance.
  @Override
  public AccountInfoDao accountInfoDao$Repositories_release() {
    if (_accountInfoDao != null) {
      return _accountInfoDao;
    } else {
      synchronized(this) {
        // Second check under the lock: another thread may have created the DAO between the first
        // check and taking the lock.
        if(_accountInfoDao == null) {
          _accountInfoDao = new AccountInfoDao_Impl(this);
        }
        return _accountInfoDao;
      }
    }
  }

  // Same pattern for the comment-attachment DAO. All sixteen getters lock this same object, so
  // first calls for different DAOs made at the same moment briefly wait on one another.
  @Override
  public AsyncCommentAttachmentDao asyncCommentAttachmentDao$Repositories_release() {
    if (_asyncCommentAttachmentDao != null) {
      return _asyncCommentAttachmentDao;
    } else {
      synchronized(this) {
        if(_asyncCommentAttachmentDao == null) {
          _asyncCommentAttachmentDao = new AsyncCommentAttachmentDao_Impl(this);
        }
        return _asyncCommentAttachmentDao;
      }
    }
  }

  // Builds AsyncConversationsDao_Impl with this database on first use; later calls take the
  // unlocked path.
  @Override
  public AsyncConversationsDao asyncConversationsDao$Repositories_release() {
    if (_asyncConversationsDao != null) {
      return _asyncConversationsDao;
    } else {
      synchronized(this) {
        if(_asyncConversationsDao == null) {
          _asyncConversationsDao = new AsyncConversationsDao_Impl(this);
        }
        return _asyncConversationsDao;
      }
    }
  }

  // The DAO built here holds a reference to this database and lives as long as this object does.
  @Override
  public AttachmentMapDao attachmentMapDao$Repositories_release() {
    if (_attachmentMapDao != null) {
      return _attachmentMapDao;
    } else {
      synchronized(this) {
        if(_attachmentMapDao == null) {
          _attachmentMapDao = new AttachmentMapDao_Impl(this);
        }
        return _attachmentMapDao;
      }
    }
  }

  @Override
  public ContactsDao contactsDao$Repositories_release() {
    if (_contactsDao != null) {
      return _contactsDao;
    } else {
      synchronized(this) {
        if(_contactsDao == null) {
          _contactsDao = new ContactsDao_Impl(this);
        }
        return _contactsDao;
      }
    }
  }

  // Once created, the form DAO is returned by the unlocked read on every later call without taking
  // the lock.
  @Override
  public FormDao formDao$Repositories_release() {
    if (_formDao != null) {
      return _formDao;
    } else {
      synchronized(this) {
        if(_formDao == null) {
          _formDao = new FormDao_Impl(this);
        }
        return _formDao;
      }
    }
  }

  // Same lazy creation for HomeDao_Impl; the returned value is never null once the synchronized
  // block has run.
  @Override
  public HomeDao homeDao$Repositories_release() {
    if (_homeDao != null) {
      return _homeDao;
    } else {
      synchronized(this) {
        if(_homeDao == null) {
          _homeDao = new HomeDao_Impl(this);
        }
        return _homeDao;
      }
    }
  }

  @Override
  public ImageMapDao imageMapDao$Repositories_release() {
    if (_imageMapDao != null) {
      return _imageMapDao;
    } else {
      synchronized(this) {
        if(_imageMapDao == null) {
          _imageMapDao = new ImageMapDao_Impl(this);
        }
        return _imageMapDao;
      }
    }
  }

  @Override
  public LocalSettingsDao localSettingsDao$Repositories_release() {
    if (_localSettingsDao != null) {
      return _localSettingsDao;
    } else {
      synchronized(this) {
        if(_localSettingsDao == null) {
          _localSettingsDao = new LocalSettingsDao_Impl(this);
        }
        return _localSettingsDao;
      }
    }
  }

  // Same lazy creation for the notifications DAO; it is returned from inside the lock on the first
  // call.
  @Override
  public NotificationsDao notificationsDao$Repositories_release() {
    if (_notificationsDao != null) {
      return _notificationsDao;
    } else {
      synchronized(this) {
        if(_notificationsDao == null) {
          _notificationsDao = new NotificationsDao_Impl(this);
        }
        return _notificationsDao;
      }
    }
  }

  @Override
  public RecentsDao recentsDao$Repositories_release() {
    if (_recentsDao != null) {
      return _recentsDao;
    } else {
      synchronized(this) {
        if(_recentsDao == null) {
          _recentsDao = new RecentsDao_Impl(this);
        }
        return _recentsDao;
      }
    }
  }

  @Override
  public SearchHistoryDao searchHistoryDao$Repositories_release() {
    if (_searchHistoryDao != null) {
      return _searchHistoryDao;
    } else {
      synchronized(this) {
        if(_searchHistoryDao == null) {
          _searchHistoryDao = new SearchHistoryDao_Impl(this);
        }
        return _searchHistoryDao;
      }
    }
  }

  @Override
  public TemplatesDao templatesDao$Repositories_release() {
    if (_templatesDao != null) {
      return _templatesDao;
    } else {
      synchronized(this) {
        if(_templatesDao == null) {
          _templatesDao = new TemplatesDao_Impl(this);
        }
        return _templatesDao;
      }
    }
  }

  @Override
  public WorkAppsDao workAppsDao$Repositories_release() {
    if (_workAppsDao != null) {
      return _workAppsDao;
    } else {
      synchronized(this) {
        if(_workAppsDao == null) {
          _workAppsDao = new WorkAppsDao_Impl(this);
        }
        return _workAppsDao;
      }
    }
  }

  @Override
  public DashboardsDao dashboardsDao$Repositories_release() {
    if (_dashboardsDao != null) {
      return _dashboardsDao;
    } else {
      synchronized(this) {
        if(_dashboardsDao == null) {
          _dashboardsDao = new DashboardsDao_Impl(this);
        }
        return _dashboardsDao;
      }
    }
  }

  // Last of the sixteen getters, with the same lock-guarded creation of CollectionsDao_Impl.
  @Override
  public CollectionsDao collectionsDao$Repositories_release() {
    if (_collectionsDao != null) {
      return _collectionsDao;
    } else {
      synchronized(this) {
        if(_collectionsDao == null) {
          _collectionsDao = new CollectionsDao_Impl(this);
        }
        return _collectionsDao;
      }
    }
  }
}
