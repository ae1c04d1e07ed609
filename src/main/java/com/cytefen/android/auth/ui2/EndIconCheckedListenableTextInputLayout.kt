/*
 * Lets callers of a TextInputLayout learn the end icon's checked state after each click while
 * still using the normal click listener. Every listener passed to setEndIconOnClickListener is
 * wrapped in one shared facade, which runs that listener and then reports the checked state to a
 * separately registered listener.
 */
package com.cytefen.android.auth.ui2

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import com.google.android.material.textfield.TextInputLayout

class EndIconCheckedListenableTextInputLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : TextInputLayout(context, attrs, defStyleAttr) {
    interface EndIconCheckedChangedListener {
        fun onCheckedChanged(isChecked: Boolean)
    }

    private var endIconOnClickListener: EndIconOnClickListener? = null

    private fun getEndIconOnClickListenerFacade(): EndIconOnClickListener {
        // Created lazily once and reused, so setting either listener keeps the other.
        return endIconOnClickListener ?: EndIconOnClickListener(null).also { endIconOnClickListener = it }
    }

    override fun setEndIconOnClickListener(endIconOnClickListener: OnClickListener?) {
        getEndIconOnClickListenerFacade().behavioralListener = endIconOnClickListener
        super.setEndIconOnClickListener(getEndIconOnClickListenerFacade())
    }

    fun setEndIconVisibilityChangedListener(listener: EndIconCheckedChangedListener) {
        // Takes effect only once setEndIconOnClickListener has installed the facade on the view;
        // the two setters may be called in either order.
        getEndIconOnClickListenerFacade().visibilityListener = listener
    }

    class EndIconOnClickListener(var behavioralListener: OnClickListener?) : OnClickListener {
        var visibilityListener: EndIconCheckedChangedListener? = null

        override fun onClick(v: View?) {
            // The state is read before the behavioral listener runs, so the reported value is the
            // one at the moment of the click.
            val isChecked = (v as? Checkable)?.isChecked

            // The behavioral listener may change the visibility before we call the visibility listener, so beware order
            behavioralListener?.onClick(v)

            // A view that is not Checkable gives null, which is reported as false.
            val isPasswordVisible = isChecked == true
            visibilityListener?.onCheckedChanged(isPasswordVisible)
        }
    }
}
