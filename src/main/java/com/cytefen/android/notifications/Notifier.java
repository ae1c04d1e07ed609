package com.cytefen.android.notifications;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cytefen.android.Cytefen;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * A class that can notify about scheduled events. It's designed to emulate the
 * style of java.util.Timer but handle some additional features:
 * - if the scheduled time is past or the will happen soon enough, it will
 *   show immediately.
 * - it provides a way to cancel or update a scheduled event.
 */
public final class Notifier
{
    /**
     * An event that can show notifications scheduled to occur at a given
     * time.
     */
    public interface Event
    {
        /**
         * Get a object to uniquely identify this event within a notifier. Used to
         * update the event or cancel it. Unlike java.util.Timer, these can be
         * updated with the old one being removed.
         *
         * @return the identity object
         */
        Object getIdentity();

        /**
         * Get the next time to show the notification or null if the event is past,
         * and it's too late to show it.
         *
         * @param when the current time you want the next notification time for
         * @return the next time to show a notification or null if too late to show.
         */
        DateTime getNextNotificationDate(DateTime when);

        /**
         * Called by the system to indicate that it has notified
         */
        void setNotified(DateTime when);

        /**
         * Called if the next notification date is soon enough the notifier
         * wants to show it as soon as possible.
         *
         * @param context the current context
         * @param when the time to show the notification
         * @return the notification to show or null to show none.
         */
        Notification makeNotification(Context context, DateTime when);
    }

    /**
     * A object that can show an event.
     */
    public interface Notification
    {
        void show();
    }

    public Notifier(Cytefen cytefen)
    {
        m_cytefen = cytefen;
        // Bound to the main looper, so notifications are built and shown on the UI thread
        // whichever thread adds events.
        m_uiHandler = new Handler(Looper.getMainLooper());
        m_scheduled = new HashMap<>();
    }

    /**
     * Add a notification after getting it's notification date.
     *
     * @param event the notification to show.
     */
    public void addEvent(Event event)
    {
        // This lock guards m_scheduled and event state; showEventOnThisThread takes the same lock
        // while rescheduling.
        synchronized(m_scheduled)
        {
            final Object identity = event.getIdentity();
            EventRecord eventRecord = m_scheduled.get(identity);
            if(eventRecord != null)
            {
                // An equal event is already scheduled; returning keeps its pending callback and
                // its notified time.
                if(eventRecord.event.equals(event))
                    return;

                // Update will topple the old one
                m_uiHandler.removeCallbacks(eventRecord.action);
            }

            // Scheduling puts the record under the same identity, so a changed event replaces the
            // old record.
            setNextActionForEvent(event, new DateTime());
        }
    }

    /**
     * Schedule an event given the time to compare. Callers hold the scheduled
     * object's lock.
     *
     * @param event the event to store as the last notification request
     * @param when the time corresponding to now
     */
    private void setNextActionForEvent(Event event, DateTime when)
    {
        DateTime nextEventDate = event.getNextNotificationDate(when);
        // Too late to show: forget the event so a later add starts fresh.
        if(nextEventDate == null)
        {
            m_scheduled.remove(event.getIdentity());
            return;
        }

        scheduleEvent(event, nextEventDate.getMillis() - when.getMillis());
    }

    /**
     * Schedule an event for notification for at some number of milliseconds
     * from now, or just show immediately.
     *
     * @param event the event to schedule
     * @param millisFromNow how many milliseconds from the current time to show it
     */
    private void scheduleEvent(final Event event, final long millisFromNow)
    {
        // Anything due within 200 ms, including dates already past, shows now instead of through a
        // delayed post.
        if(millisFromNow < 200)
        {
            if(isThisUIThread())
            {
                showEventOnThisThread(event);
            }
            else
            {
                // Posted at the front so it runs before other queued UI work.
                m_uiHandler.postAtFrontOfQueue(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showEventOnThisThread(event);
                    }
                });
            }
        }
        else
        {
            final Runnable showCommand = new Runnable()
            {
                @Override
                public void run()
                {
                    showEventOnThisThread(event);
                }
            };

            m_uiHandler.postDelayed(showCommand, millisFromNow);
            // Keeping the runnable lets addEvent cancel it when the event changes.
            m_scheduled.put(event.getIdentity(), new EventRecord(event, showCommand));
        }
    }

    /**
     * Show the notification for an event and then update the next time it should show
     */
    private void showEventOnThisThread(Event event)
    {
        // Use this timestamp to avoid racing notifications against their
        // rescheduling. Treat this value of 'now' as the definitive time
        // the current event is being considered.
        final DateTime nowish = new DateTime();
        // With no foreground activity nothing is shown, yet the event is still marked notified and
        // rescheduled below.
        final Activity activity = m_cytefen.getActiveActivity();
        if(activity != null)
        {
            Notification notification = event.makeNotification(activity, nowish);
            if( notification != null )
                notification.show();
        }

        synchronized(m_scheduled)
        {
            // Marking notified first makes the event's 30-second gap move the next show to the
            // following band instead of now.
            event.setNotified(nowish);
            setNextActionForEvent(event, nowish);
        }
    }

    /**
     * @return true if running on the primary user interface thread
     */
    private static boolean isThisUIThread()
    {
        // True only on the main looper's thread, the thread m_uiHandler runs on.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /** The app */
    private final Cytefen m_cytefen;

    /** The scheduled events, keyed by event identity */
    private final Map<Object, EventRecord> m_scheduled;

    /** The handler used to schedule display notifications on the UI thread */
    private final Handler m_uiHandler;


    /**
     * Little structure to record events and the action used to show them.
     */
    private static final class EventRecord
    {
        EventRecord(Event event, Runnable action)
        {
            this.event = event;
            this.action = action;
        }

        final Event event;
        final Runnable action;
    }
}
