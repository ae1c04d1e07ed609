package com.cytefen.android.activity.form.views

import android.app.Dialog
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.cytefen.android.R
import com.cytefen.android.activity.form.CalendarField
import com.cytefen.android.activity.form.FormError
import com.cytefen.android.activity.form.FormValue
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.widgets.DatePickerPresenter
import org.joda.time.LocalDate

/**
 * A native form view that implements the calendar cell view
 */
class CalendarCellView(fieldsContainer: ViewGroup, inflater: LayoutInflater, private val _field: CalendarField,
                       private val _listener: Listener, private val _controllerHost: ViewControllerHost) : NativeFormView.DisplayCellValue, ConfigurationChangeListener {
    /**
     * Holds the last value passed to setCellValue. It stays null until the first call, and the
     * picker then opens on today.
     */
    private var _currentValue: FormValue? = null

    override val rootView: View

    private val _datePickerPresenter: DatePickerPresenter

    interface Listener {
        fun onDateValueChanged(localDate: LocalDate)
    }
    /**
     * Picked dates only go to the listener; the button text changes only when setCellValue is
     * called again.
     */
    init {
        rootView = inflater.inflate(R.layout.native_form_calendar_field, fieldsContainer, false)
        _datePickerPresenter = DatePickerPresenter(fieldsContainer.context, object: DatePickerPresenter.Listener {
            override fun showDialog(dialog: Dialog) {
                _controllerHost.showDialog(dialog)
            }

            override fun dismissDialog(dialog: Dialog) {
                _controllerHost.dismissDialog(dialog)
            }

            override fun onDatePicked(date: LocalDate) {
                _listener.onDateValueChanged(date)
            }

            // A cancelled picker leaves the shown value and the listener untouched.
            override fun onCancel() {

            }
        })
        initLabels()
        initCalendarButton()
    }

    override fun setCellValue(value: FormValue) {
        val dateText = rootView.findViewById<TextView>(R.id.date_button)
        // A FormDate shows its display text and a FormString its raw string; any other value
        // blanks the button.
        dateText.text = if ((value is FormValue.FormDate)) value.displayText else if (value is FormValue.FormString) value.string else ""
        _currentValue = value
    }

    override fun setError(error: FormError?) {
        errorStateUI(error)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Forwarded so the presenter can respond to the change; this view keeps no layout state of
        // its own to update.
        _datePickerPresenter.onConfigChanged()
    }

    private fun initLabels() {
        initLabelView(rootView, _field.getLabel(rootView.context), _field.description)
    }

    private fun initCalendarButton() {
        val dateButton = rootView.findViewById<TextView>(R.id.date_button)
        dateButton.setOnClickListener(View.OnClickListener {
            val currentValue = _currentValue
            // Only a FormDate gives a starting date; a FormString value or no value opens the
            // picker on today.
            val selectedDate = if (currentValue is FormValue.FormDate) currentValue.date else LocalDate.now()
            _datePickerPresenter.showPickerWithDate(selectedDate)
        })
    }

    private fun errorStateUI(error: FormError?) {
        if (error != null) {
            val dateButton = rootView.findViewById<TextView>(R.id.date_button)
            dateButton.isActivated = true

            val errorText = rootView.findViewById<TextView>(R.id.error_message_text)
            errorText.text = error.getString(rootView.context)
            rootView.findViewById<LinearLayout>(R.id.error_bar).visibility = View.VISIBLE
        } else {
            val dateButton = rootView.findViewById<TextView>(R.id.date_button)
            // Deactivating the button and hiding the bar undoes both visible parts of a previous
            // error.
            dateButton.isActivated = false

            rootView.findViewById<LinearLayout>(R.id.error_bar).visibility = View.GONE
        }
    }
}
