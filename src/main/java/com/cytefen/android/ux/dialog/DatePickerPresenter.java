package com.cytefen.android.ux.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.widget.DatePicker;

import com.cytefen.android.util.CalendarUtil;

import java.util.Calendar;

import org.joda.time.LocalDate;

/**
 * Generic class for displaying a date picker. It automatically recreates the date picker dialog
 * when the screen orientation or size changes, keeping the currently selected date.
 */
public final class DatePickerPresenter {
    /**
     * The listener owns showing and dismissing the dialogs; this class only builds them.
     */
    public interface Listener {
        /**
         * Returns the date that was picked by the user. The date is in local time.
         * @param date the picked date
         */
        void onDatePicked(LocalDate date);

        /**
         * Called whenever the dialog is canceled (i.e. Back button is pressed).
         */
        void onCancel();

        /**
         * Called when the neutral button is pressed in the shown date picker dialog
         */
        default void onNeutralButtonClick() {
        }

        /**
         * Called when a date picker dialog needs to be shown.
         * @param dialog the dialog to be shown
         */
        void showDialog(Dialog dialog);

        /**
         * Called when the specified dialog needs to be dismissed because it is being replaced by
         * another dialog.
         * @param dialog the dismissed dialog
         */
        void dismissDialog(Dialog dialog);
    }

    /** Necessary to handle screen rotation. */
    public final Configuration m_lastConfiguration;
    public final Context m_activityContext;
    public final Listener m_listener;

    /**
     * -1 means no neutral button is added.
     */
    public final int m_buttonNeutralTextResId;

    public DatePickerDialog m_datePickerDialog;

    public DatePickerPresenter(Context activityContext, Listener listener) {
        this(activityContext, listener, -1);
    }

    public DatePickerPresenter(final Context activityContext, final Listener listener, final int buttonNeutralTextResId) {
        m_activityContext = activityContext;
        m_lastConfiguration = new Configuration();
        m_listener = listener;
        m_buttonNeutralTextResId = buttonNeutralTextResId;
    }

    public void onDestroy() {
        if (m_datePickerDialog == null) {
            return;
        }
        // Clears the cancel listener first so tearing down does not report onCancel to the
        // listener.
        m_datePickerDialog.setOnCancelListener(null);
        m_datePickerDialog.cancel();
        m_datePickerDialog = null;
    }

    public void onConfigChanged() {
        // updateFrom returns a bitmask of the changed fields. The dialog is rebuilt only for
        // orientation or screen-size changes, not for others such as locale.
        int diff = m_lastConfiguration.updateFrom(m_activityContext.getApplicationContext().getResources().getConfiguration());
        if (Configuration.needNewResources(diff, ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE | ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE)) {
            recreateDatePicker();
        }
    }

    public void showPickerWithDate(final LocalDate pickedDate) {
        if (m_datePickerDialog != null) {
            // The old dialog is dismissed before a new one replaces the field, so only one is
            // showing at a time.
            m_listener.dismissDialog(m_datePickerDialog);
            m_datePickerDialog = null;
        }
        // A null date opens the picker on today.
        LocalDate calendarDate = pickedDate != null ? pickedDate : new LocalDate();
        // Records the current configuration as the baseline for the next onConfigChanged
        // comparison.
        m_lastConfiguration.updateFrom(m_activityContext.getApplicationContext().getResources().getConfiguration());
        showCalendarPicker(calendarDate);
    }

    public final void recreateDatePicker() {
        if (m_datePickerDialog == null) {
            return;
        }
        // Reads the picker before dismissing so the date the user has scrolled to carries over.
        // Its month is 0-based, which matches the constructor.
        DatePicker picker = m_datePickerDialog.getDatePicker();
        m_listener.dismissDialog(m_datePickerDialog);
        showCalendarPicker(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
    }

    public final void showCalendarPicker(final LocalDate date) {
        final Calendar calendarDate = CalendarUtil.getCalendarForDate(date);
        showCalendarPicker(calendarDate.get(Calendar.YEAR), calendarDate.get(Calendar.MONTH), calendarDate.get(Calendar.DAY_OF_MONTH));
    }

    public final void showCalendarPicker(final int year, final int month, final int day) {
        m_datePickerDialog = new DatePickerDialog(
            m_activityContext,
            (picker, newYear, newMonth, newDayOfMonth) -> {
                // DatePicker months are 0-based while LocalDate months are 1-based, so newMonth 0
                // becomes January (1).
                final LocalDate date1 = new LocalDate(newYear, newMonth + 1, newDayOfMonth);
                m_listener.onDatePicked(date1);
                // Clearing the field after each outcome makes recreateDatePicker and onDestroy
                // skip a dialog that has already finished.
                m_datePickerDialog = null;
            },
            year,
            month,
            day);
        if (m_buttonNeutralTextResId != -1) {
            m_datePickerDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, m_activityContext.getString(m_buttonNeutralTextResId), (dialog, which) -> {
                m_datePickerDialog = null;
                m_listener.onNeutralButtonClick();
            });
        }
        m_datePickerDialog.setOnCancelListener(dialog -> {
            m_datePickerDialog = null;
            m_listener.onCancel();
        });
        m_listener.showDialog(m_datePickerDialog);
    }
}
