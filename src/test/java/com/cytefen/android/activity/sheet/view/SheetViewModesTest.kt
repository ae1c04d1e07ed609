package com.cytefen.android.activity.sheet.view

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Looper
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.cytefen.android.activity.sheet.columnOf
import com.cytefen.android.activity.sheet.openSheet
import com.cytefen.android.activity.sheet.leave
import com.cytefen.android.activity.sheet.serverSheet
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.activity.sheet.view.calendar.CalendarController
import com.cytefen.android.activity.sheet.view.calendar.TileView
import com.cytefen.android.activity.sheet.view.calendar.CytefenCalendarView
import com.cytefen.android.activity.photo.PhotoEditorActivity
import com.cytefen.android.activity.row.RowEditorController
import com.cytefen.android.activity.sheet.view.card.BoardController
import com.cytefen.android.activity.sheet.view.card.BoardState
import com.cytefen.android.activity.sheet.view.card.CardViewModel
import com.cytefen.android.activity.sheet.view.card.LaneIndex
import com.cytefen.android.activity.sheet.view.card.lanescroller.DragItemAdapter
import com.cytefen.android.activity.sheet.view.gantt.GanttController
import com.cytefen.android.activity.sheet.view.gantt.GanttView
import com.cytefen.android.activity.sheet.view.mobile.BaseMobileViewController
import com.cytefen.android.activity.sheet.viewmodel.SheetViewModel
import com.cytefen.android.framework.model.CellValue
import com.cytefen.android.activity.sheet.viewmodel.gantt.TrueTask
import com.cytefen.android.model.NO_ROW_ID
import com.cytefen.android.model.RowId
import com.cytefen.android.model.SheetGrid
import com.cytefen.android.content.CameraFileProvider
import com.cytefen.android.activity.sheet.columnTexts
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
import com.cytefen.android.home.tapText
import androidx.test.platform.app.InstrumentationRegistry
import com.cytefen.android.activity.sheet.viewmodel.getRowIndex
import com.cytefen.android.activity.sheet.view.grid.GridController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The sheet's other views: the signed-in app opens "Project plan" and
 * switches it, through the view-mode menu, to Gantt, calendar and mobile view.
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class SheetViewModesTest {
    private lateinit var server: StubServer
    private lateinit var home: android.app.Activity
    private lateinit var grid: GridActivity

    @Before
    fun openProjectPlan() {
        server = StubServer().start(0)
        AppStart.pointAt(server.port())
        home = AppStart.signIn(EMAIL, PASSWORD)
        grid = openSheet(home)
    }

    @After
    fun stop() {
        server.stop()
        AppStart.reset()
    }

    private inline fun <reified T> switchTo(menuItem: Int): T {
        shadowOf(grid).clickMenuItem(menuItem)
        // A switch between engines reloads the sheet: the view is used once that is done.
        val model = grid.m_viewModel as SheetViewModel
        AppStart.idleUntil {
            grid.viewControllerSwitcher.activeController is T && model.m_refreshGridCall.m_futureResult == null && model.m_loadDataCall.m_futureResult == null
        }
        return grid.viewControllerSwitcher.activeController as T
    }

    /** Whether the server's sheet 1001 comes to hold [value] in column [columnId] of its row at [position]. */
    private fun serverHas(position: Int, columnId: Long, value: String) =
        AppStart.idleUntil { columnOf(serverSheet(server.port(), 1001L), columnId)[position] == value }

    /** Opens the field of column [columnId] of row [rowId] in mobile view for editing; returns its edit sheet. */
    private fun editInMobileView(rowId: Long, columnId: Long): android.app.Dialog {
        val mobile = switchTo<BaseMobileViewController>(R.id.menu_view_mode_mobile)
        val data = grid.m_viewModel.currentData!!
        val row = (0 until data.gridRowCount).map { data.getGridRow(it) }.first { it.id == rowId }.viewModelIndex
        mobile.mobileViewStateMachine.editField(row, (0 until data.columnCount).first { data.getColumn(it)?.columnId == columnId })
        return editSheet()
    }

    private fun editSheet(): android.app.Dialog {
        assertTrue(AppStart.idleUntil { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<EditText>(R.id.cell_text) != null } == true })
        // Its show listener fills it: the user types only after that has run.
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun ganttAndCalendarShowTheDatedRows() {
        switchTo<GanttController>(R.id.menu_view_mode_gantt)
        val data = grid.m_viewModel.currentData!!
        val tasks = (0 until data.gridRowCount).map { data.getGridRow(it) }.filter { it.task is TrueTask }.map { it.id }
        assertEquals(listOf(12001L, 12003L), tasks)

        switchTo<CalendarController>(R.id.menu_view_mode_calendar)
        val layout = grid.m_viewModel.currentData!!.calendarLayout
        val events = (0 until layout.rowCount).flatMap { r -> (0 until layout.getRow(r).size()).map { layout.getRow(r).get(it).gridRowIndex } }
        // 12001 has a subtask: a summary row, which the calendar leaves out.
        assertEquals(setOf(12003L), events.map { grid.m_viewModel.currentData!!.getGridRow(it).id }.toSet())
    }

    /** Gantt view opens at the plan's start: the bar of its first task, "Plan kickoff", lies inside the view. */
    @Test
    fun ganttViewOpensWithTheFirstTasksBarInView() {
        switchTo<GanttController>(R.id.menu_view_mode_gantt)
        val gantt = grid.findViewById<GanttView>(R.id.gantt_view)
        assertTrue(AppStart.idleUntil { gantt.width > 0 })
        val task = grid.m_viewModel.currentData!!.getGridRowById(12001L).task as TrueTask
        val left = gantt.m_drawScale.getPhysicalX(task.start.toFloat()) - gantt.scrollX
        assertTrue("the bar starts at x $left in a view ${gantt.width} wide", left >= 0 && left < gantt.width)
    }

    @Test
    fun aCalendarEventTappedAgainOpensItsRow() {
        switchTo<CalendarController>(R.id.menu_view_mode_calendar)
        val data = grid.m_viewModel.currentData!!
        val row = (0 until data.gridRowCount).first { data.getGridRow(it).id == 12003L }
        val calendar = grid.findViewById<CytefenCalendarView>(R.id.calendar_view)
        calendar.scrollToTask(row)
        var tile: TileView? = null
        assertTrue(AppStart.idleUntil { tile = calendar.findTile(row); tile != null })
        // The first tap selects the event, the second opens its row.
        tile!!.performClick()
        tile!!.performClick()
        assertTrue(AppStart.idleUntil { grid.viewControllerSwitcher.activeController is RowEditorController })
        assertTrue(AppStart.idleUntil { "Draft budget" in AppStart.screenTexts(grid) })
    }

    private fun View.findTile(row: Int): TileView? = when {
        this is TileView && gridRowIndex == row && isShown -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findTile(row) }
        else -> null
    }

    /** On a wide screen, where every lane shows, a card is dragged from "In progress" to "Done". */
    @Test
    @Config(qualifiers = "w1600dp-h400dp-land")
    fun aCardDroppedOnAnotherLaneMovesItsRowOnTheServer() {
        val board = switchTo<BoardController>(R.id.menu_view_mode_card)
        assertTrue(AppStart.idleUntil { board.state.lanes.size > 1 })
        val lanes = board.state.lanes.map { it.canonicalName }
        val scroller = board.boardView.laneScroller
        val list = scroller.getRecyclerView(LaneIndex(lanes.indexOf("In progress")))!!
        val card = board.state.lanes[lanes.indexOf("In progress")].indexOfFirst { (it as? CardViewModel)?.id == RowId(12003L) }
        assertTrue(AppStart.idleUntil { list.findViewHolderForAdapterPosition(card) != null })

        // A long press lifts the card; the finger moves over the "Done" lane and lets go there.
        assertTrue((list.findViewHolderForAdapterPosition(card) as DragItemAdapter.ViewHolder).onItemLongClicked())
        val target = scroller.getLaneView(LaneIndex(lanes.indexOf("Done")))
        val at = IntArray(2).also { scroller.getLocationOnScreen(it) }
        for (action in listOf(MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)) {
            val touch = MotionEvent.obtain(0, 0, action, (at[0] + target.left + target.width / 2 - scroller.scrollX).toFloat(), (at[1] + scroller.height / 2).toFloat(), 0)
            touch.offsetLocation(-at[0].toFloat(), -at[1].toFloat())
            scroller.dispatchTouchEvent(touch)
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        }
        assertTrue(serverHas(2, 11002L, "Done"))
    }

    @Test
    fun aCardLevelPickedInTheBoardSettingsIsSavedOnTheServer() {
        switchTo<BoardController>(R.id.menu_view_mode_card)
        grid.findViewById<View>(R.id.fab_view_settings).performClick()
        grid.findViewById<View>(R.id.cv_setting_level).performClick()
        val levels = grid.findViewById<RecyclerView>(R.id.board_settings_submenu_recycler)
        // Row 0 is "All levels", row 1 the top level (level 0).
        assertTrue(AppStart.idleUntil { levels.findViewHolderForAdapterPosition(1) != null })
        levels.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(AppStart.idleUntil { serverSheet(server.port(), 1001L).getAsJsonObject("cardSettings")["level"]?.asInt == 0 })
    }

    @Test
    fun aTextFieldEditedInMobileViewReachesTheServer() {
        val edit = editInMobileView(12003L, 11001L)
        edit.findViewById<EditText>(R.id.cell_text).setText("Draft the budget")
        edit.findViewById<View>(R.id.edit_done).performClick()
        assertTrue(serverHas(2, 11001L, "Draft the budget"))
    }

    @Test
    fun aScannedCodeGoesIntoTheFieldThroughTheCamera() {
        shadowOf(grid.application).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(grid.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        editInMobileView(12003L, 11001L).findViewById<View>(R.id.scan_barcode).performClick()
        assertTrue(AppStart.idleUntil { grid.findViewById<ViewGroup>(R.id.camera_preview)?.getChildAt(0) is SurfaceView })

        // The camera stand-in (Robolectric's camera) shows a QR code; the Vision stand-in reads it.
        val preview = grid.findViewById<ViewGroup>(R.id.camera_preview)
        val surface = shadowOf(preview.getChildAt(0) as SurfaceView).fakeSurfaceHolder
        surface.callbacks.forEach { it.surfaceCreated(surface) }
        val source = preview.javaClass.getDeclaredField("m_cameraSource").apply { isAccessible = true }.get(preview)!!
        val camera = source.javaClass.getDeclaredField("m_camera").apply { isAccessible = true }.get(source) as Camera
        val size = camera.parameters.previewSize
        val code = QRCodeWriter().encode("SN-1042", BarcodeFormat.QR_CODE, size.height, size.height)
        val frame = ByteArray(size.width * size.height * 3 / 2) { 128.toByte() }
        for (y in 0 until size.height) for (x in 0 until size.width) {
            frame[y * size.width + x] = if (x < size.height && code[x, y]) 0 else 255.toByte()
        }
        shadowOf(camera).invokePreviewCallback(frame)

        val edit = editSheet()
        assertEquals("SN-1042", edit.findViewById<EditText>(R.id.cell_text).text.toString())
        edit.findViewById<View>(R.id.edit_done).performClick()
        assertTrue(serverHas(2, 11001L, "SN-1042"))
    }

    /** Grid, list, Gantt, calendar and card view each open from mobile view and lead back to it; mobile view saves the screen's state. */
    @Test
    fun mobileViewIsLeftForEachOtherViewAndBack() {
        val views = listOf(R.id.menu_view_mode_grid to GridController::class.java, R.id.menu_view_mode_list to ListController::class.java,
            R.id.menu_view_mode_gantt to GanttController::class.java, R.id.menu_view_mode_calendar to CalendarController::class.java,
            R.id.menu_view_mode_card to BoardController::class.java)
        for ((item, type) in views) {
            switchTo<BaseMobileViewController>(R.id.menu_view_mode_mobile)
            InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(grid, Bundle())
            shadowOf(grid).clickMenuItem(item)
            assertTrue(AppStart.idleUntil { type.isInstance(grid.viewControllerSwitcher.activeController) })
        }
    }

    @Test
    fun listViewShowsTheSheetsRows() {
        switchTo<ListController>(R.id.menu_view_mode_list)
        assertTrue(AppStart.idleUntil { AppStart.screenTexts(grid).containsAll(listOf("Plan kickoff", "Draft budget", "Order equipment")) })
    }

    /** On a wide screen, where every lane shows, the subtask "Book the room" is checked off on its parent's card; a Refresh after that works. */
    @Test
    @Config(qualifiers = "w1600dp-h400dp-land")
    fun aSubtaskCheckedOffOnItsCardIsSavedOnTheServer() {
        val board = switchTo<BoardController>(R.id.menu_view_mode_card)
        fun checkbox(): View? = grid.window.decorView.findShown(R.id.subtask_checkbox)
        fun subtaskChecked(): Boolean {
            val data = grid.m_viewModel.currentData!!
            return board.state.board.getSubtasks(data.getRowIndex(RowId(12001L))).single().isSubtaskCheckboxChecked(board.state)
        }
        assertTrue(AppStart.idleUntil { checkbox() != null && subtaskChecked() })
        checkbox()!!.performClick()
        assertTrue(serverHas(1, 11005L, "false"))
        assertTrue(AppStart.idleUntil { !subtaskChecked() })
        // The saved card is bound anew; its old view leaves with the list's change animation.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        checkbox()!!.performClick()
        assertTrue(serverHas(1, 11005L, "true"))
        assertTrue(AppStart.idleUntil { board.state.savingCardRowId == NO_ROW_ID })
        // The subtask is renamed on the server meanwhile; Refresh brings that in and keeps it checked.
        val write = java.net.URL("http://127.0.0.1:${server.port()}/2.0/sheets/1001/rows/12002").openConnection() as java.net.HttpURLConnection
        write.requestMethod = "PUT"
        write.doOutput = true
        write.setRequestProperty("Content-Type", "application/json")
        write.setRequestProperty("Authorization", "Bearer " + com.cytefen.android.AppController.getInstance().model.session.accessToken)
        write.outputStream.use { it.write("""{"cells":[{"columnId":11001,"objectValue":"Book the hall"}]}""".toByteArray()) }
        assertEquals(200, write.responseCode)
        shadowOf(grid).clickMenuItem(R.id.menu_refresh)
        assertTrue(AppStart.idleUntil { AppStart.screenTexts(grid).contains("Book the hall") && subtaskChecked() })
    }

    /** On a wide screen the user collapses the "Done" lane: the board's listeners, called for it, find the lane collapsed. */
    @Test
    @Config(qualifiers = "w1600dp-h400dp-land")
    fun aLaneCollapsedIsCollapsedWhenItsListenersHearOfIt() {
        val board = switchTo<BoardController>(R.id.menu_view_mode_card)
        assertTrue(AppStart.idleUntil { board.state.lanes.size > 1 })
        val done = board.state.lanes.indexOfFirst { it.canonicalName == "Done" }
        val heard = mutableListOf<Boolean>()
        board.state.addListener(object : BoardState.Listener {
            override fun onLaneCollapsed(canonicalLaneName: String, isCollapsed: Boolean) { heard += board.state.isLaneCollapsed(canonicalLaneName) }
        })
        board.boardView.laneScroller.getLaneView(LaneIndex(done)).findViewById<View>(R.id.collapse_lane).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(listOf(true), heard)
    }

    /** "Book the room" gets a subtask of its own and "Plan kickoff" a second subtask after it: the board lists both of its own subtasks. */
    @Test
    fun aParentKeepsTheSubtasksThatFollowANestedOne() {
        val board = switchTo<BoardController>(R.id.menu_view_mode_card)
        val add = java.net.URL("http://127.0.0.1:${server.port()}/2.0/sheets/1001/rows").openConnection() as java.net.HttpURLConnection
        add.requestMethod = "POST"
        add.doOutput = true
        add.setRequestProperty("Content-Type", "application/json")
        add.setRequestProperty("Authorization", "Bearer " + com.cytefen.android.AppController.getInstance().model.session.accessToken)
        add.outputStream.use { it.write("""[{"parentId":12002,"cells":[{"columnId":11001,"value":"Send invites"}]},
            {"parentId":12001,"cells":[{"columnId":11001,"value":"Print handouts"}]}]""".toByteArray()) }
        assertEquals(200, add.responseCode)
        shadowOf(grid).clickMenuItem(R.id.menu_refresh)
        assertTrue(AppStart.idleUntil { grid.m_viewModel.currentData!!.gridRowCount == 6 })
        val data = grid.m_viewModel.currentData!!
        assertEquals(listOf("Book the room", "Print handouts"), board.state.board.getSubtasks(data.getRowIndex(RowId(12001L))).map { it.titleText })
    }

    /** The user picks an image for the field "Draft budget" (Task) and leaves the photo editor without changes; Done saves it. */
    @Test
    fun anImagePickedForAMobileViewFieldBecomesTheCellsImage() {
        editInMobileView(12003L, 11001L).findViewById<View>(R.id.select_image).performClick()
        // The picker answers with a content URI: a photo the app's camera saved earlier.
        val picked = CameraFileProvider.getUriForNewFile()
        grid.contentResolver.openOutputStream(picked)!!.use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(grid).receiveResult(startedForResult { it.action == Intent.ACTION_GET_CONTENT }, Activity.RESULT_OK, Intent().setData(picked))
        shadowOf(grid).receiveResult(startedForResult { it.component?.className == PhotoEditorActivity::class.java.name }, Activity.RESULT_CANCELED, null)
        // The field's edit sheet comes back with the image.
        assertTrue(AppStart.idleUntil { CellValue.getImage(grid.m_viewModel.editContext?.cellEditor?.cellValue) != null })
        editSheet().findViewById<View>(R.id.edit_done).performClick()
        assertTrue(AppStart.idleUntil {
            serverSheet(server.port(), 1001L).getAsJsonArray("rows").map { it.asJsonObject }.first { it["id"].asLong == 12003L }
                .getAsJsonArray("cells").map { it.asJsonObject }.first { it["columnId"].asLong == 11001L }
                .get("formula")?.asString?.let { it.startsWith("=SYS_CELLIMAGE(") && it.contains(",30,40,") } == true
        })
        // Its card (the Task column is the card's title) shows the image at its head.
        val data = grid.m_viewModel.currentData!!
        val cards = grid.findViewById<RecyclerView>(R.id.mobile_card_recycler_view)
        cards.scrollToPosition((0 until data.gridRowCount).first { data.getGridRow(it).id == 12003L })
        assertTrue(AppStart.idleUntil { grid.window.decorView.findShown(R.id.image_header_cell) != null })
    }

    /** The next activity that the sheet starts for a result and that [matches], skipping others. */
    private fun startedForResult(matches: (Intent) -> Boolean): Intent {
        var found: Intent? = null
        assertTrue(AppStart.idleUntil { found = shadowOf(grid).nextStartedActivityForResult?.intent?.takeIf(matches); found != null })
        return found!!
    }

    /** "Launch schedule" (1003), a project sheet, opens with its Duration column's working days. */
    @Test
    fun aProjectSheetShowsItsDurations() {
        val sheet = Robolectric.buildActivity(GridActivity::class.java, GridActivity.getStartIntent(grid, SheetGrid.getLocator(1003L))).setup().visible().get()
        assertTrue(AppStart.idleUntil { sheet.m_viewModel?.currentData?.gridName == "Launch schedule" && "Write brief" in sheet.columnTexts(1) })
        assertEquals(listOf("3d", "1d", "4d", "1d"), sheet.columnTexts(5).take(4))
    }

    /** "Launch schedule" (1003) has dependencies: the critical path turned on in Gantt view is saved and marks the seeded critical tasks. */
    @Test
    fun theCriticalPathTurnedOnInGanttViewIsSavedAndMarksItsTasks() {
        grid = Robolectric.buildActivity(GridActivity::class.java, GridActivity.getStartIntent(grid, SheetGrid.getLocator(1003L))).setup().visible().get()
        assertTrue(AppStart.idleUntil { grid.m_viewModel?.currentData?.gridName == "Launch schedule" })
        switchTo<GanttController>(R.id.menu_view_mode_gantt)
        val button = grid.findViewById<View>(R.id.gantt_critical_path_button)
        assertTrue(AppStart.idleUntil { button.isShown })
        button.performClick()
        assertTrue(AppStart.idleUntil { serverSheet(server.port(), 1003L).getAsJsonObject("userSettings")["criticalPathEnabled"].asBoolean })
        val data = grid.m_viewModel.currentData!!
        val critical = (0 until data.gridRowCount).map { data.getGridRow(it) }.filter { (it.task as? TrueTask)?.isInCriticalPath == true }.map { it.id }
        assertEquals(listOf(12201L, 12203L, 12204L), critical)
    }

    private fun View.findShown(id: Int): View? = when {
        this.id == id && isShown -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findShown(id) }
        else -> null
    }

    private companion object {
        const val EMAIL = "casey.lane@example.test"
        const val PASSWORD = "stub-Pass-2026"
    }
}
