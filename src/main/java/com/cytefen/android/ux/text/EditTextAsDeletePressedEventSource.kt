package com.cytefen.android.ux.text

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import android.widget.EditText

import androidx.appcompat.widget.AppCompatEditText

/**
 * An EditText that offers a "onDeletePressed" style event source.  Works by intercepting a delete
 * on an empty string.
 */
open class EditTextAsDeletePressedEventSource : AppCompatEditText {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet ,defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Drops the delete listener so a detached view no longer calls back into its owner; the filter
     * is kept.
     */
    override fun onDetachedFromWindow() {
        _onDeleteOfEmptyTextListener = null
        super.onDetachedFromWindow()
    }

    /**
     * Sets the listener to call when delete is pressed.
     * @param filter A filter to apply to the EditText to check if the delete should be processed
     * @param listener Called on delete; returns true if it consumed the delete
     */
    fun setOnDeletePressedListener(filter: (EditText) -> Boolean, listener: () -> Boolean) {
        _onDeleteOfEmptyTextListener = listener
        _filter = filter
    }

    private var _onDeleteOfEmptyTextListener: (() -> Boolean)? = null
    private var _filter : ((EditText) -> Boolean)? = null

    /**
     * The listener runs only when the filter returns true; a missing filter or listener counts as
     * not consumed, so the delete goes through normally.
     */
    private fun deletePressed() = _filter?.invoke(this) ?: false
            && _onDeleteOfEmptyTextListener?.invoke() ?: false

    /**
     * Override onCreateInputConnection to return a custom InputConnection that wraps the one
     * that would normally be returned, but overrides sendKeyEvent and
     * {@link InputConnection#deleteSurroundingText(int, int)} to call the delete listener (if set)
     * and only call super when the delete was not consumed.
     */
    override fun onCreateInputConnection(editorInfo: EditorInfo): InputConnection? {
        val inputConnection = super.onCreateInputConnection(editorInfo)
        // No wrapper when the base view offers no input connection.
        return if (inputConnection == null)
            null
        else object: InputConnectionWrapper(inputConnection, true)  {
            override fun sendKeyEvent(event: KeyEvent?): Boolean {
                // Only the DEL key-down is checked; the matching key-up always reaches the wrapped
                // connection.
                if (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DEL) {
                    if (deletePressed())
                        return true
                }
                return super.sendKeyEvent(event)
            }

            /**
             * Some input methods delete through this call rather than a DEL key event, so both
             * paths check; the lengths are ignored when consumed.
             */
            override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
                return if (deletePressed())
                    true
                else
                    super.deleteSurroundingText(beforeLength, afterLength)
            }
        }
    }
}
