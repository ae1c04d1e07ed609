package com.cytefen.android.forms.fields

import kotlin.math.min

/**
 * An engine that powers the validation and formatting of value content in the tel: fields. The text
 * is formatted using a template string where the characters _ are to be replaced with the user
 * input characters.
 */
class PhoneValidationEngine(val callback: Callback) {
    var template = ""
    private var parsedTemplate = ""
    private var tokenCount = 0
    var digitsInTemplate = ""
    var firstTokenPosition = 0

    private var pasteTimestamp: Long = 0
    private var isSettingText = false

    // When the caller changes the selection as the result of a text changed listener. This prevents double-feedback.
    private var isSettingSelection = false

    /**
     * Derives every cached field from the template, so call it before the other methods. Example:
     * "+1 (___) ___-____" gives tokenCount 10, firstTokenPosition 4 and digitsInTemplate "1".
     */
    fun setFormattingTemplate(template: String) {
        this.template = template
        tokenCount = this.template.count { it == '_' }
        // A template with no '_' yields position 0 rather than -1.
        firstTokenPosition = this.template.indexOf('_').coerceAtLeast(0)
        // Each '_' becomes a %c slot for String.format, so the template must hold no other '%'.
        parsedTemplate = this.template.replace("_", "%c")
        digitsInTemplate = this.template.filter { it.isDigit() }
    }

    fun getUserEnteredDigits(): String? {
        if (template.isEmpty()) {
            return null
        }

        // Drops as many leading digits as the template has. Example: "+1 (555) 12_-____" gives
        // "55512". The text must hold at least that many digits for substring to succeed.
        val digits = callback.text.filter { it.isDigit() }
        return digits.substring(digitsInTemplate.length)
    }

    /**
     * The caret goes to the first unfilled '_', or to the end once every token is filled.
     */
    fun setUserEnteredDigits(digits: String) {
        val text = computeNewString(digits)
        callback.text = text
        val index = text.indexOf('_')
        val end = if (index == -1) text.length else index
        callback.setSelection(Selection(end))
    }

    /**
     * Exactly tokenCount characters are always passed to format. Extra digits are dropped and
     * missing ones are padded with '_'. Example: "555" gives "+1 (555) ___-____". Digits before
     * digitStreamStart are skipped, which keeps the template's own digits out of the slots.
     */
    fun computeNewString(s: CharSequence?, digitStreamStart: Int = 0): String {
        val digitStream = if (s == null)
            listOf()
        else
            s.subSequence(digitStreamStart, s.length).toString().filter { it.isDigit() }.toList()
        val digits = digitStream.subList(0, min(digitStream.size, tokenCount) )
        val empty = CharArray(tokenCount - digits.size, { _ -> '_' }).toList()
        return parsedTemplate.format(*(digits + empty).toTypedArray())
    }

    fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Ignores the event raised by our own write to callback.text below, which would otherwise
        // reformat a second time.
        if (isSettingText) {
            return
        }

        if (before == 0 && count == 0) {
            return
        }

        val charStream = s?.toString() ?: return

        // The whole empty template was just set as the text, so only the caret needs placing.
        val overwritingEntireFilledTemplate = charStream == template && count == template.length
        if (overwritingEntireFilledTemplate) {
            // Move the caret to the first empty token.
            val index = charStream.indexOf('_').run { if (this == -1) charStream.length else this }
            val selection = Selection(index, index)
            isSettingSelection = true
            callback.setSelection(selection)
            isSettingSelection = false
            return
        }

        // The text already is a fully filled template, so just move the caret to the end of the
        // inserted text.
        if (charStream.exactlyMatchesFilledTemplate()) {
            val selection = Selection(start + count, start + count)
            isSettingSelection = true
            callback.setSelection(selection)
            isSettingSelection = false
            return
        }

        // 1. Reformat the text. If it is the template's own digits followed by a full set of
        // digits, the template's digits are skipped.
        val processedText =
            if (charStream.digitsOnlyMatchesFilledTemplate()) {
                // The leading template digits are cut off, so only the user's digits fill the
                // tokens.
                val digitsOnly = charStream.substring(digitsInTemplate.length, charStream.length)
                computeNewString(
                    digitsOnly,
                    digitStreamStart = min(start, firstTokenPosition)
                )
            }
            else
                computeNewString(
                    charStream,
                    digitStreamStart = min(start, firstTokenPosition)
                )

        // c. Figure out where the caret should move to. It will be based on the original charStream and not the
        // processed one.
        val insertRegion = Selection(start, start + count)
        // insertRegion indexes the unformatted text, so the caret is computed from charStream
        // rather than processedText.
        val newSelection = computeNewSelection(charStream, insertRegion)

        // d. Save the model text.
        if (processedText != charStream) {
            // A change with before > 0 replaced existing text. The timestamp makes
            // onSelectionChanged ignore the selection events that follow within the pastedRecently
            // window.
            if (before > 0) {
                pasteTimestamp = System.currentTimeMillis()
            }
            isSettingText = true
            callback.text = processedText
            isSettingText = false
        }

        if (newSelection != null) {
            isSettingSelection = true
            callback.setSelection(Selection(newSelection.start, newSelection.end))
            isSettingSelection = false
        }
    }

    fun pastedRecently(): Boolean {
        val halfSecond = (50).toLong()
        return System.currentTimeMillis() - pasteTimestamp < halfSecond
    }

    fun onSelectionChanged(selStart: Int, selEnd: Int) {
        if (isSettingText) {
            return
        }

        if (isSettingSelection) {
            // This value just changed and by us, don't do anything.
            return
        }

        if (pastedRecently()) {
            // Ignore selection changes that follow a recent paste.
            return
        }

        // If this is a range style selection just permit it.
        if (selStart != selEnd) {
            return
        }

        // In the case of a point selection move it to the next valid position.
        val text = callback.text
        // The caret is clamped between the template's first token and the first unfilled '_' of
        // the text. The upper bound is dropped once the text is full, and the lower one when the
        // template has no '_'.
        val minimumSelection = template.indexOf('_')
        val maximumSelection = text.indexOf('_')
        var newSelection = selStart
        if (selStart < minimumSelection) {
            newSelection = min(minimumSelection, text.length)
        }
        else {
            if (selStart > maximumSelection && maximumSelection != -1) {
                newSelection = maximumSelection
            }
        }
        if (newSelection != selStart) {
            isSettingSelection = true
            callback.setSelection(Selection(newSelection))
            isSettingSelection = false
        }
    }

    data class Selection(val start: Int, val end: Int) {
        constructor(position: Int) : this(position, position)
    }

    fun String.indexOfLastDigit(): Int = indexOfLast { it.isDigit() }

    /**
     * With no digits the caret falls back to firstTokenPosition. Otherwise it starts at the first
     * '_' before the insert and moves past one token per inserted digit, never before the first
     * token.
     */
    fun computeNewSelection(s: CharSequence?, insertRegion: Selection): Selection? {
        val text = s?.toString() ?: return null
        val lastDigitIndex = text.indexOfLastDigit()
        if (lastDigitIndex == -1) {
            // Drop back to this recommended starting position.
            return Selection(firstTokenPosition)
        }

        // The selection moves to the nth token after the number of digits are inserted.
        val replacedDigits = text.subSequence(insertRegion.start, insertRegion.end).count { it.isDigit() }
        val anchorPoint = text.positionOfFirstTokenBefore(insertRegion.start)
        val newCaretPoint =
            template.positionOfNthTokenAfter(anchorPoint, replacedDigits)
                .coerceAtLeast(firstTokenPosition)
        return Selection(newCaretPoint)
    }

    /**
     * True when the lengths match and each character equals the template's or is a digit in a '_'
     * slot. The all-digit shortcut only applies when the template is tokenCount long.
     */
    fun String.exactlyMatchesFilledTemplate(): Boolean {
        if (length != template.length) return false
        if (count() == tokenCount && all { it.isDigit() }) return true
        return withIndex().all {
            val iTemplate = template[it.index]
            it.value == iTemplate || (it.value.isDigit() && iTemplate == '_')
        }
    }

    /**
     * Example: digitsInTemplate "1" and tokenCount 10 accept an 11-character string beginning with
     * "1".
     */
    fun String.digitsOnlyMatchesFilledTemplate() =
        length == digitsInTemplate.length + tokenCount && startsWith(digitsInTemplate)

    /**
     * Index of the first '_' in [0, beforeIndex), or beforeIndex when there is none.
     */
    fun String.positionOfFirstTokenBefore(beforeIndex: Int) =
        subSequence(0, beforeIndex).indexOf('_').run {
            if (this != -1) this else beforeIndex
        }

    /**
     * Moves past up to nCount tokens. When no '_' remains, start stays put, so the result never
     * exceeds length.
     */
    fun String.positionOfNthTokenAfter(startIndex: Int, nCount: Int): Int {
        var start = startIndex
        repeat(nCount) {
            val index = indexOf('_', start)
            if (index != -1) {
                start = index + 1
            }
        }
        return start
    }

    interface Callback {
        var text: String

        fun setSelection(selection: Selection)
    }
}
