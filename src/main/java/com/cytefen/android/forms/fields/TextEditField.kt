package com.cytefen.android.forms.fields

import android.annotation.SuppressLint
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import com.google.android.material.textfield.TextInputLayout
import com.cytefen.android.forms.NativeForm
import com.cytefen.android.forms.R
import com.cytefen.android.forms.databinding.NativeFormDataFieldBinding
import com.cytefen.android.forms.databinding.NativeFormsLabelBinding
import com.cytefen.android.forms.definition.FormDataFieldDefinition
import com.cytefen.android.forms.definition.TextNumberFieldDefinition
import com.cytefen.android.forms.values.FormError
import com.cytefen.android.forms.values.FormValue
import com.cytefen.android.util.KeyboardUtil
import com.cytefen.android.ux.text.SelectionListenableEditText

class TextEditField (
    fieldsContainer: ViewGroup,
    inflater: LayoutInflater,
    private val _fieldDefinition: TextNumberFieldDefinition,
    private val _listener: Listener
): NativeForm.FormField, NativeForm.FocusableField {

    private lateinit var value: FormValue

    val binding: NativeFormDataFieldBinding
    val inputLayout: TextInputLayout
    val editText: SelectionListenableEditText

    interface Listener {
        fun onTextChanged(text: CharSequence?)
        fun onFocusChanged(isFocused: Boolean)
        fun onInlineErrorDisplayed(@StringRes errorMessage: Int)
    }

    init {
        binding = NativeFormDataFieldBinding.inflate(inflater, fieldsContainer, false)
        inputLayout = binding.inputLayout
        editText = binding.text
        initEditText()
        initLabels()
    }

    override val rootView: View get() = binding.root

    // Error state is read from the error bar's visibility, so setError(null) makes this false.
    override val isShowingError: Boolean get() = binding.errorBar.root.visibility == View.VISIBLE

    override fun setCellValue(value: FormValue) {
        this.value = value
        setTextValue(value)

        // Layout is requested because the height wraps the newly set text.
        rootView.requestLayout()
    }

    override fun setError(error: FormError?) {
        errorStateUI(error)
    }

    fun setTextValue(value: FormValue) {
        // Only blank, string and hyperlink values can be shown; any other FormValue throws.
        val newText = when (value) {
            is FormValue.FormBlank -> value.string
            is FormValue.FormString -> value.string
            is FormValue.FormHyperlink -> value.text
            else -> throw IllegalStateException()
        }

        // always show cursor in edit text when adding or replacing text.
        editText.isCursorVisible = true

        // since we're setting the text, the event will trigger the watcher. Lock it.
        doNotPropagateChangeTextEvent = true
        // Set the flag before setText, because the watcher runs synchronously inside setText and
        // must see it to skip reporting this programmatic change.
        editText.setText(newText)
        doNotPropagateChangeTextEvent = false

        // move the cursor to the end of the text for new and existing text values.
        val length = editText.text!!.length
        // The length is read after setText, so for "abc" the cursor lands at index 3, after the
        // last character.
        editText.setSelection(length)

        // allow the height of the view to be auto determined
        val layoutParams = inputLayout.layoutParams as ConstraintLayout.LayoutParams
        // Wrapping content and dropping the bottom constraint lets the field grow with its text
        // instead of stretching to the parent's bottom.
        layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
    }

    override fun focus() {
        editText.requestFocus()
    }

    private var doNotPropagateChangeTextEvent: Boolean = false

    private fun initLabels() {
        _fieldDefinition.run {
            this.getLabel(binding.root.context).let { label ->
                val detail = _fieldDefinition.description
                val labelBinding = NativeFormsLabelBinding.bind(binding.root)
                val nameView = labelBinding.label
                val detailView = labelBinding.description
                initLabelView(nameView, detailView, label, detail)
            }
        }
    }

    private fun initEditText() {
        editText.tag = _fieldDefinition
        // DONE hides the keyboard, clears focus and consumes the action. Other actions return
        // false so default handling runs.
        editText.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    KeyboardUtil.hideKeyboardFromView(editText)
                    editText.clearFocus()
                    return@setOnEditorActionListener true
                }
            }
            false
        }

        // Call the listener if the text is changed.
        // This event is fired when the text has changed either because of a
        // keyboard input or because we are programmatically setting the text.
        // For programmatic changes the flag prevents this event from being propagated.
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int,
                                       count: Int) {
                // preventing this event from firing.
                // The flag covers every change event of a programmatic change (switching to
                // single-line mode sends more than one); whoever set it clears it afterwards.
                if (doNotPropagateChangeTextEvent) {
                    return
                }

                // otherwise, inform the listener of this change
                _listener.onTextChanged(s)
            }
        })

        editText.setOnFocusChangeListener { view, hasFocus ->
            _listener.onFocusChanged(hasFocus)
            if (hasFocus) {
                KeyboardUtil.showKeyboardForView(view)
            }
        }

        val lines = _fieldDefinition.textLineCount
        // A count of 1 gives a single horizontally scrolling line. Any other count gives a fixed
        // number of top-aligned lines that scroll vertically.
        if (lines == 1) {
            // Any text-change event fired while switching to single-line mode is swallowed, and
            // the flag is then cleared so it cannot hide a later user edit.
            doNotPropagateChangeTextEvent = true
            editText.setSingleLine(true)
            editText.setHorizontallyScrolling(true)
            doNotPropagateChangeTextEvent = false
        } else {
            editText.gravity = Gravity.TOP
            editText.setLines(lines)
            editText.setHorizontallyScrolling(false)

            makeEditTextScrollable()
        }

        if (_fieldDefinition.validation is FormDataFieldDefinition.Validation.Email) {
            editText.inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }

        // make sure alignment is right if field is numeric or percentage
        if (_fieldDefinition.validation is FormDataFieldDefinition.Validation.Numeric
            || _fieldDefinition.validation is FormDataFieldDefinition.Validation.Percentage
        ) {
            // Set the input layout to the end
            val constraintSet = ConstraintSet()
            constraintSet.clone(binding.nativeFormDataFieldLayout)
            // The clone copies the current constraints, so only the input layout's end changes: it
            // now ends at the halfway guideline. Gravity END then right-aligns the number inside
            // it.
            constraintSet.connect(
                R.id.input_layout,
                ConstraintSet.END,
                R.id.vertical_halfway_guideline,
                ConstraintSet.START,
                0
            )
            constraintSet.applyTo(binding.nativeFormDataFieldLayout)

            editText.gravity = Gravity.END
        }

        if (_fieldDefinition.validation is FormDataFieldDefinition.Validation.Percentage) {
            binding.percent.visibility = View.VISIBLE
        }
    }

    class ScrollDetectorListener : GestureDetector.SimpleOnGestureListener() {
        var isScrolledUp = false
        var isScrolledDown = false

        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            // distanceY is the previous Y minus the current Y, so a negative value means the
            // finger moved down and the content moves toward its top. Both flags are false when
            // distanceY is 0.
            isScrolledUp = distanceY < 0 // scrolled up
            isScrolledDown = distanceY > 0 // scrolled down
            return true // consume the event
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun makeEditTextScrollable() {
        // On touch, determine if it is a scroll action. Scrolling is only enabled on EditText
        // views with multiline property set.
        val scrollDetectorListener = ScrollDetectorListener()
        val gestureDetector = GestureDetectorCompat(editText.context, scrollDetectorListener)
        editText.setOnTouchListener { view: View, event: MotionEvent ->
            gestureDetector.onTouchEvent(event)
            val scrolledDown = editText.canScrollVertically(1) // towards the scroll bottom
            val scrolledUp = editText.canScrollVertically(-1) // towards the scroll top
            // When the text fits within its lines, the touch is left to normal handling and the
            // parent keeps scrolling the form.
            if (view != editText || !(scrolledDown || scrolledUp)) {
                return@setOnTouchListener false
            }
            // At a scroll edge, the parent is allowed to intercept again so the gesture continues
            // by scrolling the form. The direction flag is reset so the next gesture starts fresh.
            if (scrollDetectorListener.isScrolledUp && !scrolledUp) {
                // Scrolling up is all the way tot the top stop scrolling EditText for event
                view.parent.requestDisallowInterceptTouchEvent(false)
                scrollDetectorListener.isScrolledUp = false
                return@setOnTouchListener false
            } else if (scrollDetectorListener.isScrolledDown && !scrolledDown) {
                // Scrolling down is all the way down. Stop scrolling EditText.
                view.parent.requestDisallowInterceptTouchEvent(false)
                scrollDetectorListener.isScrolledDown = false
                return@setOnTouchListener false
            } else {
                // Disallow the touch request for parent scroll on touch of child view
                view.getParent().requestDisallowInterceptTouchEvent(true)
                // ACTION_MASK strips the pointer index bits. On finger lift the parent regains
                // interception for later gestures.
                if (event.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_UP) {
                    // if we stop touching the EditText and we can scroll vertically
                    // restore the ability to intercept events for parent
                    view.getParent().requestDisallowInterceptTouchEvent(false)
                }
            }
            // Returning false lets the EditText still handle the touch itself, for example cursor
            // placement and selection.
            false
        }
    }

    private fun errorStateUI(error: FormError?) {
        if (error != null) {
            // Set error textview
            val colorStateList =
                ContextCompat.getColorStateList(inputLayout.context, R.color.color_textinput_outline_boxstroke_form_error)
            inputLayout.setBoxStrokeColorStateList(colorStateList!!)
            binding.errorBar.errorMessageText.text = error.getString(binding.root.context)
            binding.errorBar.root.visibility = View.VISIBLE

            // The listener is told each time a non-null error is set, even if the same error is
            // already showing.
            _listener.onInlineErrorDisplayed(error.textResId)
        } else {
            // Reset error textview
            val colorStateList =
                ContextCompat.getColorStateList(inputLayout.context, R.color.color_textinput_outline_boxstroke)
            inputLayout.setBoxStrokeColorStateList(colorStateList!!)
            binding.errorBar.root.visibility = View.GONE
        }
    }
}
