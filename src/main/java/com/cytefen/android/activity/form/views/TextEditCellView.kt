/*
 * Wraps an inflated text cell made of a label, an EditText set up as single-line or multi-line
 * from the field, and an error bar. Values set from outside are written into the EditText with a
 * flag that swallows the next text-change callback, so only user edits reach the listener's
 * onTextChanged. Focus changes re-apply the last stored value, notify the listener, and show the
 * keyboard when focus is gained. Errors are hidden while the field has focus. Multi-line fields
 * get a touch handler that stops the parent from intercepting touches while the text can still
 * scroll in the gesture's direction.
 */
package com.cytefen.android.activity.form.views

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GestureDetectorCompat

import com.cytefen.android.R
import com.cytefen.android.activity.form.FormError
import com.cytefen.android.activity.form.FormValue
import com.cytefen.android.activity.form.TextNumberField
import com.cytefen.android.util.KeyboardUtil

class TextEditCellView(
    fieldsContainer: ViewGroup,
    inflater: LayoutInflater,
    private val _field: TextNumberField,
    private val _listener: Listener) : NativeFormView.DisplayCellValue, NativeFormView.FocusableField {

    private val rootView: View = inflater.inflate(R.layout.native_form_data_field,
            fieldsContainer, false)

    internal val _editText: EditText = rootView.findViewById(R.id.text)
    /**
     * Set just before programmatic text changes and cleared by the next onTextChanged, so exactly
     * one callback is swallowed.
     */
    private var _doNotPropagateChangeTextEvent: Boolean = false
    /**
     * Last value passed to setCellValue, re-applied on every focus change; null until the first
     * call.
     */
    private var _value: FormValue? = null

    init {
        initEditText()
        initLabels()
    }

    override fun getRootView(): View {
        return rootView
    }

    override fun setCellValue(value: FormValue) {
        _value = value
        setTextValue(value)
        // Re-layout is requested because setTextValue resets the EditText's height constraints.
        rootView.requestLayout()
    }

    override fun setError(error: FormError?) {
        // While focused, the error is cleared instead of shown; it can appear on the next setError
        // call after focus leaves.
        errorStateUI(if (_editText.hasFocus()) null else error)
    }

    private fun setTextValue(value: FormValue) {
        // Blank values may still carry text; any value type not handled here throws.
        val text: String? = when (value) {
            is FormValue.FormBlank -> value.string
            is FormValue.FormString -> value.string
            is FormValue.FormHyperlink -> value.text
            else -> throw IllegalStateException()
        }

        _editText.isCursorVisible = true
        // Swallows the change callback that setText triggers, so the listener only hears user
        // typing.
        _doNotPropagateChangeTextEvent = true
        _editText.setText(text)
        // The cursor goes to the end, so for "abc" the selection is 3; the height is then set to
        // wrap-content with the bottom constraint unset.
        _editText.setSelection(_editText.text.length)

        (_editText.layoutParams as ConstraintLayout.LayoutParams).height = WRAP_CONTENT
        (_editText.layoutParams as ConstraintLayout.LayoutParams).bottomToBottom = ConstraintLayout.LayoutParams.UNSET
    }

    override fun focus() {
        _editText.requestFocus()
    }

    private fun initLabels() {
        initLabelView(rootView, _field.getLabel(rootView.context), _field.description)
    }

    private fun initEditText() {
        _editText.tag = _field
        // The Done action hides the keyboard, clears focus and consumes the event by returning
        // true; other actions return false and are handled normally.
        _editText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardUtil.hideKeyboardFromView(_editText)
                _editText.clearFocus()
                return@setOnEditorActionListener true
            }
            false
        }
        // Rewrites the text with the last value passed to setCellValue, and the flag keeps that
        // rewrite from being reported as an edit.
        _editText.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (_value != null) {
                setCellValue(_value!!)
            }

            _listener.onFocusChanged(hasFocus)
            if (hasFocus) {
                KeyboardUtil.showKeyboardForView(view)
            }
        }
        _editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Resets the flag here so that only the single programmatic change is dropped.
                if (_doNotPropagateChangeTextEvent) {
                    _doNotPropagateChangeTextEvent = false
                    return
                }

                _listener.onTextChanged(s)
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        val textLineCount = _field.textLineCount
        // The flag guards the single-line switch in case it fires a text change, and it is lowered
        // right after so later edits are reported.
        if (textLineCount == 1) { // Single line text
            _doNotPropagateChangeTextEvent = true
            _editText.setSingleLine(true)
            _editText.setHorizontallyScrolling(true)
            _doNotPropagateChangeTextEvent = false
        } else {
            // Multi-line fields get a fixed line count, start text at the top, wrap instead of
            // scrolling sideways, and handle vertical scrolling themselves.
            _editText.gravity = Gravity.TOP
            _editText.setLines(textLineCount)
            _editText.setHorizontallyScrolling(false)
            makeEditTextScrollable()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun makeEditTextScrollable() {
        val scrollDetectorListener = ScrollDetectorListener()
        val detector = GestureDetectorCompat(_editText.context, scrollDetectorListener)

        // Every event goes to the detector first, so the recorded scroll direction matches the
        // current gesture.
        _editText.setOnTouchListener({ view, event ->
            detector.onTouchEvent(event)

            val canScrollVertically = _editText.canScrollVertically(1)
            val canScrollUpVertically = _editText.canScrollVertically(-1)

            // When the text fits and cannot scroll either way, events pass through and the parent
            // keeps normal interception.
            if (view !== _editText || !canScrollVertically && !canScrollUpVertically) {
                return@setOnTouchListener false
            }

            // If the finger last moved down (content scrolling up) and the text is already at its
            // top, the parent may take over the gesture and the direction flag is reset.
            if (scrollDetectorListener.isScrolledUp() && !canScrollUpVertically) {
                view.parent.requestDisallowInterceptTouchEvent(false)
                scrollDetectorListener.setIsScrolledUp(false)
                return@setOnTouchListener false
            }

            // If the finger last moved up and the text is already at its bottom, the parent may
            // take over the gesture and the flag is reset.
            if (scrollDetectorListener.isScrolledDown() && !canScrollVertically) {
                view.parent.requestDisallowInterceptTouchEvent(false)
                scrollDetectorListener.setIsScrolledDown(false)
                return@setOnTouchListener false
            }

            // Otherwise the parent is kept from intercepting so the EditText scrolls its own
            // content, and this is released on ACTION_UP so the next gesture starts fresh.
            view.parent.requestDisallowInterceptTouchEvent(true)

            if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                view.parent.requestDisallowInterceptTouchEvent(false)
            }

            // Returning false lets the EditText process the event itself as well.
            return@setOnTouchListener false
        })

    }

    private fun errorStateUI(error: FormError?) {
        if (error != null) {
            _editText.isActivated = true
            rootView.findViewById<TextView>(R.id.error_message_text).text = error.getString(rootView.context)
            rootView.findViewById<LinearLayout>(R.id.error_bar).visibility = View.VISIBLE
        } else {
            _editText.isActivated = false
            rootView.findViewById<LinearLayout>(R.id.error_bar).visibility = View.GONE
        }

    }

    interface Listener {
        fun onFocusChanged(isFocused: Boolean)

        fun onTextChanged(text: CharSequence)
    }

    /**
     * Records only the vertical direction of the latest scroll step, for the touch handler in
     * makeEditTextScrollable.
     */
    private class ScrollDetectorListener : GestureDetector.SimpleOnGestureListener() {
        private var _isScrolledUp: Boolean = false
        private var _isScrolledDown: Boolean = false

        fun isScrolledUp(): Boolean {
            return _isScrolledUp
        }

        fun isScrolledDown(): Boolean {
            return _isScrolledDown
        }

        fun setIsScrolledUp(scrolledUp: Boolean) {
            _isScrolledUp = scrolledUp
        }

        fun setIsScrolledDown(down: Boolean) {
            _isScrolledDown = down
        }

        /**
         * distanceY is the previous Y minus the current Y, so a finger moving from y=100 to y=120
         * gives -20 and marks the gesture as scrolled up.
         */
        override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            _isScrolledUp = distanceY < 0
            _isScrolledDown = distanceY > 0
            return true
        }
    }
}
