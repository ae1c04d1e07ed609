package com.cytefen.android.activity.column

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.cytefen.android.R
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.util.MathUtil

/**
 * Custom dropdown list typed column activity. Show a line-separated list of values for the user
 * to enter default values for a dropdown list column type.
 */
class DropdownListActivity : TypeDetailPickerActivity() {

    private var isInitialized: Boolean = false

    private var allowsUpdate: Boolean = false
    private var hasChanged: Boolean = false

    override fun isReadyForSave(): Boolean = allowsUpdate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stops before any layout when the base activity did not initialize.
        if (!super.isInitialized()) {
            return
        }
        setContentView(R.layout.view_dropdown_type)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        updateToolbar()

        val dropdownListText = findViewById<EditText>(R.id.dropdown_list_text)
        val dropDownOptions = intent.getStringExtra(DROPDOWN_OPTIONS_EXTRA)
        // The flags are read only when options were passed. Otherwise both stay false and
        // isReadyForSave is false.
        dropDownOptions?.let {
            dropdownListText.setText(dropDownOptions)
            dropdownListText.setSelection(dropDownOptions.length)
            allowsUpdate = intent.getBooleanExtra("update_allowed", false)
            hasChanged = intent.getBooleanExtra("column_type_changed", false)
        }

        // No single option line may exceed 255 characters.
        dropdownListText.addTextChangedListener(MaxLengthTextWatcher(255, dropdownListText))

        isInitialized = true
    }

    public override fun onDestroy() {
        isInitialized = false
        super.onDestroy()
    }

    override fun reportMetricsScreen() {
        MetricsScreen.COLUMN_TYPE_DROPDOWN.report()
    }

    override fun setResult() {
        // A result is set only when the text differs from the start or the type was changed.
        // Otherwise nothing is set here.
        if (hasChanged) {
            val dropdownListText = findViewById<TextView>(R.id.dropdown_list_text)
            val resultIntent = Intent()
            resultIntent.putExtra(DROPDOWN_OPTIONS_EXTRA, cleanUpExtraLineReturnsForOptions(dropdownListText))
            resultIntent.putExtra("column_index_extra", m_columnIndex)
            resultIntent.putExtra("column_type_extra", m_columnType)
            setResult(Activity.RESULT_OK, resultIntent)
        }
    }

    /**
     * Textwatcher delegate that gets notified with new text and applies business rules on the text. This is
     * what makes sure that lines are meeting the character count limit.
     */
    private inner class MaxLengthTextWatcher(private val _maxLengthPerLine: Int, private val _editText: EditText) : TextWatcher {

        // to be replaced upon first change
        private lateinit var beforeText: String
        private val originalText: String
        private val typeChanged: Boolean = hasChanged

        init {
            // The watcher is created after the text is filled from the intent, so this is the
            // starting options text.
            originalText = _editText.text.toString()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            beforeText = s?.toString() ?: ""
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Not used.
        }

        override fun afterTextChanged(s: Editable) {
            val text = _editText.text

            // hasChanged keeps a column type change, else compares the text with its value when
            // the watcher was created, not with the previous edit.
            hasChanged = typeChanged || originalText != text.toString()
            if (text.isNotEmpty()) {
                // we split using single return
                // we are ensuring that no one of the lines are longer than _maxLengthPerLine

                for (line in s.toString().split('\n')) {
                    if (line.length > _maxLengthPerLine) {
                        // The caret goes one before the selection end. It is clamped to 0 through
                        // the length of the restored text.
                        val currentPosition = Selection.getSelectionEnd(text) - 1

                        hasChanged = originalText != beforeText
                        // The edit that made a line too long is undone by restoring the text from
                        // before it. setText runs this watcher again.
                        _editText.setText(beforeText)

                        val newText = _editText.text
                        Selection.setSelection(newText, MathUtil.clamp(currentPosition, 0, newText.length))
                        break
                    }
                }
            }
            updateOptionsMenu()
        }
    }

    /**
     * Collapses repeated line breaks and removes a leading one from the entered options.
     */
    fun cleanUpExtraLineReturnsForOptions(dropdownListText: TextView): String {
        // "\n\na\n\n\nb" becomes "\na\nb" here, then "a\nb" below. One trailing line break is
        // kept.
        val emptyLines = dropdownListText.text?.toString()?.replace("\\n+".toRegex(), "\n")
        return emptyLines?.replace("^\\n".toRegex(), "") ?: ""
    }

    companion object {

        private const val DROPDOWN_OPTIONS_EXTRA = "dropdown_options_extra"

        internal fun startForResult(activity: Activity,
                                    columnName: String,
                                    columnType: ColumnType,
                                    text: String,
                                    singleMultiTypeToggle: Boolean,
                                    isMultiPicklistEnabled: Boolean,
                                    isColumnTypeChanged: Boolean,
                                    columnIndex: Int,
                                    requestCode: Int) {
            val intent = Intent(activity, DropdownListActivity::class.java)
            TypeDetailPickerActivity.fillIntent(intent, columnName, columnType, columnIndex)
            intent.putExtra(DROPDOWN_OPTIONS_EXTRA, text)
            intent.putExtra("single_multi_type_toggle", singleMultiTypeToggle)
            intent.putExtra("update_allowed", isMultiPicklistEnabled)
            intent.putExtra("column_type_changed", isColumnTypeChanged)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
