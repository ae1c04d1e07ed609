/*
 * Shows a maintenance message by starting MaintenanceNotificationActivity with the text under the
 * "message" extra, which is the same key that activity reads back to fill its dialog.
 */
package com.cytefen.android.maintenance;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

public final class MaintenanceDialogNotification implements MaintenanceNotifier.Notification
{
	public final Context m_context;
	public final String m_message;
	
	public MaintenanceDialogNotification( @NonNull Context context, @NonNull String message )
	{
		m_context = context;
		m_message = message;
	}

	@Override
	public void show()
	{
		Intent intent = new Intent( m_context, MaintenanceNotificationActivity.class );
		intent.putExtra( "message", m_message );
		m_context.startActivity( intent );
	}
}
