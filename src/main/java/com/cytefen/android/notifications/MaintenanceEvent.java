package com.cytefen.android.notifications;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

import com.cytefen.smsheet.DateFormatter;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

/**
 * An scheduled maintenance event.
 */
public final class MaintenanceEvent implements Notifier.Event
{
    /** Initialize with the time of the event and the duration in minutes */
    public MaintenanceEvent(DateTime when, int duration, DateTime lastNotified)
    {
        m_when = when;
        m_duration = duration;
        m_lastNotified = lastNotified;
    }

    /**
     * Get a object to uniquely identify this event within a notifier. Used to
     * update the event or cancel it. Unlike java.util.Timer, these can be
     * updated with the old one being removed.
     *
     * @return the identity object
     */
    @Override
    public Object getIdentity()
    {
        // The identity is the class itself, so a notifier holds at most one maintenance event and
        // adding a different one replaces the earlier one.
        return MaintenanceEvent.class;
    }

    /**
     * Get the next time to show the notification or null if the event is past,
     * and it's too late to show it.
     *
     * @param when the current time you want the next notification time for
     * @return the next time to show a notification or null if too late to show.
     */
    @Override
    public DateTime getNextNotificationDate(DateTime when)
    {
        // Each band returns now if nothing was shown in the last 30 seconds, otherwise the start
        // of the next lower band.
        final long msToEvent = m_when.getMillis() - when.getMillis();
        // Never notified counts as infinitely long ago, so the first check inside any band shows
        // at once.
        final long msSinceLastNotified = m_lastNotified != null
            ? (when.getMillis() - m_lastNotified.getMillis())
            : Long.MAX_VALUE;

        // More than 180 minutes out: wait until exactly 180 minutes before. Example: event at
        // 12:00, now 08:00, returns 09:00.
        if(msToEvent >= FIRST_WARNING_INTERVAL)
            return new DateTime(m_when.getMillis() - FIRST_WARNING_INTERVAL);

        if(msToEvent >= SECOND_WARNING_INTERVAL)
        {
            // The 30-second gap stops the reschedule right after a show from returning now again
            // and showing twice.
            if(msSinceLastNotified > DONT_BOTHER_INTERVAL)
                return when;

            // Already shown in this band: wait for the 30-minute mark.
            return new DateTime(m_when.getMillis() - SECOND_WARNING_INTERVAL);
        }
        else
        {
            if(msToEvent >= THIRD_WARNING_INTERVAL)
            {
                if(msSinceLastNotified > DONT_BOTHER_INTERVAL)
                    return when;

                return new DateTime(m_when.getMillis() - THIRD_WARNING_INTERVAL);
            }
            else if(msToEvent >= 0)
            {
                if(msSinceLastNotified > DONT_BOTHER_INTERVAL)
                    return when;

                // Within 5 minutes and already shown: the next check is at the event time itself,
                // where 0 ms to go still counts.
                return m_when;
            }
        }

        // The event has started; null makes the notifier drop it.
        return null;
    }

    /**
     * Called by the system to indicate that it has notified
     */
    @Override
    public void setNotified(DateTime when)
    {
        m_lastNotified = when;
    }

    /**
     * Called if the next notification date is soon enough the notifier
     * wants to show it as soon as possible.
     *
     * @param when the time to show the notification
     * @return the notification to show or null to show none.
     */
    @Override
    @SuppressLint("ShowToast")
    public Notifier.Notification makeNotification(Context context, DateTime when)
    {
        String message;

        // These bands mirror getNextNotificationDate. Only the last 5 minutes uses a dialog;
        // earlier bands use a toast.
        final long millisToEvent = m_when.getMillis() - when.getMillis();
        boolean showAsDialog = false;

        if(millisToEvent >= SECOND_WARNING_INTERVAL)
        {
            message = context.getString(2131821461);
        }
        else
        {
            if(millisToEvent >= THIRD_WARNING_INTERVAL)
            {
                message = context.getString(2131821462);
            }
            else if(millisToEvent >= 0)
            {
                message = context.getString(2131821460);
                showAsDialog = true;
            }
            else
            {
                // Past the event: no notification.
                return null;
            }
        }

        final String whenText = DateFormatter.format(m_when);
        // The arguments are whole minutes left (29 for 29 min 59 s), the formatted event time and
        // the duration in minutes.
        message =
            String.format(
                message,
                millisToEvent / TimeUnit.MINUTES.toMillis(1), whenText,
                m_duration);

        if(showAsDialog)
        {
            return new DialogNotification(context, message);
        }
        else
        {
            // The toast is only built here and shown later by ToastNotification, hence the
            // ShowToast lint suppression.
            return
                new ToastNotification(
                    Toast.makeText(context, message, Toast.LENGTH_LONG));
        }
    }

    /**
     * Equality ignores m_lastNotified, so re-adding the same time and duration keeps the existing
     * schedule in Notifier.
     */
    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
        {
            return true;
        }
        if((obj == null) || (obj.getClass() != MaintenanceEvent.class))
        {
            return false;
        }

        final MaintenanceEvent other = (MaintenanceEvent) obj;
        return
            (m_duration == other.m_duration) &&
            m_when.equals(other.m_when);
    }

    @Override
    public int hashCode()
    {
        // Uses the same fields as equals, so equal events hash alike.
        return m_when.hashCode() * 31 + m_duration;
    }

    /** The time of the maintenance event */
    private final DateTime m_when;

    /** The duration in minutes */
    private final int m_duration;

    /** When a notification was last shown for this or null */
    private DateTime m_lastNotified;

    /** Show a long toast message 180 minutes before maintenance */
    private static final long FIRST_WARNING_INTERVAL =
        TimeUnit.MINUTES.toMillis(180);

    /** Show a long toast message 30 minutes before maintenance */
    private static final long SECOND_WARNING_INTERVAL =
        TimeUnit.MINUTES.toMillis(30);

    /** Show a long toast message 5 minutes before maintenance */
    private static final long THIRD_WARNING_INTERVAL =
        TimeUnit.MINUTES.toMillis(5);

    /** Don't bother showing a notification if another has been shown recently */
    private static final long DONT_BOTHER_INTERVAL =
        TimeUnit.SECONDS.toMillis(30);
}
