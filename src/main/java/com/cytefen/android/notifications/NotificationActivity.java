package com.cytefen.android.notifications;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cytefen.android.R;
import com.cytefen.android.framework.activity.BasicActivity;

/**
 * An activity to display notifications as a dialog-type message box.  The
 * caller passes the message in the string extra "message".
 */
public class NotificationActivity extends BasicActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // This must come before setContentView; requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_notification);

        // Allow the caller to send whatever text they want
        final String message = getIntent().getStringExtra("message");
        // A missing extra leaves the layout's own text in place.
        if(message != null)
        {
            final TextView messageTextView = (TextView) findViewById(R.id.text);
            messageTextView.setText(message);
        }

        findViewById(R.id.button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The button only dismisses; nothing is returned to the caller.
                finish();
            }
        });
    }
}
