package com.cytefen.android.activity.sheet

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.DialogInterface
import android.content.Intent
import android.os.PersistableBundle
import android.view.View
import android.widget.EditText
import com.cytefen.android.BackgroundOperation
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell
import com.cytefen.android.service.BackgroundTaskService
import com.cytefen.android.activity.sheet.view.grid.GridController
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Through the signed-in app: "Project plan" opened from home in GridActivity with the
 * Kotlin engine; cell edits, new and deleted rows, a sort and a saved filter, each read back from
 * the stand-in server or the grid. Then a report row's source sheet, which home's local
 * store lacks, and a row save that the background job finishes after the user leaves.
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class GridActivityTest {
    private lateinit var server: StubServer
    private lateinit var home: Activity
    private lateinit var grid: GridActivity

    @Before
    fun setUp() {
        server = StubServer().start(0)
        AppStart.pointAt(server.port())
        home = AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
        grid = openSheet(home)
    }

    @After
    fun tearDown() {
        AppStart.reset()
        server.stop()
    }

    private fun tasksOnServer() = columnOf(serverSheet(server.port(), 1001), 11001)

    /** Types [text] into the edit bar of the cell being edited and closes the keyboard, which saves. */
    private fun typeAndSave(text: String) {
        grid.findViewById<EditText>(R.id.cell_text)!!.setText(text)
        grid.findViewById<View>(R.id.fab_keyboard)!!.performClick()
    }

    private fun confirm() = ShadowAlertDialog.getLatestAlertDialog().let { (it as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick() }

    /** Opens the filter list from the menu, picks its item [item] and applies it. */
    private fun applyFilter(item: Int) {
        shadowOf(grid).clickMenuItem(R.id.menu_filter)
        assertTrue(AppStart.idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item)
        confirm()
    }

    @Test
    fun showsTheServersRows() {
        assertEquals(listOf("Plan kickoff", "Book the room", "Draft budget", "Order equipment", ""), grid.columnTexts(1))
        assertEquals(listOf("Done", "Done", "In progress", "Not started", ""), grid.columnTexts(2))
    }

    @Test
    fun anEditedCellIsSavedToTheServersRow() {
        val cells = grid.gridStateMachine
        cells.tapGridCell(1, 3)
        cells.tapGridCell(1, 3)
        assertTrue(AppStart.idleUntil { cells.isInEditMode })
        typeAndSave("Draft budget v2")
        assertTrue(AppStart.idleUntil { tasksOnServer()[2] == "Draft budget v2" })
        assertTrue(AppStart.idleUntil { grid.columnTexts(1)[2] == "Draft budget v2" })
    }

    @Test
    fun aRowIsAddedAndDeletedOnTheServer() {
        val cells = grid.gridStateMachine
        cells.tapAddNewRow(1)
        assertTrue(AppStart.idleUntil { grid.columnTexts(0).size == 6 })
        cells.tapGridCell(1, 5)
        cells.tapGridCell(1, 5)
        assertTrue(AppStart.idleUntil { cells.isInEditMode })
        typeAndSave("Order snacks")
        assertTrue(AppStart.idleUntil { tasksOnServer().contains("Order snacks") })
        assertTrue(AppStart.idleUntil { grid.columnTexts(1).contains("Order snacks") })

        val row = grid.columnTexts(1).indexOf("Order snacks") + 1
        cells.tapRowHeader(row)
        assertTrue(AppStart.idleUntil { cells.isRowSelected(row) })
        cells.deleteRow(row)
        assertTrue(AppStart.idleUntil { !tasksOnServer().contains("Order snacks") })
        assertEquals(listOf("Plan kickoff", "Book the room", "Draft budget", "Order equipment"), tasksOnServer())
    }

    @Test
    fun sortingByAColumnReordersTheServersRows() {
        val cells = grid.gridStateMachine
        cells.tapColumnHeader(1)
        assertTrue(AppStart.idleUntil { cells.isColumnSelected(1) })
        (grid.viewControllerSwitcher.activeController as GridController).onToolbarAction(ActionItem.COLUMN_TOOLBAR_SORT_Z_A, cells.selection)
        assertTrue(AppStart.idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        confirm()
        // Z to A among the top rows; "Book the room" stays under its parent "Plan kickoff".
        val sorted = listOf("Plan kickoff", "Book the room", "Order equipment", "Draft budget")
        assertTrue(AppStart.idleUntil { tasksOnServer() == sorted })
        assertTrue(AppStart.idleUntil { grid.columnTexts(1) == sorted + "" })
    }

    @Test
    fun aSavedFilterHidesTheRowsItLeavesOut() {
        // The filter list: "no filter", then the sheet's saved filter "Open tasks" (Status is not Done).
        applyFilter(1)
        assertTrue(AppStart.idleUntil { grid.columnTexts(1) == listOf("Draft budget", "Order equipment", "") })

        // With a filter on, a sort is refused: the user is told why and the server's order stays.
        val cells = grid.gridStateMachine
        cells.tapColumnHeader(1)
        assertTrue(AppStart.idleUntil { cells.isColumnSelected(1) })
        (grid.viewControllerSwitcher.activeController as GridController).onToolbarAction(ActionItem.COLUMN_TOOLBAR_SORT_Z_A, cells.selection)
        assertTrue(AppStart.idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title } == grid.getString(R.string.sort_filter_dialog_title) })
        AppStart.idleUntil(1_000) { false }
        assertEquals(listOf("Plan kickoff", "Book the room", "Draft budget", "Order equipment"), tasksOnServer())
    }

    @Test
    fun aSavedFilterOnTheCurrentUserShowsTheirRows() {
        // The saved filters by name: "Open tasks", then "Owned by me" (Owner is the current user, casey).
        applyFilter(2)
        assertTrue(AppStart.idleUntil { grid.columnTexts(1) == listOf("Plan kickoff", "") })
    }

    @Test
    fun aColumnLockedFromItsToolbarIsLockedOnTheServer() {
        val cells = grid.gridStateMachine
        cells.tapColumnHeader(2)
        assertTrue(AppStart.idleUntil { cells.isColumnSelected(2) })
        (grid.viewControllerSwitcher.activeController as GridController).onToolbarAction(ActionItem.COLUMN_TOOLBAR_LOCK, cells.selection)
        assertTrue(AppStart.idleUntil {
            serverSheet(server.port(), 1001).getAsJsonArray("columns").map { it.asJsonObject }
                .first { it["id"].asLong == 11002L }["locked"]?.asBoolean == true
        })
    }

    @Test
    fun theSheetTurnedAsItsRowEditorOpensComesBackWithItsRows() {
        val cells = grid.gridStateMachine
        cells.tapRowHeader(2)
        assertTrue(AppStart.idleUntil { cells.isRowSelected(2) })
        (grid.viewControllerSwitcher.activeController as GridController).onToolbarAction(ActionItem.ROW_TOOLBAR_EDIT_ROW, cells.selection)
        // The device turns before the editor has slid in: the grid is saved while it opens the editor.
        val turned = grid.rotate()
        assertTrue(AppStart.idleUntil { turned.columnTexts(1) == listOf("Plan kickoff", "Book the room", "Draft budget", "Order equipment", "") })
    }

    @Test
    fun removingTheSheetFromFavoritesReachesTheServer() {
        shadowOf(grid).clickMenuItem(R.id.menu_remove_from_favorites)
        assertTrue(AppStart.idleUntil { !serverFavorites().contains("1001") })
    }

    @Test
    fun refreshShowsARowChangedOnTheServer() {
        val write = java.net.URL("http://127.0.0.1:${server.port()}/2.0/sheets/1001/rows/12004").openConnection() as java.net.HttpURLConnection
        write.requestMethod = "PUT"
        write.doOutput = true
        write.setRequestProperty("Content-Type", "application/json")
        write.setRequestProperty("Authorization", "Bearer " + com.cytefen.android.AppController.getInstance().model.session.accessToken)
        write.outputStream.use { it.write("""{"cells":[{"columnId":11001,"objectValue":"Order chairs"}]}""".toByteArray()) }
        assertEquals(200, write.responseCode)
        shadowOf(grid).clickMenuItem(R.id.menu_refresh)
        assertTrue(AppStart.idleUntil { grid.columnTexts(1)[3] == "Order chairs" })
    }

    /** Taps the cell of the report's "Sheet name" column in the row from [sheet]; returns what the app starts. */
    private fun tapSourceSheet(report: GridActivity, sheet: String): Intent {
        val data = report.m_viewModel.currentData!!
        val column = (0 until data.columnCount).first { data.getColumn(it).title == "Sheet name" }
        val row = report.columnTexts(column).indexOf(sheet)
        report.gridStateMachine.tapLink(column, row + 1, (data.m_visibleRows[row].m_cells[column] as MainGridCell).hyperlink!!)
        return shadowOf(report).nextStartedActivity
    }

    /** Opens the source sheet "Field inspections" from [report]'s row, as the user does; it is not in home's local store. */
    private fun openSourceSheet(report: GridActivity): GridActivity {
        val sheet = Robolectric.buildActivity(GridActivity::class.java, tapSourceSheet(report, "Field inspections")).setup().visible().get()
        assertTrue(AppStart.idleUntil { sheet.m_viewModel?.currentData?.gridName == "Field inspections" && sheet.columnTexts(1).contains("Pump house") })
        return sheet
    }

    @Test
    fun aReportRowLeadsToItsSourceSheetAndBack() {
        val report = openSheet(home, "All tasks")
        val data = report.m_viewModel.currentData!!
        // Task and Status take their source columns' widths, "Sheet name" one of its own.
        assertEquals(listOf(240f, 120f, 160f), (1 until data.columnCount).map { data.getColumn(it).m_serverWidth })
        val sheet = openSourceSheet(report)
        shadowOf(sheet).setIsTaskRoot(false)
        sheet.onBackPressed()
        assertTrue(sheet.isFinishing && !report.isFinishing)
    }

    @Test
    fun aRowSaveFinishesInTheBackgroundAfterTheUserLeaves() {
        val app = grid.application
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val service = Robolectric.buildService(BackgroundTaskService::class.java).create().get()
        // The server holds its answers while the user edits and leaves.
        synchronized(AppStart.serverStore(server)) {
            val cells = grid.gridStateMachine
            cells.tapGridCell(1, 3)
            cells.tapGridCell(1, 3)
            assertTrue(AppStart.idleUntil { cells.isInEditMode })
            typeAndSave("Draft budget v3")
            AppStart.idleUntil(500) { false }
            grid.leave()
            val job = app.getSystemService(JobScheduler::class.java).allPendingJobs.single { it.service.className == BackgroundTaskService::class.java.name }
            assertTrue(service.onStartJob(jobParameters(job)))
            assertEquals(app.getString(R.string.notification_uploading_data), notifications.allNotifications.single().extras.getString(Notification.EXTRA_TEXT))
        }
        assertTrue(AppStart.idleUntil { notifications.allNotifications.isEmpty() })
        assertEquals("Draft budget v3", tasksOnServer()[2])
    }

    @Test
    fun operationsKeptUnderTwoKeysBeforeAJobRunsEachKeepTheirJob() {
        val app = grid.application
        val processor = com.cytefen.android.AppController.getInstance().backgroundProcessor
        processor.keepInBackground(app, "first", BackgroundOperation.Future(null, null))
        processor.keepInBackground(app, "second", BackgroundOperation.Future(null, null))
        val jobs = app.getSystemService(JobScheduler::class.java).allPendingJobs.filter { it.service.className == BackgroundTaskService::class.java.name }
        assertEquals(setOf("first", "second"), jobs.map { it.extras.getString("key") }.toSet())
    }

    /** The parameters the system hands the job service for [job]. */
    private fun jobParameters(job: JobInfo): JobParameters {
        val constructor = JobParameters::class.java.declaredConstructors.maxBy { it.parameterCount }
        constructor.isAccessible = true
        return constructor.newInstance(*constructor.parameterTypes.map {
            when (it) {
                PersistableBundle::class.java -> job.extras
                Int::class.javaPrimitiveType -> 0
                Boolean::class.javaPrimitiveType -> false
                else -> null
            }
        }.toTypedArray()) as JobParameters
    }

    private fun serverFavorites(): String {
        val read = java.net.URL("http://127.0.0.1:${server.port()}/2.0/favorites").openConnection() as java.net.HttpURLConnection
        read.setRequestProperty("Authorization", "Bearer " + com.cytefen.android.AppController.getInstance().model.session.accessToken)
        return read.inputStream.reader().readText()
    }
}
