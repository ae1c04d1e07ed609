package com.cytefen.android.activity.sheet

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.cytefen.android.AppController
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine
import com.cytefen.android.activity.sheet.view.grid.CytefenGridView
import com.cytefen.android.activity.sheet.view.grid.GridController
import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData
import com.cytefen.android.start.AppStart
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Opens the sheet [name] as the user does: a tap on its item in [home]'s list starts the screen
 * the app starts for it (GridActivity), which is shown and idled until its rows are loaded.
 */
fun openSheet(home: Activity, name: String = "Project plan"): GridActivity {
    var item: View? = null
    check(AppStart.idleUntil { item = home.window.decorView.findText(name); item != null }) { "$name is not listed" }
    while (!item!!.hasOnClickListeners()) item = item!!.parent as View
    item!!.performClick()
    var intent: Intent? = null
    check(AppStart.idleUntil { intent = shadowOf(home).nextStartedActivity; intent != null }) { "nothing opened" }
    return showSheet(intent!!)
}

/** Shows the sheet screen that [intent] starts (GridActivity), idled until its rows are loaded. */
fun showSheet(intent: Intent): GridActivity {
    check(intent.component!!.className == GridActivity::class.java.name) { "opened ${intent.component}" }
    val controller = Robolectric.buildActivity(GridActivity::class.java, intent).setup().visible()
    val grid = controller.get()
    lastShown = controller
    check(AppStart.idleUntil { grid.m_viewModel?.currentData?.m_allRows?.size?.let { it > 1 } == true }) { "${intent.component} did not load" }
    return grid
}

private var lastShown: ActivityController<GridActivity>? = null

/** The controller of the sheet last opened by [openSheet], which must be this one. */
private fun GridActivity.lastShownController() = checkNotNull(lastShown?.takeIf { it.get() === this }) { "not the sheet last opened" }

/** The device turns while the sheet last opened by [openSheet] shows: the screen is recreated from its saved state. */
fun GridActivity.rotate(): GridActivity = lastShownController().recreate().get()

/** The user leaves the sheet last opened by [openSheet]: the screen finishes and is destroyed. */
fun GridActivity.leave() {
    val controller = lastShownController()
    lastShown = null
    finish()
    controller.pause().stop().destroy()
}

internal fun View.findText(text: String): View? {
    if (this is TextView && this.text?.toString() == text && isShown) return this
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).findText(text)?.let { return it }
    return null
}

/** The grid's cell texts of column [column] (0 is the row numbers), from the header row down. */
fun GridActivity.columnTexts(column: Int): List<String> =
    m_viewModel.currentData!!.m_visibleRows.map { it.m_cells[column]?.text.orEmpty() }

/** The layout model of [screen]'s grid view: where its rows and columns lie. */
fun gridModel(screen: Activity): GridViewModelData =
    CytefenGridView::class.java.getDeclaredField("m_model").apply { isAccessible = true }.get(screen.findViewById(R.id.grid_view)) as GridViewModelData

/** Each column's title and the width at which [screen]'s grid draws it, in px, left to right. */
fun columnWidths(screen: Activity): Map<String, Float> = gridModel(screen).let { model ->
    (1 until model.columnCount).associate { model.getColumn(it).title to model.getColumnLeft(it + 1) - model.getColumnLeft(it) }
}

/**
 * [screen]'s grid shows [titles] as its columns, each drawn at a readable width: at least a finger's
 * (48dp), so that its header and values are not cut to a sliver.
 */
fun assertReadableColumns(screen: Activity, vararg titles: String) {
    val widths = columnWidths(screen)
    assertEquals(titles.toList(), widths.keys.toList())
    val finger = 48 * screen.resources.displayMetrics.density
    widths.forEach { (title, width) -> assertTrue("$title is $width px wide", width >= finger) }
}

/** The state machine that the grid view's taps drive. */
val GridActivity.gridStateMachine: GridStateMachine
    get() = (viewControllerSwitcher.activeController as GridController).m_gridStateMachine

/** The sheet [sheetId] as the server has it now, read with the signed-in user's token. */
fun serverSheet(port: Int, sheetId: Long): JsonObject {
    val read = URL("http://127.0.0.1:$port/2.0/sheets/$sheetId").openConnection() as HttpURLConnection
    read.setRequestProperty("Authorization", "Bearer " + AppController.getInstance().model.session.accessToken)
    return JsonParser.parseString(read.inputStream.reader().readText()).asJsonObject
}

/** The owner adds [count] rows "Task 1".."Task N" to "Project plan" through the server's API, as a report of more than one page needs. */
fun addRowsToProjectPlan(port: Int, count: Int) {
    val write = URL("http://127.0.0.1:$port/2.0/sheets/1001/rows").openConnection() as HttpURLConnection
    write.requestMethod = "POST"
    write.doOutput = true
    write.setRequestProperty("Content-Type", "application/json")
    write.setRequestProperty("Authorization", "Bearer " + AppController.getInstance().model.session.accessToken)
    val rows = (1..count).joinToString(",") { """{"toBottom":true,"cells":[{"columnId":11001,"value":"Task $it"}]}""" }
    write.outputStream.use { it.write("[$rows]".toByteArray()) }
    assertEquals(200, write.responseCode)
}

/** [button] shows its icon with words for it, a finger's size, inside the window. */
fun shownAsAButton(button: ImageView) {
    val finger = 48 * button.resources.displayMetrics.density
    assertTrue(AppStart.insideWindow(button))
    assertTrue(button.width >= finger && button.height >= finger)
    assertTrue(button.drawable != null && button.contentDescription.isNotBlank())
}

/** The texts of column [columnId] in the server's rows of [sheet], in row order. */
fun columnOf(sheet: JsonObject, columnId: Long): List<String?> = sheet.getAsJsonArray("rows").map { row ->
    row.asJsonObject.getAsJsonArray("cells").map { it.asJsonObject }
        .firstOrNull { it["columnId"].asLong == columnId }
        ?.let { (it["displayValue"] ?: it["value"] ?: it["objectValue"])?.takeIf { v -> v.isJsonPrimitive }?.asString }
}
