/*
 * Picks a Dropbox link through the Dropbox app's preview chooser. On create it checks whether any
 * activity answers the chooser action, and if none does it offers the store page. Returning from
 * the store arrives as request 31, which re-checks and either launches the chooser or finishes.
 * The chooser runs under request 21; the base class routes that result to processResult, which
 * wraps the chosen name and link in a LinkData.
 */
package com.cytefen.android.activity.attachment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.framework.util.DialogTracker;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.util.Assume;

public class DropboxLinkChooserActivity extends BaseLinkChooserActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base onCreate has already shown the progress message before this check runs.
        if (! isChooserAvailable(getPackageManager())) {
            appStoreDialog();
        } else {
            launchDropbox();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Every code other than 31, including the chooser's 21, is handled by the base class.
        if (requestCode != 31) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Back from the store: if the chooser now resolves, retry it; otherwise end the activity.
        if (isChooserAvailable(getPackageManager())) {
            launchDropbox();
        } else {
            finish();
        }
    }

    @Override
    public void reportMetricsScreen() {
        MetricsScreen.ATTACHMENT_ADD_DROPBOX_LINK.report();
    }

    public static void startForResult(Activity fromActivity, int requestCode) {
        fromActivity.startActivityForResult(new Intent(fromActivity, DropboxLinkChooserActivity.class), requestCode);
    }

    @Override
    public void processResult(Intent data) {
        DropboxChooserResult result = new DropboxChooserResult(data);
        // The link type is always DROPBOX and the subtype is always null.
        onProcessedResult(new LinkData(result.getName(), result.getLink().toString(), RemoteLinkType.DROPBOX, null));
    }

    /**
     * Returns true when at least one activity accepting the default category matches the chooser
     * action. It is checked both before the first launch and after returning from the store.
     */
    public static boolean isChooserAvailable(PackageManager packageManager) {
        return Assume.notNull(packageManager).resolveActivity(new Intent("com.dropbox.android.intent.action.GET_PREVIEW"), PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    public final void launchDropbox() {
        String appKey = getString(R.string.dropbox_app_key);
        Intent intent = new Intent("com.dropbox.android.intent.action.GET_PREVIEW").putExtra("EXTRA_APP_KEY", appKey);
        intent.putExtra("EXTRA_SDK_VERSION", "2");

        try {
            // Request 21 must match the code BaseLinkChooserActivity accepts; any other code
            // discards the result and finishes.
            startActivityForResult(intent, 21);
        } catch (ActivityNotFoundException e) {
            AppController.getInstance().getMetricsReporter().reportException(e, "Cannot open file chooser");
            errorAlert(getString(R.string.could_not_open_dropbox), new DialogTracker.OnErrorDismissListener() {
                @Override
                public void onDismiss() {
                    finish();
                }
            });
        }
    }

    /**
     * OK sends the user to the store, while Cancel or cancelling the dialog finishes the activity.
     */
    public final void appStoreDialog() {
        android.app.AlertDialog alert = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.download_dropbox))
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        launchMarket();
                    }
                })
                .setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .create();

        showDialog(alert);
    }

    public final void launchMarket() {
        Uri marketUri = Uri.parse("market://details?id=com.dropbox.android");
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
        try {
            // Starting it for a result means the return from the store lands in onActivityResult
            // with code 31.
            startActivityForResult(intent, 31);
        } catch (ActivityNotFoundException e) {
            AppController.getInstance().getMetricsReporter().reportException(e, "Unable to go to product detail page");
            Toast.makeText(this, getString(R.string.no_url_handler, marketUri.toString()), Toast.LENGTH_LONG).show();
        }
    }
}
