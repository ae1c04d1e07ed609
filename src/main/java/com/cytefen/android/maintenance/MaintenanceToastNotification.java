/*
 * Wraps an already built Toast so MaintenanceEvent can return it as a Notification.
 */
package com.cytefen.android.maintenance;

import android.widget.Toast;

public final class MaintenanceToastNotification implements MaintenanceNotifier.Notification
{
	public final Toast m_toast;

	public MaintenanceToastNotification( Toast toast )
	{
		m_toast = toast;
	}

	@Override
	public void show()
	{
		m_toast.show();
	}
}
