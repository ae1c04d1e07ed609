package com.cytefen.android.activity.discussion

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import com.cytefen.android.widgets.email.EMailAddress

import kotlin.math.min

/**
 * Helper class for parsing and keeping track of input text that is tracked by an
 * [EditText] into comment text.
 *
 * @property editText the edit text used for comment input
 * @property pickerController handles the needed @mention picker popups to help users add @mentions
 */
class CommentInputParser(private val editText: EditText, private val pickerController: PickerController) {
    /**
     * The index in the comment that a currently active @mention started.
     * null means an @mention isn't active.
     */
    private var activeAtMentionStart: Int? = null

    /**
     * The index in the comment that a currently active @mention end.
     * This field is only valid if [activeAtMentionStart] isn't null.
     */
    private var activeAtMentionEnd: Int? = null

    /**
     * The indices in the comment, if it exists, for an @mention that has at least one character
     * overlapping.
     */
    private var atMentionThatOverlaps: Pair<Int, Int>? = null

    init {
        editText.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            // Runs before the edit and reads the old text. When no mention is active, it remembers
            // a valid @mention token touched by the change, so onTextChanged can reopen it.
            override fun beforeTextChanged(s: CharSequence?, changeStart: Int, changeCount: Int, after: Int) {
                if (!pickerController.areAtMentionsSupported()) {
                    return
                }

                if (activeAtMentionStart == null) {
                    val text = s.toString()

                    // Looks at the char before changeStart, so editing inside or just after
                    // "@name" still finds the token.
                    val tokenIndices = getTokenIndices(text, changeStart)
                    atMentionThatOverlaps = tokenIndices?.takeIf {
                        val tokenText = text.substring(it.first, it.second)
                        EMailAddress.isValidAtMention(tokenText)
                    }
                } else {
                    atMentionThatOverlaps = null
                }

                activeAtMentionStart?.let {
                    // If this change removes text starting at or before the current at mention, exit out
                    // of having an active at mention.
                    if (changeCount > 0 && after == 0 && it >= changeStart) {
                        exitAtMentionMode()
                    }
                }
            }

            override fun onTextChanged(sequence: CharSequence?, changeStart: Int, before: Int, changeCount: Int) {
                if (!pickerController.areAtMentionsSupported()) {
                    return
                }

                sequence ?: return
                val text = sequence.toString()

                when {
                    // Inserted text that ends in a newline closes the mention. This case is
                    // checked before starting a new one.
                    changeCount > 0 && text[changeStart + changeCount - 1].let { it == '\n' } -> exitAtMentionMode()
                    startsNewAtMention(text, changeStart, changeCount) -> {
                        pickerController.onAtMentionStarted()
                        // Points at the '@', which is the last inserted char. For example,
                        // inserting " @" at 5 gives start 6 and end 7.
                        activeAtMentionStart = changeStart + changeCount - 1
                        activeAtMentionEnd = changeStart + changeCount
                    }
                    // The end moves by the net change. Typing one char adds 1, and a backspace
                    // subtracts 1.
                    activeAtMentionStart != null -> activeAtMentionEnd = activeAtMentionEnd!! + (changeCount - before)
                    atMentionThatOverlaps != null -> {
                        val tokenIndices = atMentionThatOverlaps!!

                        // Did the change insert more text than it overwrote? If so we'll count that
                        // inserted too.
                        val extraAmount = changeCount - min(tokenIndices.second - changeStart, before)

                        activeAtMentionStart = tokenIndices.first
                        activeAtMentionEnd = tokenIndices.second + extraAmount
                    }
                }

                activeAtMentionStart?.let {
                    // The query is the text after the '@'. It is empty right after the '@' is
                    // typed.
                    pickerController.showPicker(text.substring(it + 1, activeAtMentionEnd!!))
                }
            }
        })
    }

    // Listener invoked when the @mention button is clicked.
    fun onAtMentionButton() {
        if (!pickerController.areAtMentionsSupported()) {
            return
        }

        // The selection may run backwards, so the ends are put in order.
        val min = minOf(editText.selectionStart, editText.selectionEnd)
        val max = maxOf(editText.selectionStart, editText.selectionEnd)
        val atMention = computeAtMentionInsertionText(editText.text.toString(), min)
        editText.text.replace(min, max, atMention)

        // Force the cursor to be after the text that we just added
        editText.setSelection(min + atMention.length)
    }

    // Replaces the active @mention text with the selected option
    fun onOptionSelected(option: String) {
        activeAtMentionStart?.let {
            val replacement =
                if (activeAtMentionEnd!! < editText.text.toString().length && editText.text.toString()[activeAtMentionEnd!!].isWhitespace()) {
                    option
                } else {
                    "$option "
                }

            // The + 1 is because we want to maintain the '@' character.
            editText.text.replace(it + 1, activeAtMentionEnd!!, replacement)

            // Set the selection just before the end of the inserted text, then after it.
            editText.setSelection(it + 1 + replacement.length - 1)
            editText.setSelection(it + 1 + replacement.length)

            exitAtMentionMode()
        }
    }

    // This resets the active at mention indices and tells the picker controller to hide the list of
    // options
    private fun exitAtMentionMode() {
        // Only the start is cleared. A stale end is ignored while the start is null.
        activeAtMentionStart?.let {
            activeAtMentionStart = null
            pickerController.hidePicker()
        }
    }
}
