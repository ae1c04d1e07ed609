/*
 * Shows a date field as a label plus a button that displays the current value. A tap opens a
 * DatePickerPresenter at the stored date, or at today. A picked date is only reported to the
 * Listener; the button text changes only when setCellValue is called again. Showing and dismissing
 * the dialog go through the two supplied lambdas. Configuration changes are passed on to the
 * presenter.
 */
package com.cytefen.android.forms.fields

import android.app.Dialog
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cytefen.android.forms.NativeForm
import com.cytefen.android.forms.databinding.NativeFormCalendarFieldBinding
import com.cytefen.android.forms.databinding.NativeFormsLabelBinding
import com.cytefen.android.forms.definition.CalendarFieldDefinition
import com.cytefen.android.forms.values.FormError
import com.cytefen.android.forms.values.FormValue
import com.cytefen.android.framework.util.ConfigurationChangeListener
import com.cytefen.android.ux.dialog.DatePickerPresenter
import org.joda.time.LocalDate

class CalendarField(
    fieldsContainer: ViewGroup,
    inflater: LayoutInflater,
    val _fieldDefinition: CalendarFieldDefinition,
    val _listener: Listener,
    val _showDialog: (Dialog) -> Unit,
    val _dismissDialog: (Dialog) -> Unit
) : NativeForm.FormField, ConfigurationChangeListener {
    override val rootView: View
        get() = binding.root
    override val isShowingError
        get() = binding.errorBar.root.visibility == View.VISIBLE

    val binding = NativeFormCalendarFieldBinding.inflate(inflater, fieldsContainer, false)
    /**
     * Cancelling the picker does nothing, so both the value and the Listener stay untouched.
     */
    val datePickerPresenter = DatePickerPresenter(fieldsContainer.context, object : DatePickerPresenter.Listener {
        override fun showDialog(dialog: Dialog) = _showDialog(dialog)
        override fun dismissDialog(dialog: Dialog) = _dismissDialog(dialog)
        override fun onDatePicked(selectedDate: LocalDate) {
            _listener.onDateValueChanged(selectedDate)
        }
        override fun onCancel() {}
    })

    /**
     * This stays null until the first setCellValue, and until then the picker opens at today.
     */
    var currentValue: FormValue? = null

    init {
        initLabels()
        initCalendarButton()
    }

    /**
     * The value is stored even when it is neither a date nor a string, in which case the button
     * shows blank text.
     */
    override fun setCellValue(value: FormValue) {
        binding.dateButton.text = when (value) {
            is FormValue.FormDate -> value.displayText
            is FormValue.FormString -> value.string
            else -> ""
        }
        currentValue = value
    }

    override fun setError(error: FormError?) {
        errorStateUI(error)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Only the presenter reacts to a configuration change; the field's own views are left
        // alone.
        datePickerPresenter.onConfigChanged()
    }

    fun initLabels() {
        val labelBinding = NativeFormsLabelBinding.bind(binding.root)
        initLabelView(
            labelBinding.label,
            labelBinding.description,
            _fieldDefinition.getLabel(binding.root.context),
            _fieldDefinition.description)
    }

    fun initCalendarButton() {
        binding.dateButton.setOnClickListener {
            // The mutable property is copied to a local so the type check below can smart-cast it.
            val cachedDate = currentValue
            // A FormString or null value opens the picker on today rather than on the displayed
            // text.
            val selectedDate = if (cachedDate is FormValue.FormDate) cachedDate.date else LocalDate.now()
            datePickerPresenter.showPickerWithDate(selectedDate)
        }
    }

    fun errorStateUI(error: FormError?) {
        binding.apply {
            if (error != null) {
                // The button is marked activated while the error bar is visible, and unmarked when
                // it is hidden.
                dateButton.isActivated = true
                // Also turn on error bar
                errorBar.errorMessageText.text = error.getString(binding.root.context)
                errorBar.root.visibility = View.VISIBLE
            } else {
                dateButton.isActivated = false
                // Also turn off error bar
                errorBar.root.visibility = View.GONE
            }
        }
    }

    interface Listener {
        fun onDateValueChanged(localDate: LocalDate)
    }
}
