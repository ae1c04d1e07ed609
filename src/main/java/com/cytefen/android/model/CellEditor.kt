/*
 * Holds one pending edit for a single sheet cell. Each setter feeds the cell's InputParser, wraps
 * the parser's result in a Result, and records edit text and a cell value that take precedence
 * over the sheet's own values until the edit is applied or reverted. applyChangeToSheet hands the
 * stored parser result to the grid editor's sheet editor and the image listener, then drops the
 * pending state; onRevertCellEdit drops it without writing. EditListeners are told of each parse,
 * apply, revert and discard. close must be called when editing ends, after which file, hasChange
 * and applyChangeToSheet throw.
 */
package com.cytefen.android.model

import com.cytefen.android.framework.model.CellValue
import com.cytefen.android.framework.model.ParsedContacts
import com.cytefen.android.framework.model.ParsedMultiFreeList
import com.cytefen.android.framework.sheetengine.engine.SheetEngineWrapper
import com.cytefen.android.logger.Logger
import com.cytefen.android.util.Assume
import com.cytefen.android.util.ContactUtil
import com.cytefen.android.util.ListenerSet
import com.cytefen.android.ux.celldraw.ImageReference
import com.cytefen.smsheet.AccessLevel
import com.cytefen.smsheet.DateFormatter
import com.cytefen.smsheet.DisplayValue
import com.cytefen.smsheet.EditValue
import com.cytefen.smsheet.Hyperlink
import com.cytefen.smsheet.InputParser
import com.cytefen.smsheet.RowInfo
import org.joda.time.LocalDate

class CellEditor(
        private val _sheetEngineWrapper: SheetEngineWrapper,
        private val _gridEditor: GridEditor,
        private val _listener: Listener,
        sheetEngineRowIndex: Int,
        sheetEngineColumnIndex: Int,
        private val _canInputImage: Boolean,
        private val _options: Array<String>?,
        private val _messages: Array<DisplayValue.Message>?,
        private val isValidated: Boolean
) {
    interface EditListener {
        fun onApplyCellChangeToSheet(cellEditor: CellEditor) {
        }

        fun onDiscardChanges(cellEditor: CellEditor) {
        }

        fun onParse(cellEditor: CellEditor) {
        }

        fun onRevertCellChange(cellEditor: CellEditor) {
        }
    }

    interface Listener {
        fun onDone()

        fun setCellImage(columnIndex: Int,
                         file: UploadStreamProvider?,
                         overrideValidation: Boolean)
    }

    /**
     * Owns the InputParser.Result it wraps; setParseResult and clearParseResult close the old one
     * before dropping it, so only one live parser result exists per editor.
     */
    class Result(
            internal val inputParserResult: InputParser.Result,
            val file: UploadStreamProvider?,
            val hyperlink: Hyperlink?,
            val overrideHyperlink: Boolean) {

        internal fun close() {
            inputParserResult.close();
        }
    }

    /**
     * Per-key storage for callers; the editor itself never reads it.
     */
    private val userData = HashMap<String, Any?>()
    private val inputParser: InputParser
    private val sheetEngineRowIndex: SheetRowIndex
    private val sheetEngineColumnIndex: SheetColumnIndex
    private val canBypassDataValidation: Boolean

    /**
     * A non-null parsedEditText or parsedCellValue means a pending edit; editText and cellValue
     * fall back to the sheet while these are null.
     */
    private var parsedEditText: String? = null
    private var parsedCellValue: Any? = null
    private var closed = false
    private var result: Result? = null

    var wasHyperlinkCreated = false
        private set
    private var parsedDate: LocalDate? = null

    init {
        this.sheetEngineRowIndex = SheetRowIndex(sheetEngineRowIndex)
        this.sheetEngineColumnIndex = SheetColumnIndex(sheetEngineColumnIndex)
        this.inputParser = _sheetEngineWrapper.getParser(sheetEngineColumnIndex, sheetEngineRowIndex)
        this.canBypassDataValidation = getCanBypassValidation(_sheetEngineWrapper, sheetEngineRowIndex)

        Logger.v("EIG - CellEditor constructed $this")
    }

    fun getSheetEngineRowIndex() = sheetEngineRowIndex
    fun getSheetEngineColumnIndex() = sheetEngineColumnIndex
    fun getSheetEngineRowIndexAsInt(): Int = sheetEngineRowIndex.asInt()
    fun getSheetEngineColumnIndexAsInt(): Int = sheetEngineColumnIndex.asInt()
    val editValue: EditValue
        get() = _sheetEngineWrapper.getEditValue(sheetEngineColumnIndex.asInt(), sheetEngineRowIndex.asInt())

    val isParserResultValid: Boolean
        get() {
            // With no pending result the edit counts as valid; otherwise a validationStatus of 0
            // counts as invalid.
            val inputParserResult = result?.inputParserResult ?: return true
            return inputParserResult.validationStatus != 0
        }

    val hasTheSameValueAsOriginal: Boolean
        get() = if (inputParser.isSet) hasTheSameTextValue() else true

    val editText: String
        get() = parsedEditText ?: editValue.text ?: ""

    val cellValue: Any
        get() = parsedCellValue ?: sheetCellValue

    /** This getter will ONLY return custom date. */
    val cellDate: LocalDate?
        get() = parsedDate

    val cellHyperlink: CellHyperlink?
        get() = if (result?.overrideHyperlink == true) {
            CellHyperlinkFactory.newCellHyperlink(result?.hyperlink)
        } else {
            DisplayValue().use {
                _sheetEngineWrapper.getValue(sheetEngineColumnIndex.asInt(), sheetEngineRowIndex.asInt(), it)
                CellHyperlinkFactory.newCellHyperlink(it.hyperlink)
            }
        }
    val parsedContactFreetext: String?
        get() = CellValue.getParsedContacts(cellValue)?.freetext

    internal val file: UploadStreamProvider?
        get() {
            check(!closed) { "closed" }
            return result?.file
        }

    private val sheetCellValue: Any
        get() = DisplayValue().use {
            _sheetEngineWrapper.getValue(sheetEngineColumnIndex.asInt(), sheetEngineRowIndex.asInt(), it)
            // The Kotlin engine leaves an empty cell's text null: its value is the empty text.
            CellValue.create(it) ?: ""
        }

    fun addListener(editListener: EditListener) {
        editListeners.addListener(editListener)
    }

    fun removeListener(editListener: EditListener) {
        editListeners.removeListener(editListener)
    }

    @JvmOverloads
    fun parseInput(input: String, keepHyperlink: Boolean = true) {
        // Picklist text on a non-boolean symbol cell is handled by setPicklistOption and skips
        // parsing.
        if (processInputAsNonBooleanSymbol(input)) {
            return
        }
        inputParser.parseInput(input)
        // Formula input is reparsed with a leading apostrophe, so "=A1" is stored as the text
        // "'=A1"; the recursive call records that prefixed text, and this call returns without
        // recording anything.
        if (inputParser.isFormula) {
            parseInput("'$input", keepHyperlink)
            return
        }

        handleHyperlinkAfterParse(keepHyperlink)

        onParsedValue(input, CellValue.fromText(input))
    }

    private fun processInputAsNonBooleanSymbol(input: String): Boolean {
        // Only cells whose first message is not a boolean take this path; text matching no option
        // (index -1) falls through to normal parsing.
        if (isNonBooleanSymbolCell) {
            // get option from input
            val index = getPicklistOptionIndex(input)
            if (index != null && index >= 0) {
                setPicklistOption(index)
                return true
            }
        }
        return false
    }

    val isNonBooleanSymbolCell: Boolean
        get() {
            // Needs at least one message and a non-null options array; the check looks only at the
            // first message.
            if (_messages == null || _messages.isEmpty() || _options == null) {
                return false
            }

            val cellValue = CellValue.fromMessage(_messages[0])
            val boolValue = CellValue.getBoolean(cellValue)

            return boolValue == null
        }

    fun setBoolean(input: Boolean) {
        inputParser.setPreParsedBoolean(input)

        clearHyperlink()
        setParseResult(inputParser.createResult())

        // Both arrays must be non-null here, or the !! throws.
        onParsedValue(_options!![if (input) 1 else 0], CellValue.fromMessage(_messages!![if (input) 1 else 0]))
    }

    fun setPreparsedHyperlink(preparsedOptions: Array<String>, displayText: String, hyperlink: Hyperlink?) {
        // overrideHyperlink is true, so cellHyperlink reports the given hyperlink, or one built
        // from null, instead of the sheet's.
        wasHyperlinkCreated = true
        inputParser.setPreParsedMultiString(preparsedOptions)

        if (hyperlink == null) {
            clearHyperlink()
        } else {
            inputParser.setHyperlink(hyperlink)
        }
        setParseResult(inputParser.createResult(), null, hyperlink,  /* overrideHyperlink = */true)

        onParsedValue(displayText, CellValue.fromText(displayText))
    }

    fun setHyperlink(input: String, hyperlink: Hyperlink?) {
        wasHyperlinkCreated = true

        // Unlike setPreparsedHyperlink, the text goes through the parser as ordinary input before
        // the hyperlink is attached.
        inputParser.parseInput(input)
        if (hyperlink == null) {
            clearHyperlink()
        } else {
            inputParser.setHyperlink(hyperlink)
        }
        setParseResult(inputParser.createResult(), null, hyperlink, true)

        onParsedValue(input, CellValue.fromText(input))
    }

    fun setParsedMultiFreeList(parsedMultiFreeList: ParsedMultiFreeList) {
        setParsedMultiFreeList(parsedMultiFreeList,  /* keepHyperlink = */true)
    }

    fun setParsedMultiFreeList(parsedMultiFreeList: ParsedMultiFreeList, keepHyperlink: Boolean) {
        val segments = parsedMultiFreeList.toArray()
        // An empty list is parsed as the empty string rather than as an empty multi-string.
        if (segments.isEmpty()) {
            inputParser.parseInput("")
        } else {
            inputParser.setPreParsedMultiString(segments)
        }

        handleHyperlinkAfterParse(keepHyperlink)

        onParsedValue(parsedMultiFreeList.toString(), CellValue.fromParsedMultiFreeList(parsedMultiFreeList))
    }

    fun setParsedContacts(parsedContacts: ParsedContacts) {
        val contacts = parsedContacts.contacts
        val freetext = parsedContacts.freetext
        // With no contacts the freetext is parsed as plain input, and keepHyperlink false drops
        // any hyperlink on the cell.
        if (contacts.isEmpty()) {
            parseInput(freetext,  /* keepHyperlink = */false)
        } else {
            inputParser.setPreParsedMultiContact(contacts.toTypedArray())
            clearHyperlink()
            setParseResult(inputParser.createResult())
            onParsedValue(parsedContacts.toString(), CellValue.fromParsedContacts(parsedContacts))
        }
    }

    fun setDate(input: LocalDate) {
        inputParser.setPreParsedDate(input)

        clearHyperlink()
        setParseResult(inputParser.createResult())

        val formattedDate = DateFormatter.format(input)
        // Only this setter fills parsedDate, which cellDate returns; the DateFormatter text
        // becomes the edit text.
        onParsedValue(formattedDate, CellValue.fromText(formattedDate), parsedDate=input)
    }

    fun setSingleContact(email: String, name: String?) {
        inputParser.setPreParsedContact(email, name)

        clearHyperlink()
        setParseResult(inputParser.createResult())

        onParsedValue(email, CellValue.fromContacts(
                arrayOf(ContactUtil.makeNewContact(name, email))))
    }

    fun setLocalImage(imageId: String, file: UploadStreamProvider, width: Int, height: Int) {
        inputParser.setLocalImage(imageId, width, height)

        clearHyperlink()
        // The file is kept in the Result so that applyChangeToSheet can pass it to
        // Listener.setCellImage; the edit text stays empty.
        setParseResult(inputParser.createResult(), file)

        onParsedValue("", CellValue.fromImage(ImageReference(imageId, "", width, height)))
    }

    fun hasMixedContent(): Boolean {
        // Mixed means at least one contact plus freetext that is not blank after trimming.
        val parsedContacts = CellValue.getParsedContacts(cellValue)
        return parsedContacts != null && !parsedContacts.contacts.isEmpty()
                && parsedContacts.freetext.trim().length > 0
    }

    fun setPicklistOption(idx: Int) {
        inputParser.setPicklistOption(idx)

        clearHyperlink()
        setParseResult(inputParser.createResult())

        // idx must lie within _options, and within _messages when that array is present.
        val text = Assume.notNull<Array<String>>(_options)[idx]
        if (_messages != null) {
            onParsedValue(text, CellValue.fromMessage(_messages[idx]))
        } else {
            onParsedValue(text, CellValue.fromText(text))
        }
    }

    /**
     * Returns null when there are no options and -1 when nothing matches. The input is trimmed but
     * options are not, and case is ignored, so " yes " matches "YES"; with duplicate options the
     * first index wins.
     */
    fun getPicklistOptionIndex(text: String): Int? {
        if (_options != null) {
            for ((index, option) in _options.withIndex()) {
                if (text.trim().equals(option, ignoreCase = true)) {
                    return index
                }
            }
            return -1
        }

        return null
    }

    /**
     * @param parsedDate is only relevant for date cell.
     */
    private fun onParsedValue(parsedEditText: String, parsedCellValue: Any, parsedDate: LocalDate? = null) {
        // State is stored before listeners run, so onParse handlers that read editText, cellValue
        // or cellDate see the new values.
        this.parsedEditText = parsedEditText
        this.parsedCellValue = parsedCellValue
        this.parsedDate = parsedDate
        editListeners.forEachListener { listener -> listener.onParse(this) }
    }

    private val editListeners = ListenerSet<EditListener>()

    fun onRevertCellEdit(revertedAppliedChange: Boolean) {
        // parsedCellValue is cleared here because clearParseResult leaves it alone. Listeners hear
        // onRevertCellChange only when an unapplied change existed or the caller reports that an
        // applied change was reverted.
        val hadUnappliedChange = parsedCellValue != null
        parsedCellValue = null
        clearParseResult()
        if (hadUnappliedChange || revertedAppliedChange) {
            Logger.v("EIG - CellEditor $this change was reverted")
            editListeners.forEachListener { listener -> listener.onRevertCellChange(this)}
        }
        wasHyperlinkCreated = false
    }

    fun hasChange(): Boolean {
        check(!closed) { "closed" }
        return result != null
    }

    fun stop() {
        _listener.onDone()
    }

    fun applyChangeToSheet() {
        check(!closed) { "closed" }
        // Does nothing when no edit is pending.
        val result = result
        if (result != null) {
            val input = result.inputParserResult
            if (input != null) {
                val cellImage = file
                // The image listener gets the override flag only when a file is attached and
                // validationStatus is 1; it runs before the input reaches the sheet editor.
                val isPendingValidation = cellImage != null && input.validationStatus == 1
                _listener.setCellImage(sheetEngineColumnIndex.asInt(), cellImage, isPendingValidation)

                val sheetEditorWrapper = _gridEditor.getSheetEditorWrapper()
                sheetEditorWrapper!!.setInput(sheetEngineColumnIndex.asInt(), sheetEngineRowIndex.asInt(), input)

                // Closing and dropping the result here makes hasChange false until the next setter
                // runs.
                clearParseResult()
                onChangeApplied()
                wasHyperlinkCreated = false
            }
        }
    }

    private fun onChangeApplied() {
        Logger.v("EIG - CellEditor $this change was applied")
        editListeners.forEachListener { listener -> listener.onApplyCellChangeToSheet(this) }
    }

    fun getUserData(key: String): Any? {
        return userData[key]
    }

    fun setUserData(key: String, value: Any?) {
        userData[key] = value
    }

    fun canInputImage(): Boolean {
        return _canInputImage
    }

    override fun toString(): String {
        return "(column ${sheetEngineColumnIndex.toString()}, row ${sheetEngineRowIndex.toString()})"
    }

    fun close() {
        Logger.v("EIG - CellEditor $this is closing")
        // Repeated calls only log; the parser and any pending result are closed once.
        if (!closed) {
            inputParser.close()
            result?.close()
            result = null
            closed = true
        }
    }

    fun onDiscardChanges() {
        editListeners.forEachListener { listener -> listener.onDiscardChanges(this)}
    }

    fun canBypassDataValidation(): Boolean {
        return canBypassDataValidation
    }

    fun setBypassValidation() {
        // Needs a pending result, or the !! throws.
        result!!.inputParserResult.setBypassValidation()
    }

    private fun handleHyperlinkAfterParse(keepHyperlink: Boolean) {
        // Keeping a hyperlink that a pending edit already set carries it into the new result.
        // Otherwise the sheet's existing hyperlink is copied to the parser, and the result leaves
        // cellHyperlink reading the sheet. Dropping it marks the hyperlink for deletion, and the
        // override makes cellHyperlink use a null hyperlink.
        if (keepHyperlink) {
            if (result?.overrideHyperlink == true) {
                setParseResult(inputParser.createResult(), null, result?.hyperlink, true)
            } else {
                retainHyperlink()
                setParseResult(inputParser.createResult(), null, null, false)
            }
        } else {
            clearHyperlink()
            setParseResult(inputParser.createResult(), null, null, true)
        }
    }

    private fun clearParseResult() {
        parsedEditText = null
        parsedDate = null
        result?.close()
        result = null
    }

    /**
     * Only Owner and Admin access levels on the row may bypass data validation.
     */
    private fun getCanBypassValidation(sheetEngineWrapper: SheetEngineWrapper, sheetEngineRowIndex: Int): Boolean {
        val rowInfo = RowInfo()
        sheetEngineWrapper.getRow(sheetEngineRowIndex, rowInfo)
        return rowInfo.accessLevel == AccessLevel.Owner || rowInfo.accessLevel == AccessLevel.Admin
    }

    private fun setParseResult(result: InputParser.Result,
                                   file: UploadStreamProvider? = null,
                                   hyperlink: Hyperlink? = null,
                                   overrideHyperlink: Boolean = true) {
        // Closes any earlier result before replacing it. With the defaults the result overrides
        // the hyperlink with null, so cellHyperlink ignores the sheet's link.
        this.result?.close()
        this.result = Result(result, file, hyperlink, overrideHyperlink)
    }

    private fun clearHyperlink() {
        // If cellHyperlink finds one, pending or on the sheet, a fresh hyperlink marked for
        // deletion is set. Otherwise the sheet value is checked directly, and any link not of type
        // None or PendingDelete is marked for deletion and set.
        val cellHyperlink = cellHyperlink
        if (cellHyperlink != null) {
            inputParser.setHyperlink(Hyperlink().apply { setToPendingDelete() })
        } else {
            DisplayValue().use {
                _sheetEngineWrapper.getValue(sheetEngineColumnIndex.asInt(), sheetEngineRowIndex.asInt(), it)
                if (it.hyperlink != null && it.hyperlink.type != Hyperlink.Type.None && it.hyperlink.type != Hyperlink.Type.PendingDelete) {
                    it.hyperlink.setToPendingDelete()
                    inputParser.setHyperlink(it.hyperlink)
                }
            }
        }
    }

    private fun retainHyperlink() {
        DisplayValue().use {
            _sheetEngineWrapper.getValue(sheetEngineColumnIndex.asInt(), sheetEngineRowIndex.asInt(), it)
            val hyperlink = it.hyperlink
            // Hyperlinks of type None are not copied to the parser.
            if (hyperlink != null && hyperlink.type != Hyperlink.Type.None) {
                inputParser.setHyperlink(it.hyperlink)
            }
        }
    }

    private fun hasTheSameTextValue(): Boolean {
        // With sheet text, parsed text and parsed value all empty, the value counts as unchanged.
        // Otherwise the sheet's edit text must equal parsedEditText, so sheet "abc" against parsed
        // "abd" gives false, and null sheet text always gives false.
        var hasTheSameValue = true
        val hasEmptyEditValue = editValue.text.isNullOrEmpty()
        val hasEmptyTextValue = (parsedEditText == null || parsedEditText!!.isEmpty())
        val hasNullCellValue = parsedCellValue == null
        if (hasEmptyEditValue && hasEmptyTextValue && hasNullCellValue) {
            return hasTheSameValue
        } else {
            val currentText = editValue.text
            if (currentText == null || !currentText.equals(parsedEditText)) {
                hasTheSameValue = false
            }
        }
        return hasTheSameValue
    }
}
