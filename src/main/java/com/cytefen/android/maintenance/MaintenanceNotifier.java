/*
 * Schedules maintenance events on the main looper and shows their notifications over the current
 * activity. addEvent keys each event by its identity, cancels any different pending event with
 * that identity, and asks the event for its next notification date. scheduleEvent then either
 * shows the event at once or posts a delayed runnable that it records in m_scheduled. When that
 * runs, showEventOnThisThread displays the notification, marks the event notified and schedules
 * the next step, repeating until the event returns no date.
 */
package com.cytefen.android.maintenance;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytefen.android.Cytefen;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

public final class MaintenanceNotifier
{
	public static boolean isThisUIThread()
	{
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}
	
	public interface Notification
	{
		void show();
	}
	
	public interface Event
	{
		@NonNull
		Object getIdentity();

		@Nullable
		DateTime getNextNotificationDate( @NonNull DateTime now );
		void setNotified( @NonNull DateTime notificationDate );

		@Nullable
		Notification makeNotification( @NonNull Context context, @NonNull DateTime forDate );
	}
	
	public static final class EventRecord
	{
		public final Event event;
		public final Runnable action;
		
		public EventRecord( @NonNull Event event, @NonNull Runnable implementation )
		{
			this.event = event;
			this.action = implementation;
		}
	}
	
	public final Cytefen m_cytefen;
	public final Handler m_uiHandler;
	/**
	 * Pending runnable per event identity, guarded by synchronizing on the map itself;
	 * removeCallbacks needs the exact runnable stored here.
	 */
	public final Map<Object, EventRecord> m_scheduled;

	public MaintenanceNotifier( @NonNull Cytefen cytefen )
	{
		m_cytefen = cytefen;
		m_uiHandler = new Handler(Looper.getMainLooper());
		m_scheduled = new HashMap<Object, EventRecord>();
	}
	
	public void addEvent( @NonNull final Event event )
	{
		synchronized( m_scheduled )
		{
			final Object identity = event.getIdentity();
			
			EventRecord existing = m_scheduled.get( identity );
			if( existing != null )
			{
				// An equal event keeps its existing pending schedule instead of being rescheduled.
				if( existing.event.equals( event ) )
				{
					return; // Event already being managed.
				}
				else
				{
					m_uiHandler.removeCallbacks( existing.action );
				}
			}

			setNextActionForEvent( event, new DateTime() );
		}
	}

	public final void setNextActionForEvent( @NonNull Event event, @NonNull DateTime now )
	{
		DateTime notificationDate = event.getNextNotificationDate( now );
		if( notificationDate != null )
		{
			long delta = notificationDate.getMillis() - now.getMillis();
			scheduleEvent( event, delta );
		}
		else
		{
			// A finished event is dropped, so a later addEvent with the same identity is scheduled
			// fresh.
			m_scheduled.remove( event.getIdentity() );
		}
	}

	public final void scheduleEvent( @NonNull final Event event, long delta )
	{
		// Immediate posts are not stored in m_scheduled; only delayed runnables are recorded for
		// addEvent to remove.
		if( delta < 200 ) // 200ms is effectively now.
		{
			if( isThisUIThread() )
			{
				showEventOnThisThread( event );
			}
			else
			{
				m_uiHandler.postAtFrontOfQueue( new Runnable()
					{
						@Override
						public void run()
						{
							showEventOnThisThread( event );
						}
					} );
			}
		}
		else // There is some significant time before we should notify.
		{
			Runnable implementation = new Runnable()
				{
					@Override
					public void run()
					{
						showEventOnThisThread( event );
					}
				};
			m_uiHandler.postDelayed( implementation, delta );
			m_scheduled.put( event.getIdentity(), new EventRecord( event, implementation ) );
		}
	}

	public final void showEventOnThisThread( @NonNull Event event )
	{
		DateTime now = new DateTime();
		// With no active activity nothing is shown, but the event still counts as notified and
		// moves on to its next step.
		Activity activeActivity = m_cytefen.getActiveActivity();
		if( activeActivity != null )
		{
			Notification notification = event.makeNotification( activeActivity, now );
			if( notification != null )
			{
				notification.show();
			}
		}
		
		// Relocks m_scheduled, because setNextActionForEvent and scheduleEvent change the map.
		synchronized( m_scheduled )
		{
			event.setNotified( now );
			setNextActionForEvent( event, now );
		}
	}
}
