/*
 * Tests reading server sheet responses into the engine. setUp starts StubServer and signs in to
 * get a bearer token, which call adds to every request. One test uploads a generated PNG into a
 * cell, fetches the sheet, and parses it with the app's Moshi. It then builds the sheet with
 * SheetBuilder and checks typed cells and the image's URL. The other builds a grouped report from
 * a hand-written map.
 */
package com.cytefen.mobileshared.sheetengine

import com.cytefen.android.apiclientprovider.newMoshi
import com.cytefen.mobileshared.sheetengine.data.CellValue
import com.cytefen.mobileshared.sheetengine.data.Contact
import com.cytefen.mobileshared.sheetengine.data.GroupHeaderCellType
import com.cytefen.mobileshared.sheetengine.data.Sheet
import com.cytefen.mobileshared.sheetengine.data.SheetType
import com.cytefen.stubserver.StubServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/**
 * A sheet of the stand-in server (stubs/server, its seed) read into the app's sheet engine as the
 * sheet response handler does (the body as a Moshi map, then start, setSheetMap, commit), after a
 * photo was put into a cell: the values come through typed, the photo as a cell image.
 */
class StubServerSheetReadTest {
    /**
     * Set in setUp before each test and stopped in tearDown after it.
     */
    private lateinit var server: StubServer
    private val http = OkHttpClient()
    private lateinit var token: String

    @Before
    fun setUp() {
        server = StubServer().start(0)
        // Signs in with a form post. The accessToken from the JSON reply is kept for every later
        // call.
        val signIn = http.newCall(Request.Builder().url(server.baseUrl() + "/internal/auth?level=1&loc=en_US")
            .post(FormBody.Builder().add("u", "casey.lane@example.test").add("p", "stub-Pass-2026").build()).build()).execute()
        token = JSONObject(signIn.body!!.string()).getString("accessToken")
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * Every request gets the bearer header. build lets a test add headers and a method with a
     * body, and without it OkHttp sends a GET. Callers read or close the response.
     */
    private fun call(path: String, build: Request.Builder.() -> Unit = {}) =
        http.newCall(Request.Builder().url(server.baseUrl() + path).header("Authorization", "Bearer $token").apply(build).build()).execute()

    @Test
    fun aSheetWithAPhotoInACellReadsIntoTheEngine() {
        // Encodes a blank 4 by 3 RGB image as PNG in memory.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        // Posts the image into the cell at row 12004, column 11001, with Content-Disposition
        // naming the file. Only the response is closed here.
        call("/sheets/1001/rows/12004/columns/11001/cellimages?overrideValidation=false") {
            header("Content-Disposition", "attachment; filename=\"photo.png\"")
            post(png.toRequestBody("image/png".toMediaType()))
        }.close()

        @Suppress("UNCHECKED_CAST")
        val response = newMoshi().adapter(Map::class.java).fromJson(call("/sheets/1001").body!!.string()) as Map<String, Any?>
        val sheet = Sheet(1001L, SheetType.SHEET, listOf(Contact("casey.lane@example.test", "Casey Lane")))
        SheetBuilder(sheet).apply {
            start()
            setSheetMap(response)
            commit()
        }

        // Looks up a cell by row and column ids, which findRowById and findColumnById turn into
        // positions.
        fun value(rowId: Long, columnId: Long) = sheet.gridData.getCell(sheet.findColumnById(columnId), sheet.findRowById(rowId)).value
        assertEquals(4, sheet.height)
        assertEquals("In progress", (value(12003L, 11002L) as CellValue.StringValue).string)
        assertEquals("robin.park@example.test", (value(12003L, 11004L) as CellValue.ContactValue).contact.email)
        assertEquals(true, (value(12001L, 11005L) as CellValue.BooleanValue).boolean)
        // The uploaded image comes back as a CellImageValue. Its imageId is then sent to
        // /imageurls.
        val photo = value(12004L, 11001L) as CellValue.CellImageValue
        val urls = call("/imageurls") { post("""[{"imageId":"${photo.imageId}"}]""".toRequestBody("application/json".toMediaType())) }.body!!.string()
        // The reply must contain an images path ending in that id.
        assertTrue(urls.contains("/images/${photo.imageId}"))
    }

    /** A grouped report whose primary column is its second column, grouped by status, with a total row. */
    @Test
    fun aGroupedReportWithATotalRowReadsIntoTheEngine() {
        // A report uses virtualId and virtualColumnId in place of id and columnId. reportGroups
        // holds one group on column 31, containing row 41, and a TOTALGROUP entry.
        val report = mapOf(
            "id" to 300.0, "accessLevel" to "VIEWER", "totalGroupCount" to 1.0,
            "columns" to listOf(
                mapOf("virtualId" to 31.0, "title" to "Status", "type" to "TEXT_NUMBER", "index" to 0.0),
                mapOf("virtualId" to 32.0, "title" to "Task", "type" to "TEXT_NUMBER", "primary" to true, "index" to 1.0),
            ),
            "rows" to listOf(mapOf("id" to 41.0, "rowNumber" to 1.0, "cells" to listOf(
                mapOf("virtualColumnId" to 31.0, "objectValue" to "Done"), mapOf("virtualColumnId" to 32.0, "objectValue" to "Ship")))),
            "reportGroups" to listOf(
                mapOf("columnKey" to "31", "columnName" to "Status", "type" to "TEXT_NUMBER", "objectValue" to "Done",
                    "isExpanded" to true, "resultRows" to listOf(mapOf("rowId" to 41.0))),
                mapOf("columnKey" to "TOTALGROUP", "columnName" to "Total", "type" to "TEXT_NUMBER"),
            ),
        )
        val sheet = Sheet(300L, SheetType.REPORT, listOf(Contact("casey.lane@example.test", "Casey Lane")))
        SheetBuilder(sheet).apply {
            start()
            setSheetMap(report)
            commit()
        }

        // Three rows: the total header at index 0, the Ship row at index 2, and one more row
        // between them.
        assertEquals(3, sheet.height)
        // The column is found by its virtual id, 32, which is the primary column.
        assertEquals(GroupHeaderCellType.TOTAL, sheet.gridData.getCell(sheet.findColumnById(32L), 0).groupHeaderCellType)
        assertEquals("Ship", (sheet.gridData.getCell(sheet.findColumnById(32L), 2).value as CellValue.StringValue).string)
    }
}
