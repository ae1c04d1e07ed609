/*
 * Turns a list of summary fields into a one-row sheet engine in which each field is its own
 * column. createSummary creates the engine and builder, adds an empty primary column at index 0
 * and a single row, then calls addField once per field, so field i lands in column i + 1, row 0.
 * addField picks a column type from the field's type string, fills a native Value from the field's
 * ObjectValue and sets its format, formula and hyperlink. Native objects made for a field go into
 * fieldCloseables, which is closed after each field. The builder goes into multiClose, which is
 * released only by close().
 */
package com.cytefen.android.model

import android.annotation.SuppressLint
import com.cytefen.android.apiclientprovider.dto.BooleanObjectValue
import com.cytefen.android.apiclientprovider.dto.ContactObjectValue
import com.cytefen.android.apiclientprovider.dto.DateObjectValue
import com.cytefen.android.apiclientprovider.dto.DateTimeObjectValue
import com.cytefen.android.apiclientprovider.dto.NumericObjectValue
import com.cytefen.android.apiclientprovider.dto.ObjectValue
import com.cytefen.android.apiclientprovider.dto.SheetSummaryData
import com.cytefen.android.apiclientprovider.dto.StringObjectValue
import com.cytefen.android.framework.model.GridViewMode
import com.cytefen.android.framework.sheetengine.SheetEngineProvider
import com.cytefen.android.framework.sheetengine.builder.SheetBuilderWrapper
import com.cytefen.android.framework.sheetengine.engine.SheetEngineWrapper
import com.cytefen.android.framework.sheetengine.getSheetType
import com.cytefen.android.util.StringUtil
import com.cytefen.smsheet.AccessLevel
import com.cytefen.smsheet.ColumnType
import com.cytefen.smsheet.Contact
import com.cytefen.smsheet.Hyperlink
import com.cytefen.smsheet.MultiClose
import com.cytefen.smsheet.Sheet
import com.cytefen.smsheet.Value
import java.io.IOException
import com.cytefen.mobileshared.sheetengine.data.Contact as msContact
import com.cytefen.mobileshared.sheetengine.data.Sheet as msSheet

class SheetSummaryBuilder(
    private val sheetEngineProvider: SheetEngineProvider,
    private val currentViewMode: GridViewMode
) : AutoCloseable {

    /**
     * Holds the sheet builder, which stays open until close() is called.
     */
    private val multiClose = MultiClose()
    /**
     * Per-field native values, column types and hyperlinks; close() closes it too, so objects from
     * an unfinished field are released.
     */
    private val fieldCloseables = MultiClose()
    /**
     * One source id is shared by the sheet, every column and the row.
     */
    private val sheetSourceId = 201L
    /**
     * The primary column gets id 1 and field i gets 1 + (i + 1), so field 0 becomes column id 2.
     */
    private val startColumnId = 1L

    /**
     * Returns before adding a column when the type is unknown or a picklist symbol is
     * unrecognized; that field's column index is then left empty.
     */
    private fun addField(field: SheetSummaryData.Field, fieldIndex: Int, builderWrapper: SheetBuilderWrapper) {
        val type = field.type
        val title = field.title
        val objectValue = field.objectValue
        val value = Value()
        // Registered so the value is closed once this field is done.
        fieldCloseables.add(value)

        // Column 0 holds the unused primary column, so summary fields start at column 1.
        val fieldColumnIndex = fieldIndex + 1

        val column: ColumnType = when (type) {
            "TEXT_NUMBER" -> {
                ColumnType.TextNumber.instance().let {
                    fieldCloseables.add(it)
                    setTextNumber(value, objectValue)
                    it
                }
            }

            "CONTACT_LIST" -> {
                ColumnType.ContactList.instance().let {
                    fieldCloseables.add(it)
                    setContact(value, objectValue)
                    it
                }
            }

            "DATE" -> {
                ColumnType.Date.instance().let {
                    fieldCloseables.add(it)
                    setDate(value, objectValue)
                    it
                }
            }

            "DATE_TIME" -> {
                ColumnType.DateTime.instance().let {
                    fieldCloseables.add(it)
                    setDate(value, objectValue)
                    it
                }
            }

            "PICKLIST" -> {
                val options = field.options.toTypedArray()
                (field.symbol?.let {
                    val symbolType = it.toSymbolType()
                    if (symbolType != null) {
                        ColumnType.Symbol.instance(symbolType, *options).let { c ->
                            fieldCloseables.add(c)
                            c
                        }
                    } else {
                        return
                    }
                } ?: ColumnType.FreeList.instance(*options).let { c ->
                    fieldCloseables.add(c)
                    c
                }).also {
                    setTextNumber(value, objectValue) // picklist values are set as text
                }
            }

            "CHECKBOX" -> {
                val booleanType = field.symbol?.toBooleanType()
                // An absent or unrecognized symbol falls back to a plain checkbox column.
                ColumnType.Boolean.instance(booleanType ?: ColumnType.Boolean.Type.Checkbox).let {
                    fieldCloseables.add(it)
                    setCheckbox(value, objectValue)
                    it
                }
            }

            else -> return
        }

        // A null title is passed on as a non-null string; for field 0 the id is 1 + 1 = 2.
        builderWrapper.addColumn(
            startColumnId + fieldColumnIndex,
            sheetSourceId, StringUtil.makeNonNull(title), null, column, 0, 0, 100, null
        )
        builderWrapper.setCellValue(fieldColumnIndex, 0, value)
        // Index 15 of a 17-part format is forced to "1"; see getProcessedFormat.
        builderWrapper.setFormat(fieldColumnIndex, 0, getProcessedFormat(field.format))
        // only cell image formulas are set on the summary field
        field.formula?.let {
            // Any other formula on the field is dropped.
            if (it.startsWith("=SYS_CELLIMAGE(")) {
                builderWrapper.setFormula(fieldColumnIndex, 0, it)
            }
        }

        getNativeHyperlink(field.hyperlink)?.let {
            fieldCloseables.add(it)
            builderWrapper.setHyperlink(fieldColumnIndex, 0, it)
        }
    }

    /**
     * Throws IOException when there are no fields. The engine is returned to the caller, while the
     * builder stays owned by this object until close().
     */
    fun createSummary(data: SheetSummaryData.Summary, kmmEnabledSheetViews: Set<GridViewMode>): SheetEngineWrapper {

        if (data.fields.isEmpty()) {
            throw IOException("Missing summary fields")
        }

        val rows = data.fields.size
        val cols = 1
        // The sheet gets one contact with a null name; it is copied into the shared-model contact
        // list so both sheet objects match.
        val contacts = arrayOf(Contact("", null))
        val smsheet = Sheet(sheetSourceId, Sheet.Type.Sheet, contacts)
        val msContacts = mutableListOf<msContact>().apply {
            contacts.forEach { contact ->
                add(msContact(contact.email, contact.name))
            }
        }
        val msSmsheet = msSheet(sheetSourceId, Sheet.Type.Sheet.getSheetType(), msContacts)
        val engine = sheetEngineProvider.createSheetEngineWrapper(
            smsheet,
            msSmsheet,
            currentViewMode,
            kmmEnabledSheetViews,
            false
        )
        val builder =
            sheetEngineProvider.createSheetBuilderWrapper(
                smsheet,
                msSmsheet,
                engine
            )

        builder.start()
        // Reserves one more row than there are fields, with one column; for three fields this is
        // reserve(4, 1).
        builder.reserve(rows + 1, cols)
        builder.setAccessLevel(AccessLevel.Owner)
        multiClose.add(builder)

        // The first column is a primary column that holds no summary data.
        ColumnType.TextNumber.instance().use { textNumber ->
            builder.addColumn(
                startColumnId, sheetSourceId, "unusedPrimaryColumn", null, textNumber, 0, 2, 100, null
            )
        }
        // The only row, with id 1; every field's cell sits in it at row index 0.
        builder.addRow(1L, sheetSourceId, 1, 0, 0, null, null)

        for (i in 0 until rows) {
            addField(data.fields[i], i, builder)
            // Runs after each field, including skipped ones, so at most one field's native objects
            // are alive at a time.
            fieldCloseables.close() // free up values and column definitions
        }
        // Commits once, after all fields have been added.
        builder.commit()

        return engine
    }

    /**
     * Any other ObjectValue, or null, leaves the Value unset.
     */
    private fun setTextNumber(v: Value, objectValue: ObjectValue?) {
        when (objectValue) {
            is StringObjectValue -> v.setString(objectValue.value)
            is NumericObjectValue -> v.setDouble(objectValue.value)
            else -> {}
        }
    }

    private fun setContact(v: Value, objectValue: ObjectValue?) {
        // A contact with no email leaves the Value unset; text and numbers are stored as plain
        // values.
        when (objectValue) {
            is ContactObjectValue -> objectValue.email?.let { v.setContact(it, objectValue.name) }
            is StringObjectValue, is NumericObjectValue -> setTextNumber(v, objectValue)
            else -> {}
        }
    }

    private fun setDate(v: Value, objectValue: ObjectValue?) {
        when (objectValue) {
            is DateObjectValue -> v.setDate(objectValue.value)
            is DateTimeObjectValue -> v.setDateTime(objectValue.value)
            is StringObjectValue, is NumericObjectValue -> setTextNumber(v, objectValue)
            else -> {}
        }
    }

    private fun setCheckbox(v: Value, objectValue: ObjectValue?) {
        when (objectValue) {
            is BooleanObjectValue -> v.setBoolean(objectValue.value)
            is StringObjectValue, is NumericObjectValue -> setTextNumber(v, objectValue)
            else -> {}
        }
    }

    /**
     * Returns null without a url. Otherwise the target is chosen in this order: sheetId, then
     * reportId, then sightId, then a plain URL link.
     */
    private fun getNativeHyperlink(hyperlink: SheetSummaryData.Hyperlink?): Hyperlink? {
        var nativeLink: Hyperlink? = null
        val url = hyperlink?.url
        if (url != null) {
            if (hyperlink.sheetId != null) {
                nativeLink = Hyperlink()
                nativeLink.setToSheet(hyperlink.sheetId!!, url)
            } else if (hyperlink.reportId != null) {
                nativeLink = Hyperlink()
                nativeLink.setToReport(hyperlink.reportId!!, url)
            } else if (hyperlink.sightId != null) {
                nativeLink = Hyperlink()
                nativeLink.setToDashboard(hyperlink.sightId!!, url)
            } else {
                nativeLink = Hyperlink()
                nativeLink.setToUrl(url)
            }
        }
        return nativeLink
    }

    /**
     * Sets the 16th entry of a 17-part format string to "1"; other formats are returned unchanged.
     */
    private fun getProcessedFormat(format: String?): String {
        // A null format yields a default 17-part string that is empty except for "1" at index 15.
        return format?.let { f ->
            f.split(",")
                .toMutableList()
                .apply {
                    if (size == 17) {
                        set(15, "1")
                    } else {
                        // Returns from getProcessedFormat itself, giving back the original string;
                        // a 10-part format stays as it is.
                        return f
                    }
                }.joinToString(",")
        } ?: ",,,,,,,,,,,,,,,1,"
    }

    /**
     * Closes any remaining field objects first, then the builder.
     */
    override fun close() {
        fieldCloseables.close()
        multiClose.close()
    }

    @SuppressLint("DefaultLocale")
    private fun String.toSymbolType(): ColumnType.Symbol.Type? {
        // Matching ignores case; null makes addField skip the picklist field.
        return when (uppercase()) {
            "STAR_RATING" -> ColumnType.Symbol.Type.StarRating
            "SIGNAL" -> ColumnType.Symbol.Type.Signal
            "ARROWS_3_WAY" -> ColumnType.Symbol.Type.Arrows3Way
            "ARROWS_4_WAY" -> ColumnType.Symbol.Type.Arrows4Way
            "ARROWS_5_WAY" -> ColumnType.Symbol.Type.Arrows5Way
            "DECISION_SHAPES" -> ColumnType.Symbol.Type.DecisionShapes
            "DIRECTIONS_3_WAY" -> ColumnType.Symbol.Type.Directions3Way
            "DIRECTIONS_4_WAY" -> ColumnType.Symbol.Type.Directions4Way
            "PRIORITY" -> ColumnType.Symbol.Type.Priority
            "PROGRESS" -> ColumnType.Symbol.Type.Progress
            "RYG" -> ColumnType.Symbol.Type.RYG
            "SKI" -> ColumnType.Symbol.Type.Ski
            "VCR" -> ColumnType.Symbol.Type.Vcr
            "PAIN" -> ColumnType.Symbol.Type.Pain
            "RYGB" -> ColumnType.Symbol.Type.Rygb
            "RYGG" -> ColumnType.Symbol.Type.Rygg
            "MONEY" -> ColumnType.Symbol.Type.Money
            "HARVEY_BALLS" -> ColumnType.Symbol.Type.HarveyBalls
            "DECISION_SYMBOLS" -> ColumnType.Symbol.Type.DecisionSymbols
            "PRIORITY_HML" -> ColumnType.Symbol.Type.PriorityHml
            "WEATHER" -> ColumnType.Symbol.Type.Weather
            "EFFORT" -> ColumnType.Symbol.Type.Effort
            "HEARTS" -> ColumnType.Symbol.Type.Hearts
            else -> null
        }
    }

    @SuppressLint("DefaultLocale")
    private fun String.toBooleanType(): ColumnType.Boolean.Type? {
        // Matching ignores case; null falls back to a plain checkbox in addField.
        return when (uppercase()) {
            "STAR" -> ColumnType.Boolean.Type.Star
            "FLAG" -> ColumnType.Boolean.Type.Flag
            else -> null
        }
    }
}
