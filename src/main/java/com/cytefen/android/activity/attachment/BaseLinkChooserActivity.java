/*
 * Base class for activities that fetch a link from a third-party picker. A cancellable delayed
 * progress message appears on create, and a picker result on request code 21 is either passed to
 * processResult or becomes this activity's own result. Subclasses call onProcessedResult to return
 * a LinkData in the "linkData" extra and finish.
 */
package com.cytefen.android.activity.attachment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.cytefen.android.R;
import com.cytefen.android.framework.activity.CytefenActivityBase;
import com.cytefen.android.framework.util.DialogTracker;

public abstract class BaseLinkChooserActivity extends CytefenActivityBase {
    public abstract void processResult(Intent data);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showDelayedProgress(
                getString(R.string.connecting_third_party),
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Any other request code finishes without setting a result, so a subclass that uses its
        // own codes must intercept them first, as DropboxLinkChooserActivity does for 31.
        if (requestCode != 21) {
            finish();
            return;
        }

        if (resultCode == RESULT_OK) {
            processResult(data);
        } else if (resultCode != RESULT_CANCELED) {
            errorAlert(getString(R.string.could_not_select_file), new DialogTracker.OnErrorDismissListener() {
                @Override
                public void onDismiss() {
                    setResult(resultCode);
                    finish();
                }
            });
        } else {
            setResult(resultCode);
            finish();
        }
    }

    public static void startForResult(Activity fromActivity, RemoteLinkType remoteLinkType, int requestCode) {
        // Only DROPBOX starts anything; any other link type returns without launching an activity.
        switch (remoteLinkType) {
            case DROPBOX:
                DropboxLinkChooserActivity.startForResult(fromActivity, requestCode);
                break;
        }
    }

    public void onProcessedResult(final LinkData linkData) {
        Intent intent = new Intent();
        intent.putExtra("linkData", linkData);
        setResult(RESULT_OK, intent);
        finish();
    }
}
