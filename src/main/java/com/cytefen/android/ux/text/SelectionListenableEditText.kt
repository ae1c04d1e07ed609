/*
 * Extends EditText so that other code can observe key-down, touch and selection-change events, and
 * can take the back key before the input method sees it. Each observed event goes to EditText
 * first and then to every listener in the matching ListenerSet. The superclass result is returned
 * unchanged, so listeners see events but cannot consume them. Only onBackPressedHandler can stop
 * an event.
 */
package com.cytefen.android.ux.text

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.EditText

import com.cytefen.android.util.ListenerSet

class SelectionListenableEditText : EditText {
    constructor(context: Context) : super(context) { }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { }
    constructor(context: Context, attrs: AttributeSet? ,defStyleAttr: Int) : super(context, attrs, defStyleAttr) { }

    /**
     * Install a back pressed handler to ensure that back is handled
     * by this widget.
     *
     * Return true if the handler handled the operation.
     */
    var onBackPressedHandler: (() -> Boolean)? = null

    private val _keyDownListeners = ListenerSet<EditTextKeyDownListener>()
    private val _touchEventListeners = ListenerSet<EditTextTouchEventListener>()

    // Null until the first listener: TextView reports selection changes while it is constructed.
    private var _selectionChangedListeners: ListenerSet<EditTextSelectionChangedListener>? = null

    /**
     * Handle the back pressed operation
     */
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Only the key code is checked, so both the press and the release of back reach the
        // handler. A true result stops the event; false or no handler falls through to EditText.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (onBackPressedHandler?.invoke() == true) {
                return true
            }
        }

        return super.onKeyPreIme(keyCode, event)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // EditText handles the key first, and listeners are told even when it returned false;
        // nothing they do changes the returned value.
        val result = super.onKeyDown(keyCode, event)
        _keyDownListeners.forEachListener {
            it.onKeyDown(keyCode, event)
        }
        return result
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val result = super.onTouchEvent(event)
        _touchEventListeners.forEachListener {
            it.onTouchEvent(event)
        }
        return result
    }

    fun addKeyDownListener(keyDownListener: EditTextKeyDownListener) {
        _keyDownListeners.addListener(keyDownListener)
    }

    fun addTouchEventListener(touchEventListener: EditTextTouchEventListener) {
        _touchEventListeners.addListener(touchEventListener)
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        // Notification is skipped until addSelectionChangedListener has created the set.
        _selectionChangedListeners?.forEachListener {
            it.onSelectionChanged(selStart, selEnd)
        }
    }

    fun addSelectionChangedListener(selectionChangedListener: EditTextSelectionChangedListener) {
        // The set is created on first use and kept in the field for later calls.
        val listeners = _selectionChangedListeners ?: ListenerSet<EditTextSelectionChangedListener>().also { _selectionChangedListeners = it }
        listeners.addListener(selectionChangedListener)
    }
}
