/*
 * Shows a themed DatePickerDialog and passes the chosen date or a cancel back through a Listener,
 * which also does the actual showing and dismissing. It keeps the open dialog in a field and a
 * copy of the last seen Configuration. On an orientation or screen-size change it replaces the
 * dialog with a new one built for the new configuration, starting from the date the user had
 * selected. Call onConfigChanged from the host's configuration callback and onDestroy when the
 * host goes away.
 */
package com.cytefen.android.widgets;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;

import com.cytefen.android.R;
import com.cytefen.android.util.CalendarUtil;

import java.util.Calendar;

import org.joda.time.LocalDate;

/**
 * Handles launching/holding the date picker.
 */
public final class DatePickerPresenter
{
    public interface Listener
    {
        void onDatePicked(LocalDate date);
        void onCancel();
        void showDialog(Dialog dialog);
        void dismissDialog(Dialog dialog);
    }

    public DatePickerPresenter(Context activityContext, Listener listener)
    {
        m_activityContext = activityContext;
        // Starts empty and is brought up to date in showPickerWithDate before any dialog is built
        // from it.
        m_lastConfiguration = new Configuration();
        m_listener = listener;
    }

    public void onDestroy()
    {
        DatePickerDialog datePickerDialog = m_datePickerDialog;

        if (datePickerDialog == null)
        {
            return;
        }

        // The cancel listener is removed first so tearing the dialog down does not report onCancel
        // to the listener.
        datePickerDialog.setOnCancelListener(null);
        datePickerDialog.cancel();
        m_datePickerDialog = null;
    }

    public void onConfigChanged()
    {
        Configuration newConfig = m_activityContext.getApplicationContext().getResources().getConfiguration();
        // updateFrom copies the new values into the stored copy and returns a bitmask of the
        // fields that changed.
        int configChanges = m_lastConfiguration.updateFrom(newConfig);
        if (Configuration.needNewResources(configChanges, ActivityInfo.CONFIG_ORIENTATION
                | ActivityInfo.CONFIG_SCREEN_SIZE | ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE))
        {
            recreateDatePicker();
        }
    }

    public void showPickerWithDate(LocalDate localDate)
    {
        // Any open picker is dismissed first, so at most one dialog is tracked.
        if(m_datePickerDialog != null)
        {
            m_listener.dismissDialog(m_datePickerDialog);
            m_datePickerDialog = null;
        }

        // A null date opens the picker on today's date.
        if (localDate == null)
        {
            localDate = new LocalDate();
        }

        //make sure the config is up to date
        m_lastConfiguration.updateFrom(m_activityContext.getApplicationContext().getResources().getConfiguration());

        showCalendarPicker(localDate);
    }

    /**
     * recreate the date picker retaining its set date if already out
     */
    private void recreateDatePicker()
    {
        DatePickerDialog datePickerDialog = m_datePickerDialog;
        if (datePickerDialog == null)
        {
            return;
        }

        // The picker is read before the dismissal so the new dialog starts on the date the user
        // had selected; the field is then overwritten by showCalendarPicker.
        DatePicker datePicker = datePickerDialog.getDatePicker();
        m_listener.dismissDialog(m_datePickerDialog);

        showCalendarPicker(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
    }

    private void showCalendarPicker(LocalDate initialDate)
    {
        Calendar calendar = CalendarUtil.getCalendarForDate(initialDate);
        showCalendarPicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    private void showCalendarPicker(final int year,  final int month, final int day)
    {
        ContextThemeWrapper wrap_context = new ContextThemeWrapper(m_activityContext, R.style.Cytefen_Theme);
        // The override is applied right after the wrapper is created, before anything reads its
        // resources, so the dialog is built with the stored configuration.
        wrap_context.applyOverrideConfiguration(m_lastConfiguration);
        DatePickerDialog datePickerDialog = new DatePickerDialog(wrap_context, (view, y, m, d) -> {
            // DatePicker months count from 0, LocalDate months from 1, e.g. month 0 becomes
            // January (1).
            LocalDate date = new LocalDate(y, m + 1, d);
            m_listener.onDatePicked(date);
            m_datePickerDialog = null;
        }, year, month, day);
        datePickerDialog.setOnCancelListener(dialog -> {
            m_datePickerDialog = null;
            m_listener.onCancel();
        });

        // Stored before showDialog so a config change during showing can find and recreate this
        // dialog.
        m_datePickerDialog = datePickerDialog;

        m_listener.showDialog(m_datePickerDialog);
    }

    private final Configuration m_lastConfiguration;
    private final Context m_activityContext;
    private final Listener m_listener;
    private DatePickerDialog m_datePickerDialog;
}
