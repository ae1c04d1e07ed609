/*
 * Checks the DAO rules the repositories depend on against a new in-memory Room database for each
 * test. The tests cover form submissions with their attachment rows and their pending and failed
 * states, home-table writes that must keep locally set columns, and recents joined to home rows.
 * Each test writes rows through one DAO and reads them back through that DAO's queries or flows.
 * Only the first emission of each flow is taken. setUp builds the database before every test, and
 * tearDown closes it so no rows carry over.
 */
package com.cytefen.android.repositories

import android.app.Application
import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.apiclientprovider.newMoshi
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.repositories.forms.FormSubmissionAttachmentDatabaseItem
import com.cytefen.android.repositories.forms.FormSubmissionDatabaseItem
import com.cytefen.android.repositories.home.HomeDatabaseItem
import com.cytefen.android.repositories.home.HomeDataItemOffline
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The rules the stores rest on, run on the Room database with the schema of its generated class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CytefenRoomDatabaseTest {
    private lateinit var database: CytefenRoomDatabase

    @Before
    fun setUp() {
        // An in-memory database starts each test with empty tables. Converters made from
        // newMoshi() are registered before build, so columns that go through those converters can
        // be written and read.
        database = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext<Context>(), CytefenRoomDatabase::class.java)
            .addTypeConverters(newMoshi())
            .build()
    }

    @After
    fun tearDown() = database.close()

    @Test
    fun queuedFormSubmissionKeepsItsAttachmentsUntilItIsDeleted() = runBlocking {
        val forms = database.formDao()
        // The submission row goes in before its attachments, which refer to it by submissionUuid
        // "u1". One attachment has a type and size and the other has both null, so both shapes are
        // stored.
        forms.insertSubmission(FormSubmissionDatabaseItem("key1", "{}", "{\"a\":1}", "u1", 1L, wasMarkedOffline = true))
        forms.insertAttachments(
            listOf(
                FormSubmissionAttachmentDatabaseItem(submissionUuid = "u1", uri = "content://a", filename = "a.png", mimeType = "image/png", filesize = 3),
                FormSubmissionAttachmentDatabaseItem(submissionUuid = "u1", uri = "content://b", filename = "b.pdf", mimeType = null, filesize = null)
            )
        )

        val stored = forms.getSubmissionWithAttachments("u1")!!
        // Sorting by attachmentIndex before comparing keeps the check independent of the order in
        // which the relation loads the attachments.
        assertEquals(listOf("a.png", "b.pdf"), stored.attachments.sortedBy { it.attachmentIndex }.map { it.filename })
        // first() takes the flow's current value, so this sees the state right after the inserts:
        // one pending submission.
        assertEquals(1, forms.getPendingSubmissionFlow().first().size)

        // A failed submission leaves the pending queue and is offered for recovery.
        forms.markSubmissionAsFailed("u1")
        assertTrue(forms.getPendingSubmissionFlow().first().isEmpty())
        // The failed flow yields rows that wrap the submission, so the uuid is read through
        // .submission.
        assertEquals(listOf("u1"), forms.getFailedSubmissionsFlow().first().map { it.submission.uuid })

        // Deleting the submission takes its attachment rows with it.
        forms.deleteSubmission("u1")
        assertNull(forms.getSubmissionWithAttachments("u1"))
        // A count of 0 shows that no submission row is left in the table after the delete.
        assertEquals(0, forms.getSubmissionCount())
    }

    @Test
    fun homeRefreshKeepsTheOfflineMarksAndOnlyUpdatesServerColumns() = runBlocking {
        val home = database.homeDao()
        // The offline and favorite updates below address this row by the same id and type pair,
        // which lookup reads back as CytefenItemId(7L, SHEET).
        val sheet = HomeDatabaseItem("7", "sheet", null, "OWNER", null, parentId = "-1", name = "Plan")
        home.insertHomeItem(sheet)
        home.updateAvailableOffline(HomeDataItemOffline("7", "sheet", true))
        home.updateFavorite(com.cytefen.android.repositories.home.HomeDatabaseItemDoFavorite("7", "sheet", true))

        // A folder refresh brings the item again with a new name: the upsert keeps the local columns.
        home.upsertFolderItems(listOf(sheet.copy(name = "Plan 2", favorite = null)))
        // single() also asserts that the upsert did not add a second row for the same id and type.
        val stored = home.lookup(CytefenItemId(7L, CytefenItemType.SHEET)).single()
        assertEquals("Plan 2", stored.name)
        // The refreshed copy carried favorite = null, yet the stored value is still true from
        // updateFavorite, so the upsert did not overwrite that column.
        assertEquals(true, stored.favorite)
        assertTrue(stored.availableOffline)

        // The legacy full refresh replaces every row but restores the offline marks.
        home.updateAllHomeDatabaseItems(listOf(sheet.copy(name = "Plan 3")))
        // After the full replacement only availableOffline is checked, and it must still be true.
        assertTrue(home.lookup(CytefenItemId(7L, CytefenItemType.SHEET)).single().availableOffline)
    }

    @Test
    fun recentsAreListedWithTheirHomeRowNewestFirst() = runBlocking {
        // Only item 7 gets a home row, so item 8 is listed without home data.
        database.homeDao().insertHomeItem(HomeDatabaseItem("7", "sheet", null, "OWNER", null, name = "Plan"))
        val recents = database.recentsDao()
        // Item 8 is recorded at 200. Item 7 is recorded again at 300 below, which makes it the
        // newest, so the list must read 7, then 8.
        recents.recordAccess(CytefenItemId(7L, CytefenItemType.SHEET), 100L)
        recents.recordAccess(CytefenItemId(8L, CytefenItemType.SHEET), 200L)
        // Recording again only moves the timestamp.
        recents.recordAccess(CytefenItemId(7L, CytefenItemType.SHEET), 300L)

        val listed = recents.getRecentsItemsWithHomeData().first()
        assertEquals(listOf("7", "8"), listed.map { it.recentsData.id })
        assertEquals("Plan", listed[0].homeData?.name)
        assertNull(listed[1].homeData)
        // The legacy query returns one display name only, for item 7, which has a home row. Item 8
        // has no home row and does not appear.
        assertEquals(listOf("Plan"), recents.legacyGetRecentsItems().first().map { it.displayName })
    }
}
