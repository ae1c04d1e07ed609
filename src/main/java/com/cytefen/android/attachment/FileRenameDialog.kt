/*
 * Builds an AlertDialog with one text field, pre-filled with the given text, and reports the
 * trimmed entry to Listener when OK is tapped. The constructor wires up the views and the
 * OK-button state. show must be called afterwards: it focuses the field, selects the name up to
 * its last dot and raises the keyboard.
 */
package com.cytefen.android.attachment

import android.app.AlertDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.EditText

import com.cytefen.android.R
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.util.KeyboardUtil

class FileRenameDialog(
    context: Context,
    prePopulatedText: CharSequence,
    listener: Listener
) {
    interface Listener {
        fun onInputConfirmed(title: String)
    }

    private val _dialog: AlertDialog
    private val _titleEdit: EditText

    init {
        val layout = LayoutInflater.from(context).inflate(R.layout.dialog_rename_home_item, null)
        _titleEdit = layout.findViewById(R.id.title)
        _titleEdit.setText(prePopulatedText)

        _dialog = AlertDialog.Builder(context).apply {
            setTitle(R.string.dialog_rename_home_item_title)
            setView(layout)
            // Characters with code 32 or less (space and control characters) are trimmed from both
            // ends, so "  a.txt\n" is reported as "a.txt".
            setPositiveButton(android.R.string.ok) { _, _ ->
                _titleEdit.text?.toString()?.trim { s -> s.code <= 32 }?.let {
                    listener.onInputConfirmed(it)
                }
            }
            setNegativeButton(android.R.string.cancel, null)
        }.create()

        // The watcher is added after setText, so the pre-filled text does not run it; after that,
        // OK is disabled whenever the trimmed text is empty.
        _titleEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString()?.trim { ch -> ch.code <= 32 } ?: ""
                val button = _dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                button.isEnabled = text.isNotEmpty()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    fun show(hostController: ViewControllerHost) {
        hostController.showDialog(_dialog)
        _titleEdit.post {
            _titleEdit.requestFocus()
            val text = _titleEdit.text ?: ""
            // The selection stops before the last dot: "report.pdf" selects 0..6, which is
            // "report"; with no dot, as in "notes", all 5 characters are selected.
            val extIndex = text.lastIndexOf('.')
            val index = if (extIndex == -1) text.length else extIndex
            _titleEdit.setSelection(0, index)

            KeyboardUtil.showKeyboardForView(_titleEdit)
        }
    }
}
