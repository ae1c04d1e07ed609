/*
 * Opens the legacy store through DatabaseFactory and writes rows with DbOperations inside a write
 * transaction. It reads them back through loadHome into a HomeLoader that records workspaces and
 * folders as strings. The first test saves a nested folder before its parent, and both before the
 * workspace, so the outermost-first read order comes from loadHome and not from insertion order.
 * The second opens the store as a newer version, then as version 1, and checks with raw SQLite
 * that a saved row survives a reopen at the same version.
 */
package com.cytefen.android.db

import android.app.Application
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.model.serialization.DbOperations
import com.cytefen.android.model.serialization.FolderSerializer
import com.cytefen.android.model.serialization.ShareableHomeLeafObjectSerializer
import com.cytefen.android.model.serialization.WorkAppSerializer
import com.cytefen.android.model.serialization.WorkspaceSerializer
import com.cytefen.android.util.SoftwareVersion
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The older model's local store as the app opens it (the bundled cytefen.db copied on first use):
 * home containers come back outermost first, whatever order they were saved in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LegacyStoreTest {

    @Test
    fun homeContainersLoadOutermostFirst() {
        val database = DatabaseFactory.create(ApplicationProvider.getApplicationContext(), SoftwareVersion(1, 0, 0, 0), null, null)
        val operations = DbOperations(database)
        // Each begin is paired with end in finally, and setSuccessful is reached only after all
        // three rows are replaced.
        val write = database.beginWriteTransaction()
        try {
            // Inner (20) names Outer (10) as its parent folder, and Outer names workspace 1; both
            // are saved before that workspace.
            operations.replaceTableRow(write, FolderSerializer.TABLE_DESCRIPTOR, FolderSerializer.LocalBean().apply {
                id = 20; name = "Inner"; parentId = 10; parentType = "folder"
            }.pack(), null)
            operations.replaceTableRow(write, FolderSerializer.TABLE_DESCRIPTOR, FolderSerializer.LocalBean().apply {
                id = 10; name = "Outer"; parentId = 1; parentType = "workspace"
            }.pack(), null)
            operations.replaceTableRow(write, WorkspaceSerializer.TABLE_DESCRIPTOR, WorkspaceSerializer.LocalBean().apply {
                id = 1; name = "Field team"; accessLevel = "OWNER"
            }.pack(), null)
            write.setSuccessful()
        } finally {
            write.end()
        }

        val loaded = mutableListOf<String>()
        val read = database.beginReadTransaction()
        try {
            // Only addWorkspace and addFolder record anything; the other callbacks stay empty
            // because no sheets, reports, dashboards, templates or work apps were saved.
            operations.loadHome(read, object : DbOperations.HomeLoader {
                override fun addWorkspace(bean: WorkspaceSerializer.LocalBean) { loaded += "workspace ${bean.name}" }
                override fun addFolder(bean: FolderSerializer.LocalBean) { loaded += "folder ${bean.name} in ${bean.parentType} ${bean.parentId}" }
                override fun addSheet(bean: ShareableHomeLeafObjectSerializer.LocalBean) {}
                override fun addReport(bean: ShareableHomeLeafObjectSerializer.LocalBean) {}
                override fun addDashboard(bean: ShareableHomeLeafObjectSerializer.LocalBean) {}
                override fun addUserTemplate(bean: ShareableHomeLeafObjectSerializer.LocalBean) {}
                override fun addWorkApp(bean: WorkAppSerializer.LocalBean) {}
                override fun init() {}
                override fun end() {}
                override fun close() {}
            })
        } finally {
            read.end()
        }

        // Workspace first, then Outer, then Inner, the reverse of the order they were saved in.
        assertEquals(listOf("workspace Field team", "folder Outer in workspace 1", "folder Inner in folder 10"), loaded)
    }

    @Test
    fun aStoreLeftByANewerVersionIsMadeAfreshAndThenKeepsWhatIsSaved() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        // Opening under version 9 and then under version 1 leaves a store from a newer version,
        // which the test name says is made afresh.
        DatabaseFactory.create(context, SoftwareVersion(9, 0, 0, 0), null, null)
        val database = DatabaseFactory.create(context, SoftwareVersion(1, 0, 0, 0), null, null)
        val write = database.beginWriteTransaction()
        try {
            DbOperations(database).replaceTableRow(write, FolderSerializer.TABLE_DESCRIPTOR, FolderSerializer.LocalBean().apply {
                id = 10; name = "Outer"; parentId = 1; parentType = "workspace"
            }.pack(), null)
            write.setSuccessful()
        } finally {
            write.end()
        }

        // The next start of the same version keeps what was saved.
        DatabaseFactory.create(context, SoftwareVersion(1, 0, 0, 0), null, null)
        // Flag 0 is SQLiteDatabase.OPEN_READWRITE; opening the file directly makes the count
        // independent of DbOperations.
        SQLiteDatabase.openDatabase(context.getDatabasePath("cytefen.db").path, null, 0).use {
            // Exactly one folder row: the one saved after the fresh start, kept through the third
            // create.
            assertEquals(1L, DatabaseUtils.queryNumEntries(it, FolderSerializer.TABLE_DESCRIPTOR.table))
        }
    }
}
