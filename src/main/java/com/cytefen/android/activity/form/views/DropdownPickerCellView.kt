/*
 * Shows one form dropdown field as a picklist cell built around an auto-complete text view.
 * Construction inflates the layout, builds an adapter from the field's options, then wires the
 * labels, the chevron and the text view. The host pushes values and errors in through setCellValue
 * and setError. User actions go back through Listener: an option pick, typed text, the clear
 * button and focus changes. Two flags are shared across the callbacks: one swallows the text event
 * that setCellValue itself causes, and one briefly blocks reopening the popup just after it
 * closes.
 */
package com.cytefen.android.activity.form.views

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cytefen.android.R
import com.cytefen.android.activity.form.FormDataField
import com.cytefen.android.activity.form.FormError
import com.cytefen.android.activity.form.FormValue
import com.cytefen.android.activity.form.StringDropdownField
import com.cytefen.android.activity.form.SymbolDropdownField
import com.cytefen.android.util.KeyboardUtil
import com.cytefen.android.util.SymbolMap
import com.cytefen.android.widgets.AutoCompleteTextView
import com.cytefen.android.widgets.picker.DropdownAdapter
import com.cytefen.android.widgets.picker.OnOptionSelectListener

class DropdownPickerCellView (
        fieldsContainer: ViewGroup,
        inflater: LayoutInflater,
        private val _field: FormDataField,
        private val _listener: Listener): NativeFormView.DisplayCellValue, NativeFormView.FocusableField {
    /**
     * Inflated without attaching (attachToRoot is false), so the owner must add getRootView() to
     * the container itself.
     */
    private val _rootView: ConstraintLayout = inflater.inflate(R.layout.native_form_picklist_field, fieldsContainer, false) as ConstraintLayout
    private val _context: Context
    private val _dropdownAdapter: DropdownAdapter

    private var _value: FormValue? = null
    /**
     * Set just before each programmatic setText so the next onTextChanged is swallowed; only
     * StringDropdownField cells have a watcher that clears it again.
     */
    private var _doNotPropagateChangeTextEvent = false
    /**
     * True for 300 ms after the popup is dismissed, so a tap that closed the popup does not reopen
     * it.
     */
    private var _skipShowPopup = false

    /**
     * Order matters: createAdapter reads _context, and initEditText installs _dropdownAdapter, so
     * both must be set first.
     */
    init {
        _context = fieldsContainer.context

        _dropdownAdapter = createAdapter()

        initLabels()
        initChevron()
        initEditText()
    }

    /**
     * Also called from the focus listener on every focus change, which re-renders the stored
     * value.
     */
    override fun setCellValue(value: FormValue) {
        _value = value

        val view = _rootView.findViewById<AutoCompleteTextView>(R.id.edit)

        // Read before setText so that a focused field can reselect its text afterwards.
        val preserveSelection = view.hasFocus()

        when (value) {
            is FormValue.FormString,
            is FormValue.FormBlank -> {
                // Both value kinds carry a plain string, which is shown without an icon.
                val str = if (value is FormValue.FormBlank) (value as FormValue.FormBlank).string else (value as FormValue.FormString).string

                // setText triggers the TextWatcher synchronously, so the flag must be raised
                // before the call.
                _doNotPropagateChangeTextEvent = true
                view.setText(str, false)
                // Clears any symbol icon left over from an earlier FormSymbol value.
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

                if (preserveSelection) {
                    // Posted so the selection is applied after the current text and focus handling
                    // has finished.
                    view.post { view.selectAll() }
                }
            }
            is FormValue.FormSymbol -> {
                // Resolves the symbol to a drawable resource id, which is drawn at the start of
                // the text.
                val symbolId = SymbolMap.getInstance().getSymbolInfo((value as FormValue.FormSymbol).symbol).drawable

                _doNotPropagateChangeTextEvent = true
                view.setText((value as FormValue.FormSymbol).submitText, false)

                view.setCompoundDrawablesWithIntrinsicBounds(symbolId, 0, 0, 0)
            }
            else -> throw IllegalStateException()
        }
    }

    override fun setError(error: FormError?) {
        errorStateUI(error)
    }

    override fun getRootView(): View {
        return _rootView
    }

    override fun focus() {
        _rootView.findViewById<AutoCompleteTextView>(R.id.edit).requestFocus()
    }

    /**
     * Symbol fields get a second list holding one drawable id per symbol, in the order of
     * dropdownField.symbols. String fields pass an empty list. Both callbacks close the popup and
     * forward the chosen index.
     */
    private fun createAdapter(): FormsStringDropdownAdapter {

        val adapter: FormsStringDropdownAdapter

        when (_field) {

            is SymbolDropdownField -> {
                val dropdownField = _field as SymbolDropdownField

                val list = ArrayList<Int>()

                for (symbol in dropdownField.symbols) {
                    val drawable = SymbolMap.getInstance().getSymbolInfo(symbol).drawable
                    list.add(drawable)
                }

                adapter = FormsStringDropdownAdapter(_context, _field.options, list,
                        object : OnOptionSelectListener {
                            override fun onOptionSelected(optionIndex: Int) {
                                _rootView.findViewById<AutoCompleteTextView>(R.id.edit).dismissDropDown()
                                _listener.onItemClicked(optionIndex)
                                // Only symbol fields hide the keyboard after a pick.
                                KeyboardUtil.hideKeyboardFromView(_rootView.findViewById<AutoCompleteTextView>(R.id.edit))
                            }
                        })
            }

            is StringDropdownField -> {
                adapter = FormsStringDropdownAdapter(_context, _field.options, emptyList(),
                        object : OnOptionSelectListener {
                            override fun onOptionSelected(optionIndex: Int) {
                                _rootView.findViewById<AutoCompleteTextView>(R.id.edit).dismissDropDown()

                                _listener.onItemClicked(optionIndex)
                            }
                        })
            }
            else -> throw IllegalStateException()
        }

        return adapter
    }

    private fun initEditText() {
        val view = _rootView.findViewById<View>(R.id.edit) as AutoCompleteTextView

        // On each focus change the stored value is re-applied, so gaining focus restores the text
        // and selects it all. Focus is then reported, and the popup either opens unfiltered or the
        // keyboard is hidden.
        view.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (_value != null) {
                    setCellValue(_value!!)
                }

                _listener.onFocusChanged(hasFocus)

                if (hasFocus) {
                    view.showCompletionPopupWithoutFilter()
                } else {
                    val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
        }

        // When we cancel the popup by pressing it again,
        // we don't want it to just show again immediately after closing
        view.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                _skipShowPopup = true

                // After 300 ms, clicks may open the popup again.
                view.postDelayed({ _skipShowPopup = false }, 300)
            }
        })

        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A tap hides the error bar locally; the listener is not told.
                errorStateUI(null)

                if (!_skipShowPopup) {
                    view.showCompletionPopupWithoutFilter()
                }
            }
        })

        // The field is stored as the view's tag.
        view.tag = _field

        // A threshold of 0 lets completion run even when the text is empty.
        view.threshold = 0
        view.setAdapter<DropdownAdapter>(_dropdownAdapter)

        when (_field) {
            is SymbolDropdownField -> {
                // With TYPE_NULL the field takes no typed input, so a symbol value can only come
                // from the list or be cleared.
                view.inputType = InputType.TYPE_NULL

                _rootView.findViewById<ConstraintLayout>(R.id.picker_group).setBackgroundResource(R.drawable.native_form_picker_bg_selector_paddingless)

                // hint string resource
                view.setHint(R.string.native_forms_dropdown_select_value_symbol)

                // Only symbol fields get a clear button, since their text cannot be edited.
                addClearButton()
            }

            is StringDropdownField -> {
                // Typed text is reported only for string fields; symbol fields have no watcher.
                setTextChangeListener()

                _rootView.findViewById<ConstraintLayout>(R.id.picker_group).setBackgroundResource(R.drawable.native_form_text_bg_selector_paddingless)

                // hint string resource
                view.setHint(R.string.native_forms_dropdown_select_value)
            }
            else -> throw IllegalStateException()
        }
    }

    private fun addClearButton() {
        // Inflated with no parent and placed as the dropdown's bottom view; a tap closes the popup
        // and asks the listener to clear.
        val view = LayoutInflater.from(_context).inflate(R.layout.native_form_clear_button, null)
        _rootView.findViewById<AutoCompleteTextView>(R.id.edit).setBottomView(view)

        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                _rootView.findViewById<AutoCompleteTextView>(R.id.edit).dismissDropDown()

                _listener.onClearButtonClicked()
            }
        })
    }

    private fun setTextChangeListener() {
        _rootView.findViewById<AutoCompleteTextView>(R.id.edit).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (_doNotPropagateChangeTextEvent) {
                    // skip the change made by setCellValue
                    _doNotPropagateChangeTextEvent = false
                    return
                }

                _listener.onTextChanged(s)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}
        })
    }

    private fun initChevron() {
        val dropdownView = _rootView.findViewById<View>(R.id.dropdown_icon) as ImageView

        dropdownView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The chevron acts as a toggle. A dismissal moments earlier means this tap already
                // closed the popup.
                if (_skipShowPopup) {
                    return
                }

                if (_rootView.findViewById<AutoCompleteTextView>(R.id.edit).isPopupShowing) {
                    _rootView.findViewById<AutoCompleteTextView>(R.id.edit).dismissDropDown()
                } else {
                    // Focus is requested first, which may already open the popup through the focus
                    // listener; the explicit show covers the case where the view was already
                    // focused.
                    focus()

                    _rootView.findViewById<AutoCompleteTextView>(R.id.edit).showCompletionPopupWithoutFilter()
                }
            }
        })
    }

    private fun initLabels() {
        initLabelView(_rootView, _field.getLabel(_rootView.context), _field.description)
    }

    /**
     * An error sets the message text, marks the text view activated and shows the error bar. Null
     * reverses the last two and leaves the old message text in place.
     */
    private fun errorStateUI(error: FormError?) {
        val picker = _rootView

        if (error != null) {
            picker.findViewById<TextView>(R.id.error_message_text).text = error!!.getString(picker.context)

            picker.findViewById<AutoCompleteTextView>(R.id.edit).isActivated = true

            picker.findViewById<LinearLayout>(R.id.error_bar).visibility = View.VISIBLE
        } else {
            picker.findViewById<AutoCompleteTextView>(R.id.edit).isActivated = false

            picker.findViewById<LinearLayout>(R.id.error_bar).visibility = View.GONE
        }
    }

    /**
     * Callbacks to the owning form: the chosen option index, edits to string fields, the clear
     * button and focus gain or loss.
     */
    interface Listener {
        fun onItemClicked(optionIndex: Int)
        fun onTextChanged(text: CharSequence)
        fun onClearButtonClicked()
        fun onFocusChanged(isFocused: Boolean)
    }
}
