/*
 * Shows a maintenance message, taken from the "message" intent extra, in an alert dialog titled
 * with the app name. Tapping OK or cancelling the dialog finishes the activity, so dismissing the
 * dialog also closes the activity.
 */
package com.cytefen.android.maintenance;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.cytefen.android.R;
import com.cytefen.android.framework.activity.BasicActivity;

public class MaintenanceNotificationActivity extends BasicActivity
{
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		new AlertDialog.Builder( this )
			.setTitle( R.string.app_name )
			.setMessage( getIntent().getStringExtra( "message" ) )
			.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialog, int which )
					{
						MaintenanceNotificationActivity.this.finish();
					}
				} )
				.setOnCancelListener( new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel( DialogInterface dialog )
					{
						MaintenanceNotificationActivity.this.finish();
					}
				} )
				.create().show();
	}
}
