/*
 * Shows a single checkbox field whose label is either the checkbox's own text or a separate label
 * view, chosen by isLabelAfter. A click reports the box's new checked state to Listener. The click
 * area is enlarged through a MultipleTouchDelegate attached to the checkbox's parent. setCellValue
 * accepts only a FormBoolean and can swap in a three-state custom drawable built from the field's
 * resource ids. setError pairs the error bar with the checkbox's activated state, which is the
 * state that custom drawable uses to show its error image.
 */
package com.cytefen.android.activity.form.views

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.util.StateSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cytefen.android.R
import com.cytefen.android.activity.form.BooleanField
import com.cytefen.android.activity.form.FormError
import com.cytefen.android.activity.form.FormValue
import com.cytefen.android.util.MultipleTouchDelegate

class BooleanCellView(fieldsContainer: ViewGroup, inflater: LayoutInflater, private val _field: BooleanField,
                      private val _listener: Listener) : NativeFormView.DisplayCellValue {

    private val _context: Context

    override val rootView: View

    interface Listener {
        fun onCheckedValueChanged(isChecked: Boolean)
    }

    init {
        rootView = inflater.inflate(R.layout.native_form_boolean_field, fieldsContainer, false)
        _context = fieldsContainer.context
        initLabels()
        initCheckBox()
    }

    override fun setCellValue(value: FormValue) {
        // StateListDrawable uses the first state that matches, in the order added. A checked box
        // always shows the true drawable, even when activated. An unchecked but activated box
        // shows the error drawable, and any other state falls through to the wildcard false
        // drawable.
        if (_field.usesCustomDrawable) {
            val checkBox = rootView.findViewById<CheckBox>(R.id.checkbox)
            val multiStateDrawable = StateListDrawable()
            multiStateDrawable.addState(intArrayOf(android.R.attr.state_checked), ContextCompat.getDrawable(_context, _field.trueResourceId))
            multiStateDrawable.addState(intArrayOf(android.R.attr.state_activated), ContextCompat.getDrawable(_context, _field.errorResourceId))
            multiStateDrawable.addState(StateSet.WILD_CARD, ContextCompat.getDrawable(_context, _field.falseResourceId))
            checkBox.buttonDrawable = multiStateDrawable
        }
        val checkBox = rootView.findViewById<CheckBox>(R.id.checkbox)
        // Any other FormValue subtype makes this cast throw ClassCastException.
        val booleanValue = value as FormValue.FormBoolean
        checkBox.isChecked = booleanValue.value
    }

    override fun setError(error: FormError?) {
        errorStateUI(error)
    }

    private fun initLabels() {
        val fieldLabel: CharSequence? = _field.getLabel(rootView.context)
        initLabelView(rootView, fieldLabel, _field.description)
        val optionsLabel = rootView.findViewById<TextView>(R.id.label)
        // When the label follows the box, it becomes the checkbox text and the separate label view
        // is hidden; otherwise the label view shows it.
        if (_field.isLabelAfter) {
            optionsLabel.visibility = View.GONE
            val checkBox = rootView.findViewById<CheckBox>(R.id.checkbox)
            checkBox.text = fieldLabel
        } else {
            optionsLabel.visibility = View.VISIBLE
            optionsLabel.text = fieldLabel
        }
    }

    private fun initCheckBox() {
        val checkbox = rootView.findViewById<CheckBox>(R.id.checkbox)
        // CheckBox toggles itself before calling its click listener, so isChecked here is already
        // the new value.
        checkbox.setOnClickListener { _listener.onCheckedValueChanged(rootView.findViewById<CheckBox>(R.id.checkbox).isChecked) }

        // extend the checkbox click area
        val padding = _context.resources.getDimensionPixelSize(R.dimen.native_forms_boolean_extended_click_area)
        // The delegate is installed on the parent, because a touch delegate is set on the view
        // that receives touches outside the child's bounds.
        val parentView = checkbox.parent as View
        val touchDelegate = MultipleTouchDelegate(parentView)
        val labelText = _field.getLabel(rootView.context)
        // A null label and a zero-length label are both treated as empty.
        val isEmptyLabel = labelText == null || labelText.length == 0

        // take label into account
        touchDelegate.addExpandedHitBox(rootView.findViewById<CheckBox>(R.id.checkbox), padding, padding, if (isEmptyLabel) padding else 0, padding)
        parentView.touchDelegate = touchDelegate
    }

    private fun errorStateUI(error: FormError?) {
        if (error != null) {
            val errorText = rootView.findViewById<TextView>(R.id.error_message_text)
            errorText.text = error.getString(rootView.context)
            rootView.findViewById<LinearLayout>(R.id.error_bar).visibility = View.VISIBLE
        } else {
            rootView.findViewById<LinearLayout>(R.id.error_bar).visibility = View.GONE
        }
        val checkBox = rootView.findViewById<CheckBox>(R.id.checkbox)
        // This is set in both branches, so clearing the error also removes the activated look.
        checkBox.isActivated = error != null
    }
}
