package com.cytefen.android.activity.row.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.cytefen.android.R

/**
 * Support date picker clicks
 */
class DatePickerView : TextView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    interface Listener {
        /**
         * Called when the date picker is clicked
         */
        fun onDateClicked()

        /**
         * Gets the linkified given text
         *
         * @param input input text
         * @return linkified text, or null
         */
        fun linkify(input: CharSequence?): CharSequence?
    }

    private var listener: Listener? = null
    var singleTapEnabled = true

    /**
     * Runs for every constructor, since there is no primary constructor to bypass it.
     */
    init {
        init()
    }

    /**
     * Sets the text to display as linkified
     * @param dateText the date text
     */
    fun setTextForDate(dateText: String?) {
        // Falls back to the raw text when there is no listener or linkify returns null.
        var spanned: CharSequence? = dateText
        if (dateText != null) {
            if (listener != null) {
                val tmp = listener!!.linkify(dateText)
                if (tmp != null) {
                    spanned = tmp
                }
            }
            setText(spanned, TextView.BufferType.SPANNABLE)
        } else {
            // Null clears the view but keeps the spannable buffer type.
            setText("", TextView.BufferType.SPANNABLE)
        }
    }

    /**
     * Sets up the view
     *
     * @param isLocked if true, date may not be modified
     * @param listener listener to receive events
     */
    operator fun set(isLocked: Boolean, listener: Listener) {
        this.listener = listener
        if (!isLocked) {
            hint = context.getString(R.string.select_date)
        }
        // A locked view ignores taps, but a long press still requests focus.
        singleTapEnabled = !isLocked
    }

    fun init() {
        // Not focusable in touch mode, so a tap reaches the click listener instead of only taking
        // focus.
        isFocusableInTouchMode = false
        setSelectAllOnFocus(true)
        setOnClickListener {
            if (listener != null && singleTapEnabled) {
                listener!!.onDateClicked()
                requestFocusFromTouch()
            }
        }
        setOnLongClickListener {
            requestFocusFromTouch()
            // Returning false leaves the long click unconsumed, so default long-press handling
            // still runs.
            false
        }
    }
}
