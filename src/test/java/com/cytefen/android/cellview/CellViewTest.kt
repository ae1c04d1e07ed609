/*
 * Builds a one-row, three-column sheet through SheetBuilder and wraps it in KMMSheetEngineWrapper.
 * For a chosen column it reads row 0 into a DisplayValue, which becomes a CellView's value and
 * style. The assertion then reads back the view's accessibility text. The engine library and
 * formatter callbacks are set up at the start of loadSheet, before the sheet is built.
 */
package com.cytefen.android.cellview

import android.app.Application
import android.view.accessibility.AccessibilityNodeInfo
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.framework.model.CellValue
import com.cytefen.android.framework.sheetengine.engine.KMMSheetEngineWrapper
import com.cytefen.android.initializers.SheetEngineInitializer
import com.cytefen.android.ux.celldraw.CellStyleManager
import com.cytefen.mobileshared.sheetengine.SheetBuilder
import com.cytefen.mobileshared.sheetengine.data.Contact
import com.cytefen.mobileshared.sheetengine.data.Sheet
import com.cytefen.mobileshared.sheetengine.data.SheetType
import com.cytefen.smsheet.DisplayValue
import com.cytefen.smsheet.Library
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A cell view showing a sheet's cells as the mobile and card views fill it: the Kotlin engine's
 * display value (formatted through the app's formatter callbacks), turned into the cell's value
 * and style, shown and read out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CellViewTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val styles = CellStyleManager()
    /**
     * Set in loadSheet, which JUnit runs before each test.
     */
    private lateinit var engine: KMMSheetEngineWrapper

    @Before
    fun loadSheet() {
        Library.start(context)
        SheetEngineInitializer().setupCellFormatterCallbacks()
        val sheet = Sheet(1L, SheetType.SHEET, listOf(Contact("casey.lane@example.test", "Casey Lane")))
        SheetBuilder(sheet).apply {
            start()
            // Numbers are doubles, as in a parsed JSON response; each cell names its column by
            // columnId, one of 11, 12 or 13.
            setSheetMap(mapOf(
                "id" to 1.0,
                "accessLevel" to "OWNER",
                "columns" to listOf(
                    mapOf("id" to 11.0, "title" to "Task", "type" to "TEXT_NUMBER", "primary" to true, "index" to 0.0),
                    mapOf("id" to 12.0, "title" to "Due", "type" to "DATE", "index" to 1.0),
                    mapOf("id" to 13.0, "title" to "Owner", "type" to "CONTACT_LIST", "index" to 2.0),
                ),
                "rows" to listOf(
                    mapOf("id" to 21.0, "rowNumber" to 1.0, "cells" to listOf(
                        mapOf("columnId" to 11.0, "objectValue" to LONG_TEXT),
                        mapOf("columnId" to 12.0, "objectValue" to mapOf("objectType" to "DATE", "value" to 1765152000000.0)),
                        mapOf("columnId" to 13.0, "objectValue" to mapOf("objectType" to "CONTACT", "email" to "casey.lane@example.test", "name" to "Casey Lane")),
                    )),
                ),
            ))
            // commit closes the build opened by start; the wrapper is created only after it.
            commit()
        }
        engine = KMMSheetEngineWrapper(sheet)
    }

    private fun show(columnId: Long): CellView {
        val display = DisplayValue()
        // Row index 0 is the single row, the one whose rowNumber is 1.
        engine.getValue(engine.findColumnById(columnId), 0, display)
        return CellView(context).apply {
            // The style is obtained from the display value's text style and colours; the remaining
            // setData arguments are left null, empty or false.
            setData(CellValue.create(display), styles.obtainStyle(display.textStyle, display.textColor, display.backgroundColor),
                null, emptyList(), DisplayData(context, null), false)
            // The delegate fills the node text that readOut returns.
            accessibilityDelegate = CellViewAccessibilityDelegate()
        }
    }

    /**
     * Returns the text of a fresh AccessibilityNodeInfo filled by the view, the value as read out
     * rather than as drawn.
     */
    private fun readOut(view: CellView) = AccessibilityNodeInfo.obtain().also { view.onInitializeAccessibilityNodeInfo(it) }.text.toString()

    @Test
    fun cellsShowTheirFormattedValues() {
        // The date cell reads as formatted text rather than its raw number, and the contact cell
        // reads as the contact's name rather than the email.
        assertEquals("2025-12-08", readOut(show(12L)))
        assertEquals("Casey Lane", readOut(show(13L)))
        assertEquals(LONG_TEXT, readOut(show(11L)))
    }

    private companion object {
        /**
         * Serves as both the cell's input and the expected read-out, so the whole text must come
         * through the view unshortened.
         */
        const val LONG_TEXT = "Order the equipment for the new site office"
    }
}
