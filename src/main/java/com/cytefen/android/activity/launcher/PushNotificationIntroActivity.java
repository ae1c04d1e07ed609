/*
 * Shows a full-screen intro before the push-notification permission request and hands the user's
 * answer back to the launching activity as its result. Callers ask shouldDisplay first. Each of
 * the two buttons logs a metrics event, sets the result code and finishes the screen.
 */
package com.cytefen.android.activity.launcher;

import android.os.Bundle;
import android.view.WindowManager;

import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.framework.activity.CytefenActivityBase;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.metrics.MetricsScreen;

public class PushNotificationIntroActivity extends CytefenActivityBase {

    /**
     * True only when intros are not being skipped and the shared-preferences flag says this intro
     * has not been launched yet; this class reads both flags but sets neither.
     */
    public static boolean shouldDisplay() {
        return !AppController.getInstance().getShouldSkipIntros()
            && !AppController.getInstance().getSharedPreferences().isIntroPushNotificationLaunched();
    }

    @Override
    public void reportMetricsScreen() {
        MetricsScreen.PUSH_NOTIFICATIONS_INTRO.report();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // we don't use the default title bar and we don't want it to shift.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Full-screen flag together with the hidden action bar keeps the layout from shifting once
        // it is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.push_notification_permission_intro);

        findViewById(R.id.no_thanks).setOnClickListener(view -> {
            MetricsReporter.getInstance()
                .reportEvent(MetricsEvents.makeUIAction(Action.PERMISSIONS_NO_TAPPED));
            // RESULT_FIRST_USER marks an explicit decline, so the caller can tell it apart from
            // RESULT_OK and from RESULT_CANCELED, which back navigation gives.
            setResult(RESULT_FIRST_USER);
            finish();
        });

        findViewById(R.id.next).setOnClickListener(view -> {
            MetricsReporter.getInstance()
                .reportEvent(MetricsEvents.makeUIAction(Action.PERMISSIONS_YES_TAPPED));
            setResult(RESULT_OK);
            finish();
        });
    }
}
