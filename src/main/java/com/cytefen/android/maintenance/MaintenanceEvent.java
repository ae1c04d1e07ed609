/*
 * Describes one maintenance window, with its start and its length, and decides when the user
 * should next be warned about it. MaintenanceNotifier calls getNextNotificationDate to work out a
 * delay. When that delay runs out, it calls makeNotification to build a toast or a dialog, then
 * setNotified to record the time. That recorded time feeds the next getNextNotificationDate call.
 * Warnings step down through three hours, thirty minutes and five minutes before the start.
 */
package com.cytefen.android.maintenance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytefen.android.R;
import com.cytefen.smsheet.DateFormatter;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

public final class MaintenanceEvent implements MaintenanceNotifier.Event
{
	public static final long FIRST_WARNING_INTERVAL = TimeUnit.MINUTES.toMillis( 3 * 60 );
	public static final long SECOND_WARNING_INTERVAL = TimeUnit.MINUTES.toMillis( 30 );
	public static final long THIRD_WARNING_INTERVAL = TimeUnit.MINUTES.toMillis( 5 );
	/**
	 * Minimum gap since the last notification before another can be raised at once, which stops
	 * repeat warnings within the same band.
	 */
	public static final long DONT_BOTHER_INTERVAL = TimeUnit.SECONDS.toMillis( 30 );
	
	public final DateTime m_when;
	public final int m_duration;
	/**
	 * Null means nothing has been shown yet and counts as infinitely long ago, via Long.MAX_VALUE
	 * below.
	 */
	public DateTime m_lastNotified;

	public MaintenanceEvent( DateTime when, int duration, DateTime lastNotified )
	{
		m_when = when;
		m_duration = duration;
		m_lastNotified = lastNotified;
	}

	@NonNull
	@Override
	public Object getIdentity()
	{
		// Every MaintenanceEvent shares the class object as its identity, so the notifier keeps at
		// most one of them scheduled and a different one replaces it.
		return MaintenanceEvent.class;
	}

	@Override
	@Nullable
	public DateTime getNextNotificationDate( @NonNull DateTime now )
	{
		long difference = m_when.getMillis() - now.getMillis();
		long lastNotify = Long.MAX_VALUE;
		if( m_lastNotified != null )
		{
			lastNotify = now.getMillis() - m_lastNotified.getMillis();
		}

		// Example: with m_when 2 hours away, 120 < 180 minutes skips this branch and the next
		// applies; if notified 10 seconds ago the result is the 30-minute mark, otherwise now.
		if( difference >= FIRST_WARNING_INTERVAL )
		{
			return new DateTime( m_when.getMillis() - FIRST_WARNING_INTERVAL );
		}
		else if( difference >= SECOND_WARNING_INTERVAL )
		{
			return lastNotify > DONT_BOTHER_INTERVAL ? now : new DateTime(m_when.getMillis() - SECOND_WARNING_INTERVAL);
		}
		else if( difference >= THIRD_WARNING_INTERVAL )
		{
			return lastNotify > DONT_BOTHER_INTERVAL ? now : new DateTime(m_when.getMillis() - THIRD_WARNING_INTERVAL);
		}
		else if( difference >= 0 )
		{
			return lastNotify > DONT_BOTHER_INTERVAL ? now : m_when;
		}

		// Once the start has passed nothing is left to schedule, and null makes the notifier drop
		// the event.
		return null;
	}

	@Override
	public void setNotified( @NonNull DateTime notificationDate )
	{
		m_lastNotified = notificationDate;
	}

	@Nullable
	@Override
	@SuppressLint( "ShowToast" )
	public MaintenanceNotifier.Notification makeNotification( @NonNull Context context, @NonNull DateTime forDate )
	{
		// The bands mirror getNextNotificationDate but merge the top two, so anything at least 30
		// minutes out uses the low-urgency text.
		long timeToEvent = m_when.getMillis() - forDate.getMillis();

		MaintenanceNotifier.Notification notification;

		boolean showToast;
		String format;
		if( timeToEvent >= SECOND_WARNING_INTERVAL )
		{
			showToast = true;
			format = context.getString( R.string.maintenance_low_urgency );
		}
		else if( timeToEvent >= THIRD_WARNING_INTERVAL )
		{
			showToast = true;
			format = context.getString( R.string.maintenance_med_urgency );
		}
		else if( timeToEvent >= 0 )
		{
			showToast = false;
			format = context.getString( R.string.maintenance_high_urgency );
		}
		else
		{
			return null;
		}

		String when = DateFormatter.format( m_when );
		// Minutes are truncated, so 29 minutes 59 seconds prints as 29; the format receives
		// minutes to go, the formatted start and m_duration, in that order.
		String message = String.format( format, timeToEvent / TimeUnit.MINUTES.toMillis(1), when, m_duration  );
		if( showToast )
		{
			// The farther bands use a long toast; the last five minutes use a dialog activity,
			// which the user must dismiss.
			notification = new MaintenanceToastNotification( Toast.makeText( context, message, Toast.LENGTH_LONG ) );
		}
		else
		{
			notification = new MaintenanceDialogNotification( context, message );
		}

		return notification;
	}

	@Override
	public boolean equals( Object other )
	{
		boolean equals = false;
		if( this == other )
		{
			equals = true;
		}
		else if( other != null )
		{
			if( MaintenanceEvent.class == other.getClass() )
			{
				final MaintenanceEvent rhs = (MaintenanceEvent)other;
				// Equality ignores m_lastNotified, so addEvent treats an event with the same start
				// and duration as one it already manages.
				equals = m_duration == rhs.m_duration && m_when.equals( rhs.m_when );
			}
		}
		return equals;
	}

	@Override
	public int hashCode()
	{
		return (m_when.hashCode() * 31) + m_duration;
	}
}
