/*
 * Signs the user in to Google with email and Drive file access, opens the Drive file picker
 * limited to supported MIME types plus the Google Docs types, and turns the chosen file's metadata
 * into a Google Drive link result. onCreate starts sign-in, onActivityResult passes the signed-in
 * account to onSignedIn, and onSignedIn stores it in m_account and launches the picker.
 * processResult reads the picked file from the returned intent and needs m_account to be set
 * first. Every failed Google API task goes to handleGoogleApiError, which shows an error and then
 * finishes the activity.
 */
package com.cytefen.android.activity.attachment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.OpenFileActivityOptions;
import com.google.android.gms.tasks.Task;
import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.util.FileTypeLookup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class GoogleDriveLinkChooserActivity extends BaseLinkChooserActivity {
    /**
     * Only the sign-in code is handled in onActivityResult; picker results with
     * REQUEST_CODE_OPEN_FILES fall through to the base class.
     */
    private static final int REQUEST_CODE_OPEN_FILES = 21;
    private static final int REQUEST_CODE_SIGN_IN = 30;
    private static final int REQUEST_CODE_CONFIRM_GOOGLE_PLAY_SERVICES = 31;

    /**
     * Set once sign-in succeeds; processResult builds its Drive resource client from this account.
     */
    private GoogleSignInAccount m_account;

    protected static void startForResult(Activity activity, int requestCode)
    {
        Intent i = new Intent(activity, GoogleDriveLinkChooserActivity.class);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    public void reportMetricsScreen()
    {
        MetricsScreen.ATTACHMENT_ADD_GDRIVE_LINK.report();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sign-in starts only on first creation, so a recreated activity does not launch a second
        // sign-in flow on top of a pending one.
        if (savedInstanceState == null) {
            GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
            builder.requestEmail();
            // The Drive file scope is requested here because the Drive clients below are created
            // for this account.
            builder.requestScopes(Drive.SCOPE_FILE);
            GoogleSignInOptions signInOptions = builder.build();
            GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);
            startActivityForResult(client.getSignInIntent(), REQUEST_CODE_SIGN_IN);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        switch (requestCode) {
        // Any other request code, including the picker's, is left to the base class.
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        case REQUEST_CODE_SIGN_IN:
            // No result data is treated as a cancelled sign-in: the chooser closes without showing
            // an error.
            if (data == null) {
                finish();
                return;
            }
            // Binding the listener to this activity removes it when the activity stops.
            GoogleSignIn.getSignedInAccountFromIntent(data).addOnCompleteListener(this, task -> {
                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    onSignedIn(account);
                }
                catch (ApiException ex) {
                    handleGoogleApiError(ex);
                }
            });
            break;
        }
    }

    private void onSignedIn(GoogleSignInAccount account)
    {
        m_account = account;
        DriveClient client = Drive.getDriveClient(this, m_account);
        OpenFileActivityOptions.Builder builder = new OpenFileActivityOptions.Builder();

        // The HashSet merges both lists, so a MIME type that appears in both is passed to the
        // picker only once.
        Collection<String> mimeTypes = new HashSet<>(FileTypeLookup.getSupportedMimeTypes());
        mimeTypes.addAll(RemoteLinkSubTypeLookup.getSupportedSubTypes());
        builder.setMimeType(new ArrayList<>(mimeTypes));

        client.newOpenFileActivityIntentSender(builder.build()).addOnCompleteListener(this, task -> {
            try {
                // getResult throws ApiException for a failed task; otherwise the picker is
                // launched, and its result returns under REQUEST_CODE_OPEN_FILES.
                startIntentSenderForResult(task.getResult(ApiException.class), REQUEST_CODE_OPEN_FILES, null, 0, 0, 0);
            }
            catch (IntentSender.SendIntentException ex) {
                AppController.getInstance().getMetricsReporter().reportException(ex, false, "Could not start intent sender");
                errorAlert(getString(R.string.attachment_google_services_error), this::finish);
            }
            catch (ApiException ex) {
                handleGoogleApiError(ex);
            }
        });
    }

    @Override
    public void processResult(Intent data)
    {
        // The picker returns the chosen file under this extra; its metadata is then fetched
        // asynchronously.
        DriveId googleDriveFileId = data.getParcelableExtra("response_drive_id");
        DriveResourceClient client = Drive.getDriveResourceClient(this, m_account);
        Task<Metadata> task = client.getMetadata(googleDriveFileId.asDriveResource());

        // Cancelling the progress dialog closes the chooser even if the metadata request is still
        // running.
        showDelayedProgress(getString(R.string.progress_text_getting_gauth_link), dialog -> finish());

        task.addOnCompleteListener(this, task1 -> {
            try {
                Metadata metadata = task1.getResult(ApiException.class);
                // Ordinary files get a null subtype; for example "image/png" maps to null and a
                // Google document maps to "DOCUMENT".
                String subType = RemoteLinkSubTypeLookup.getSubTypeByMime(metadata.getMimeType());
                LinkData data1 = new LinkData(metadata.getTitle(), metadata.getAlternateLink(), RemoteLinkType.GOOGLE_DRIVE, subType);
                onProcessedResult(data1);
            }
            catch (ApiException ex) {
                handleGoogleApiError(ex);
            }
        });
    }

    /**
     * Every Google API failure ends here: the error is reported, Play services shows a dialog for
     * the status code (or a generic alert when it has none), and dismissing it always finishes the chooser.
     */
    private void handleGoogleApiError(ApiException ex)
    {
        AppController.getInstance().getMetricsReporter().reportException(ex, false, "Google API Error");

        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // This returns null when Play services has no dialog for the status code, and the generic
        // alert is used instead.
        Dialog errorDialog = apiAvailability.getErrorDialog(this, ex.getStatusCode(), REQUEST_CODE_CONFIRM_GOOGLE_PLAY_SERVICES);
        if (errorDialog == null) {
            errorAlert(getString(R.string.attachment_google_services_error), this::finish);
            return;
        }
        errorDialog.setOnDismissListener(dialog -> finish());
        showDialog(errorDialog);
    }
}
