package com.cytefen.android.activity.form

import com.cytefen.smsheet.Contact
import com.cytefen.smsheet.Form
import com.cytefen.smsheet.Hyperlink
import com.cytefen.smsheet.InputParser
import org.joda.time.LocalDate

/**
 * A buffered encapsulation of an [InputParser] of a [Form], to protect it against partial/incomplete
 * edits to realize dismissable editors, and to allow clients to roll back changes.
 */
class FieldEditor
/**
 * Constructor.
 *
 * @param form the [Form] in context of which to operate
 */
    (private val _form: Form) : AutoCloseable {

    /**
     * Composite type keeping a parser result and its related [Hyperlink].
     */
    private class Result(internal var inputParserResult: InputParser.Result, val hyperlink: Hyperlink?) {

        /**
         * Only the parser result holds native memory. The hyperlink needs no closing.
         */
        internal fun close() {
            inputParserResult.close()
        }
    }

    // At most one pending result. null means nothing uncommitted. Every replacement closes the
    // previous one first.
    private var _result: Result? = null

    /**
     * Whether the last parsed input was empty. We need this in case user enters empty string.
     */
    private var _isEmptyResult = true

    /**
     * Closes the internal result.
     */
    override fun close() {
        // Discards the pending edit without writing it to the form, which is how an editor is
        // dismissed.
        safeCloseResult()
    }

    /**
     * Commits the underlying result to the form, and closes the parser result.
     *
     * @param id the ID of the field to commit
     * @return `false` if the current parser result indicates an error, `true` otherwise
     */
    fun commitResult(id: Long): Boolean {
        // Read before committing, because safeCloseResult nulls _result and a null result always
        // reads as valid.
        val isFieldValid = isParserResultValid()

        // Commit the edit result to the form.
        if (_result != null) {
            // An invalid result is still written. Callers learn of the error only through the
            // return value.
            _form.setInput(id, _result!!.inputParserResult)
            if (_result!!.hyperlink != null) {
                // Only a non-null link is written. parseInput passes a Hyperlink with an empty URL
                // when the text is empty.
                _form.setHyperlink(id, _result!!.hyperlink)
            }
            // After this, hasUnsavedChanges returns false. _isEmptyResult keeps its last value.
            safeCloseResult()
        }
        // With no pending result, returns true.
        return isFieldValid
    }

    /**
     * Sets the input to pre-parsed email and name, and stores a new [Result] object for the given ID.
     *
     * @param id the ID of the parser obtained from the form the edited field belongs to
     */
    fun setPreParsedContact(id: Long, email: String, name: String?) {
        // The result is created while the parser is still open. `use` closes the parser when the
        // block ends.
        _form.getParser(id).use { parser ->
            parser.setPreParsedContact(email, name)

            // safeCloseResult() closes prior results, thus release memory allocated.
            safeCloseResult()

            // Retrieve the result from InputParser.
            val result = parser.createResult()
            // result.close() must be called to release memory allocated.
            setParseResult(result)
        }
    }

    /**
     * Sets the input to pre-parsed multi contact, and stores a new [Result] object for the given ID.
     *
     * @param id the ID of the parser obtained from the form the edited field belongs to
     */
    fun setPreParsedContact(id: Long, contacts: List<Contact>) {
        _form.getParser(id).use { parser ->
            if (contacts.isEmpty()) {
                // An empty list is fed as empty text rather than as an empty array.
                parser.parseInput("")
            } else {
                // setPreParsedMultiContact takes an array, not a List.
                val longShortContacts = contacts.toTypedArray()
                parser.setPreParsedMultiContact(longShortContacts)
            }

            // safeCloseResult() closes prior results, thus release memory allocated.
            safeCloseResult()

            // Retrieve the result from InputParser
            val result = parser.createResult()
            // result.close() must be called to release memory allocated
            setParseResult(result)
        }
    }

    /**
     * Sets the input to the given text, and stores a new [Result] object for the given ID.
     *
     * @param id the ID of the parser obtained from the form the edited field belongs to
     * @param text user-entered text parsed
     */
    fun parseInput(id: Long, text: CharSequence?) {
        _form.getParser(id).use { parser ->
            parser.parseInput(text.toString())

            // safeCloseResult() closes prior results, thus release memory allocated.
            safeCloseResult()
            // Only parseInput and setHyperlink update this flag. Other setters leave the value
            // from the last text edit, initially true.
            _isEmptyResult = parser.isEmpty

            // Retrieve the result from InputParser.
            // When input is empty, here we set an empty url through Hyperlink object, thus delete
            // the hyperlink associated with this cell.
            var emptyLink: Hyperlink? = null
            // Empty text pairs the result with an empty-URL Hyperlink, so commitResult also writes
            // a link for this cell.
            if (_isEmptyResult) {
                emptyLink = Hyperlink()
                emptyLink.toUrl = ""
            }
            val result = parser.createResult()
            // result.close() must be called to release memory allocated.
            setParseResult(result, emptyLink)
        }
    }

    /**
     * Sets the input to the given picklist id, and stores a new [Result] object for the given ID.
     *
     * @param id the ID of the parser obtained from the form the edited field belongs to
     * @param pickId the id for the item selected from picklist
     */
    fun selectOption(id: Long, pickId: Int) {
        _form.getParser(id).use { parser ->
            parser.setPicklistOption(pickId)
            // safeCloseResult() closes prior results, thus release memory allocated.
            safeCloseResult()

            // Retrieve the result from InputParser
            val result = parser.createResult()
            // result.close() must be called to release memory allocated
            setParseResult(result)
        }
    }

    /**
     * Sets the input to the given state of ON or OFF, and stores a new [Result] object for the given ID.
     *
     * @param id the ID of the parser obtained from the form the edited field belongs to
     * @param isOn Used to parse the input as a checkbox input in which the user wants to select or deselect.
     * If the checkbox should be ON, a pre-parsed boolean is set, otherwise, the parser is reset.
     */
    fun setBoolean(id: Long, isOn: Boolean) {
        _form.getParser(id).use { parser ->
            if (isOn) {
                // isOn is always true on this branch.
                parser.setPreParsedBoolean(isOn)
            } else {
                // OFF resets the parser instead of setting false, so the committed value is
                // whatever the reset state yields.
                parser.reset()
            }

            // safeCloseResult() closes prior results, thus release memory allocated.
            safeCloseResult()

            // Retrieve the result from InputParser
            val result = parser.createResult()
            // result.close() must be called to release memory allocated
            setParseResult(result)
        }
    }

    /**
     * Sets the input to the given date.
     *
     * @param id The ID of the parser obtained from the form the edited field belongs to.
     * @param date The date.
     */
    fun setDate(id: Long, date: LocalDate) {
        _form.getParser(id).use { parser ->
            parser.setPreParsedDate(date)

            // Releases the previous result before a new one is created.
            safeCloseResult()

            val result = parser.createResult()
            // result.close() must be called to release memory allocated.
            setParseResult(result)
        }
    }

    /**
     * Sets the input to the given text and hyperlink, and stores a new [Result] object for the given ID.
     *
     * @param id the ID of the parser obtained from the form the edited field belongs to
     * @param sequence user-entered text parsed
     * @param link The [Hyperlink] object of this cell
     */
    fun setHyperlink(id: Long, sequence: CharSequence?, link: Hyperlink) {
        _form.getParser(id).use { parser ->
            parser.parseInput(sequence.toString())
            // Set after parsing the text so the parser carries both. The same link is also kept
            // for commitResult to write to the form.
            parser.setHyperlink(link)

            // safeCloseResult() closes prior results, thus release memory allocated.
            safeCloseResult()
            _isEmptyResult = parser.isEmpty

            // Retrieve the result from InputParser
            val result = parser.createResult()
            // result.close() must be called to release memory allocated
            setParseResult(result, link)
        }
    }

    /**
     * Sets the form input to the specified local image, and stores a new [Result] object for the given ID.
     *
     * @param id the ID of the parser obtained from the form the edited field belongs to
     * @param imageId String identifying the local cell image
     * @param width Native width of the cell image
     * @param height Native height of the cell image
     */
    fun setLocalImage(id: Long, imageId: String, width: Int, height: Int) {
        _form.getParser(id).use { parser ->
            parser.setLocalImage(
                imageId,
                width,
                height,
                imageId,
                ""
            )

            // safeCloseResult() closes prior results, thus release memory allocated.
            safeCloseResult()

            val result = parser.createResult()
            // result.close() must be called to release memory allocated
            setParseResult(result)
        }
    }

    /**
     * Adds a new attachment to form input
     *
     * @param externalFile Form's ExternalFile representation of an SDK Attachment
     */
    fun addAttachment(externalFile: Form.ExternalFile) {
        // Attachment changes go straight to the form. They are not buffered, are kept even if the
        // editor is closed without committing, and do not affect hasUnsavedChanges.
        _form.addAttachment(externalFile)
    }

    /**
     * Removes attachment from form input
     *
     * @param index of attachment in input
     */
    fun removeAttachment(index: Int) {
        _form.removeAttachmentAt(index)
    }

    /**
     * Rename an attachment from form input
     *
     * @param index of attachment in input
     * @param newName new name of attachment in input
     */
    fun renameAttachment(index: Int, newName: String) {
        _form.renameAttachmentAt(index, newName)
    }

    /**
     * Returns if the editor has unsaved changes or not.
     *
     * @return A boolean representing if the editor has unsaved changes or not
     */
    fun hasUnsavedChanges(): Boolean {
        // Only pending field input counts. Attachment edits and committed results do not.
        return _result != null
    }

    /**
     * Checks if this editor has any changes committed to it that are not empty.
     */
    fun hasUnsavedNonEmptyChanges(): Boolean {
        // Starts true, so a fresh editor reports no non-empty changes.
        return !_isEmptyResult
    }

    /**
     * Examines the validity of the current parser result.
     *
     * @return `true` if the current parser result does not indicate an error,
     * `false` otherwise
     */
    private fun isParserResultValid(): Boolean {
        // A validation status of 0 marks an invalid input.
        return _result == null || _result!!.inputParserResult.validationStatus != 0
    }

    /**
     * Closes the current parse result if it exists.
     */
    private fun safeCloseResult() {
        if (_result != null) {
            _result!!.close()
        }
        // Cleared even when already null, so the editor always ends with no pending result.
        _result = null
    }

    // A null hyperlink means commitResult leaves the cell's existing link untouched.
    private fun setParseResult(result: InputParser.Result, hyperlink: Hyperlink? = null) {
        // Callers usually cleared this via safeCloseResult already. The check still prevents
        // leaking a result if they did not.
        if (_result != null) {
            _result!!.close()
        }
        _result = Result(result, hyperlink)
    }
}
