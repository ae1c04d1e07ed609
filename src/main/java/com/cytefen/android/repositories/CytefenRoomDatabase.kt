/*
 * Builds and exposes the app's Room database. The getDatabase factory opens the named database
 * file on the application context, registers Moshi-backed type converters through the
 * addTypeConverters extension, and lets Room drop and recreate the database when it finds no
 * migration path. Callers then reach the tables only through the internal DAO accessors, each of
 * which just forwards to the abstract getter that Room implements. A nested AutoMigrationSpec
 * cleans up the home table after one schema step.
 */
package com.cytefen.android.repositories

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.AutoMigrationSpec
import androidx.sqlite.db.SupportSQLiteDatabase
import com.cytefen.android.repositories.accountinfo.AccountInfoDao
import com.cytefen.android.repositories.attachmentmap.AttachmentMapDao
import com.cytefen.android.repositories.contacts.ContactsDao
import com.cytefen.android.repositories.conversations.db.AsyncCommentAttachmentDao
import com.cytefen.android.repositories.conversations.db.AsyncConversationsDao
import com.cytefen.android.repositories.dashboards.db.DashboardsDao
import com.cytefen.android.repositories.db.typeconverter.CommentDataSerializationTypeConverter
import com.cytefen.android.repositories.db.typeconverter.DashboardSerializationTypeConverter
import com.cytefen.android.repositories.db.typeconverter.FormDraftValueMapTypeConverter
import com.cytefen.android.repositories.db.typeconverter.MoshiSerializationAdapter
import com.cytefen.android.repositories.db.typeconverter.PermissionListTypeConverter
import com.cytefen.android.repositories.db.typeconverter.WidgetSerializationTypeConverter
import com.cytefen.android.repositories.forms.FormDao
import com.cytefen.android.repositories.home.HomeDao
import com.cytefen.android.repositories.imagemap.ImageMapDao
import com.cytefen.android.repositories.localsettings.LocalSettingsDao
import com.cytefen.android.repositories.notifications.NotificationsDao
import com.cytefen.android.repositories.recents.RecentsDao
import com.cytefen.android.repositories.searchhistory.SearchHistoryDao
import com.cytefen.android.repositories.solutions.CollectionsDao
import com.cytefen.android.repositories.templates.TemplatesDao
import com.cytefen.android.repositories.workapps.WorkAppsDao
import com.squareup.moshi.Moshi

/**
 * Registers one instance of each of the five converters on the builder and returns that same
 * builder, so the call can be chained. It only takes effect when it runs before build(), as it
 * does in getDatabase. The comment, dashboard and widget converters share one
 * MoshiSerializationAdapter made from the given Moshi, while the form-draft and permission-list
 * converters receive the Moshi itself.
 */
internal fun <T : RoomDatabase> RoomDatabase.Builder<T>.addTypeConverters(moshi: Moshi): RoomDatabase.Builder<T> {
    val moshiSerializationAdapter = MoshiSerializationAdapter(moshi)
    return this.addTypeConverter(CommentDataSerializationTypeConverter(moshiSerializationAdapter))
        .addTypeConverter(DashboardSerializationTypeConverter(moshiSerializationAdapter))
        .addTypeConverter(WidgetSerializationTypeConverter(moshiSerializationAdapter))
        .addTypeConverter(FormDraftValueMapTypeConverter(moshi))
        .addTypeConverter(PermissionListTypeConverter(moshi))
}

/**
 * The app's Room database (schema version 18); CytefenRoomDatabase_Impl is its generated form.
 * Each DAO getter is the Java name the generated class overrides, under the Kotlin name the
 * callers use.
 */
abstract class CytefenRoomDatabase : RoomDatabase() {
    /**
     * The backtick names contain a dollar sign, which breaks the function naming rule, so each
     * abstract getter suppresses that warning.
     */
    @Suppress("FunctionName")
    abstract fun `accountInfoDao$Repositories_release`(): AccountInfoDao
    internal fun accountInfoDao(): AccountInfoDao = `accountInfoDao$Repositories_release`()

    @Suppress("FunctionName")
    abstract fun `asyncCommentAttachmentDao$Repositories_release`(): AsyncCommentAttachmentDao
    internal fun asyncCommentAttachmentDao(): AsyncCommentAttachmentDao = `asyncCommentAttachmentDao$Repositories_release`()

    @Suppress("FunctionName")
    abstract fun `asyncConversationsDao$Repositories_release`(): AsyncConversationsDao
    internal fun asyncConversationsDao(): AsyncConversationsDao = `asyncConversationsDao$Repositories_release`()

    @Suppress("FunctionName")
    abstract fun `attachmentMapDao$Repositories_release`(): AttachmentMapDao
    internal fun attachmentMapDao(): AttachmentMapDao = `attachmentMapDao$Repositories_release`()

    @Suppress("FunctionName")
    abstract fun `contactsDao$Repositories_release`(): ContactsDao
    internal fun contactsDao(): ContactsDao = `contactsDao$Repositories_release`()

    @Suppress("FunctionName")
    abstract fun `formDao$Repositories_release`(): FormDao
    internal fun formDao(): FormDao = `formDao$Repositories_release`()

    @Suppress("FunctionName")
    abstract fun `homeDao$Repositories_release`(): HomeDao
    internal fun homeDao(): HomeDao = `homeDao$Repositories_release`()

    @Suppress("FunctionName")
    abstract fun `imageMapDao$Repositories_release`(): ImageMapDao
    internal fun imageMapDao(): ImageMapDao = `imageMapDao$Repositories_release`()

    @Suppress("FunctionName")
    abstract fun `localSettingsDao$Repositories_release`(): LocalSettingsDao
    internal fun localSettingsDao(): LocalSettingsDao = `localSettingsDao$Repositories_release`()

    @Suppress("FunctionName")
    abstract fun `notificationsDao$Repositories_release`(): NotificationsDao
    internal fun notificationsDao(): NotificationsDao = `notificationsDao$Repositories_release`()

    @Suppress("FunctionName")
    abstract fun `recentsDao$Repositories_release`(): RecentsDao
    internal fun recentsDao(): RecentsDao = `recentsDao$Repositories_release`()

    @Suppress("FunctionName")
    abstract fun `searchHistoryDao$Repositories_release`(): SearchHistoryDao
    internal fun searchHistoryDao(): SearchHistoryDao = `searchHistoryDao$Repositories_release`()

    @Suppress("FunctionName")
    abstract fun `templatesDao$Repositories_release`(): TemplatesDao
    internal fun templatesDao(): TemplatesDao = `templatesDao$Repositories_release`()

    @Suppress("FunctionName")
    abstract fun `workAppsDao$Repositories_release`(): WorkAppsDao
    internal fun workAppsDao(): WorkAppsDao = `workAppsDao$Repositories_release`()

    @Suppress("FunctionName")
    abstract fun `dashboardsDao$Repositories_release`(): DashboardsDao
    internal fun dashboardsDao(): DashboardsDao = `dashboardsDao$Repositories_release`()

    @Suppress("FunctionName")
    abstract fun `collectionsDao$Repositories_release`(): CollectionsDao
    internal fun collectionsDao(): CollectionsDao = `collectionsDao$Repositories_release`()

    /**
     * After the 15 to 16 migration the server items are dropped, so the next refresh stores them
     * again; locally created items stay.
     */
    class DeleteAllNonLocalItemsMigration : AutoMigrationSpec {
        // Runs after Room has applied the automatic schema change, so home_table already has its
        // new shape. It removes rows whose localItem is 0 and keeps rows with any other value.
        override fun onPostMigrate(db: SupportSQLiteDatabase) {
            db.execSQL("DELETE FROM `home_table` WHERE `localItem` = 0")
        }
    }

    companion object {
        /**
         * Room opens a file with this name in the app's database directory. A different name would
         * open an empty database and leave the old file untouched.
         */
        private const val DATABASE_NAME = "cytefen_room_database"

        /**
         * Uses the application context, so the database keeps no reference to the caller's
         * Activity or Service. Each call builds a new database object, and nothing here caches it,
         * so callers that want one shared instance must keep it themselves. Because of the
         * destructive fallback, upgrading from a version that has no migration path deletes all
         * stored rows, local items included, instead of failing.
         */
        fun getDatabase(context: Context, moshi: Moshi): CytefenRoomDatabase =
            Room.databaseBuilder(context.applicationContext, CytefenRoomDatabase::class.java, DATABASE_NAME)
                .addTypeConverters(moshi)
                .fallbackToDestructiveMigration()
                .build()
    }
}
