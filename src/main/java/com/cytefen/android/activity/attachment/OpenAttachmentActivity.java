/*
 * Shows an attachment in another app or saves it to the device's download directory, chosen by
 * intent extras read in onCreate. Local attachments open straight from their URL. "FILE"
 * attachments go through a cache file named after the attachment id: it is downloaded when absent,
 * and can be checked against the remote copy before opening. Other types open their URL. Downloads
 * and checks run as pending model calls whose callbacks are posted to the main thread, and both
 * are cancelled in onDestroy. Package-archive files need a confirmation dialog, plus the download
 * permission below API 30, before they are saved and registered with the DownloadManager.
 */
package com.cytefen.android.activity.attachment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.Cytefen;
import com.cytefen.android.activity.base.DefaultCallback;
import com.cytefen.android.activity.base.SessionActivity;
import com.cytefen.android.content.FileDataProvider;
import com.cytefen.android.di.SessionComponent;
import com.cytefen.android.framework.activity.PermissionDescriptor;
import com.cytefen.android.framework.activity.Permitter;
import com.cytefen.android.framework.model.AttachmentInfo;
import com.cytefen.android.framework.util.DialogTracker;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.ApptentiveEngagement;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.model.Attachment;
import com.cytefen.android.model.AttachmentInfoExtKt;
import com.cytefen.android.model.GridCallFactory;
import com.cytefen.android.model.GridCallFactoryImpl;
import com.cytefen.android.model.Locator;
import com.cytefen.android.repositories.localsettings.LocalSettingsRepository;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.PendingModelCall;
import com.cytefen.smsheet.async.CallbackFactory;
import com.cytefen.smsheet.async.CallbackFuture;

import java.io.File;
import java.util.EnumSet;

import javax.inject.Inject;

public class OpenAttachmentActivity extends SessionActivity {
    /**
     * Read from the "attachmentInfo" extra in onCreate. It stays null if the base class is not
     * initialized, and every later step reads it, mostly through Assume.notNull.
     */
    @Nullable public AttachmentInfo m_info;

    /**
     * When true and a cached copy exists, open() runs a verify call before opening the cached
     * file.
     */
    public boolean m_verifyAttachment;
    /**
     * Tracks the in-flight download started by download(). It is built with CancelOnReset, and
     * onDestroy detaches and cancels it.
     */
    @NonNull public final PendingModelCall m_downloadCall;
    /**
     * Tracks the in-flight verify call started by open(), under the same rules as the download
     * call.
     */
    @NonNull public final PendingModelCall m_verifyCall;
    /**
     * Set to true once the extras are read in onCreate and to false again in onDestroy.
     */
    public boolean m_isInitialized;
    /**
     * When true, openUrl passes the MIME type with the URL and retries without it if no app
     * accepts that pair.
     */
    public boolean m_isFromExternalUrl;

    /**
     * Filled in onCreate through the session component, and needed only when a locator has to be
     * resolved.
     */
    @Inject
    public LocalSettingsRepository m_localSettingsRepository;

    /**
     * Chosen in onCreate, either from the located attachment or from m_info.sheetId, and passed to
     * both the download and the verify calls.
     */
    public GridCallFactory m_callFactory;

    /**
     * Shared by all error alerts: dismissing one sets result code 4 and closes the activity, so an
     * error never leaves it open.
     */
    @NonNull public final DialogTracker.OnErrorDismissListener m_errorAlertListener = new DialogTracker.OnErrorDismissListener() {
        @Override
        public void onDismiss() {
            setResult(4);
            finish();
        }
    };

    /**
     * Opens an attachment in an external app.
     *
     * @param activity The activity against which to call startActivityForResult
     * @param locator  a locator for the attachment, or null
     * @param info     the attachment info object
     */
    public static void startForResult(Activity activity, Locator<Attachment> locator, AttachmentInfo info,
                                      boolean downloadOnly, int requestCode, ApptentiveEngagement engageEvent) {
        // Delegates with verifyAttachment and isFromExternalUrl both false.
        startForResult(activity, locator, info, downloadOnly, false, requestCode, engageEvent, false);
    }

    /**
     * Starts the activity for a result and then reports the optional engagement event and the
     * link-tapped action. Both reports run right after the start call, whatever the activity later
     * does.
     */
    public static void startForResult(Activity activity, Locator<Attachment> locator, AttachmentInfo info,
                                      boolean downloadOnly, boolean verifyAttachment, int requestCode,
                                      ApptentiveEngagement engageEvent, boolean isFromExternalUrl) {
        activity.startActivityForResult(
                getStartIntent(activity, locator, info, downloadOnly, verifyAttachment, isFromExternalUrl),
                requestCode);
        if (engageEvent != null) {
            engageEvent.report();
        }
        MetricsEvents.makeUIAction(Action.ATTACHMENT_LINK_TAPPED).report();
    }

    /**
     * Builds the intent that starts this activity.
     *
     * @param context  the context
     * @param locator  a locator for the attachment, or null
     * @param info     the attachment info object
     */
    public static Intent getStartIntent(Context context, Locator<Attachment> locator, AttachmentInfo info,
                                        boolean downloadOnly, boolean verifyAttachment, boolean isFromExternalUrl) {
        // These extra keys must match the ones read back in onCreate.
        Intent intent = new Intent(context, OpenAttachmentActivity.class);
        intent.putExtra("attachmentLocator", locator);
        intent.putExtra("attachmentInfo", info);
        intent.putExtra("downloadOnly", downloadOnly);
        intent.putExtra("verifyAttachment", verifyAttachment);
        intent.putExtra("isFromExternalUrl", isFromExternalUrl);
        return intent;
    }

    public OpenAttachmentActivity() {
        super();
        // A main-looper handler makes both pending calls deliver their callbacks on the UI thread,
        // where they show dialogs and call finish().
        Handler handler = new Handler(Looper.getMainLooper());
        CallbackFactory.FromHandler callbackFactory = new CallbackFactory.FromHandler(handler);
        m_downloadCall = new PendingModelCall(callbackFactory,
                EnumSet.of(PendingModelCall.Option.CancelOnReset));
        m_verifyCall = new PendingModelCall(callbackFactory,
                EnumSet.of(PendingModelCall.Option.CancelOnReset));
    }

    @Override
    public void reportMetricsScreen() {
        MetricsScreen.ATTACHMENT_OPEN.report();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection happens before super.onCreate. With no session component,
        // m_localSettingsRepository stays null.
        SessionComponent sessionComponent = ((Cytefen)getApplicationContext()).getSessionComponent();
        if (null != sessionComponent) {
            sessionComponent.inject(this);
        }

        super.onCreate(savedInstanceState);
        // If the base class did not finish initializing, the method returns before any extra is
        // read or any work starts.
        if (!super.isInitialized()) {
            return;
        }

        final Intent intent = getIntent();

        Locator<Attachment> locator = (Locator<Attachment>)intent.getParcelableExtra("attachmentLocator");
        m_info = (AttachmentInfo)intent.getParcelableExtra("attachmentInfo");
        m_verifyAttachment = intent.getBooleanExtra("verifyAttachment", false);
        m_isFromExternalUrl = intent.getBooleanExtra("isFromExternalUrl", false);
        boolean downloadOnly = intent.getBooleanExtra("downloadOnly", false);
        m_isInitialized = true;

        // Local attachments skip the locator and the download. finish() follows whatever openFile
        // returns.
        if (m_info != null && m_info.isLocal()) {
            // local files can be opened directly
            openFile(Uri.parse(m_info.url), m_info.mimeType);
            finish();
            return;
        }

        // With no locator, m_info must be non-null, because the factory is built from its sheetId.
        if (locator != null) {
            final Attachment attachment = Assume.notNull(getSession().locate(m_localSettingsRepository, locator));
            m_callFactory = attachment.getGridCallFactory();
        } else {
            m_callFactory = new GridCallFactoryImpl(m_info.sheetId);
        }


        // downloadOnly picks between saving a copy and opening the attachment.
        if (!downloadOnly) {
            open();
        } else {
            save();
        }
    }

    @Override
    public void onDestroy() {
        // Cleared and both calls cancelled before the base class tears down, so no pending
        // callback is left attached to this activity.
        m_isInitialized = false;
        m_downloadCall.detachAndCancel();
        m_verifyCall.detachAndCancel();
        super.onDestroy();
    }

    @Override
    public void onPermissionsGranted(PermissionDescriptor permission, Bundle requestInfo) {
        // Resumes the package-archive save started in askToDownloadToOpen. The cache path is
        // recomputed from m_info because it was not kept across the permission request.
        if (Permitter.PERMISSION_REQUEST_DOWNLOAD == permission) {
            // Accepted response for download
            handleDownloadToOpen(getCachedFile());
        }
    }

    @Override
    public void onPermissionsDenied(PermissionDescriptor permission, Bundle requestInfo) {
        super.onPermissionsDenied(permission, requestInfo);
        // A denied download permission closes the activity without setting a result here.
        if (Permitter.PERMISSION_REQUEST_DOWNLOAD == permission) {
            finish();
        }
    }

    @Override
    public void onPermissionsTooManyRequests(PermissionDescriptor permission, Bundle requestInfo) {
        // Too many requests ends the flow the same way as a denial.
        if (Permitter.PERMISSION_REQUEST_DOWNLOAD == permission) {
            finish();
        }
    }

    /**
     * Only the package-archive type is routed through confirmation, because mustDownloadToOpen is
     * checked before the cache.
     */
    public final void open() {
        final File cacheFile = getCachedFile();

        if (Assume.notNull(m_info).type.equals("FILE")) {
            if (mustDownloadToOpen(cacheFile, m_info.mimeType)) {
                askToDownloadToOpen(cacheFile);
            } else if (cacheFile.exists()) {

                if (!m_verifyAttachment) {
                    if (openFile(cacheFile, m_info.mimeType)) {
                        finish();
                    }
                } else {
                    // Verify the cached file against the remote attachment
                    // before opening it

                    showDelayedProgress(getString(R.string.verifying_attachment), null);
                    // After a successful check the already cached file is opened. A failure sets
                    // result code 4 with the attachment info and closes the activity.
                    final CallbackFuture<?> call = AttachmentInfoExtKt.verifyAttachment(m_info, getSession(), m_callFactory);
                    m_verifyCall.setCurrent(call, new DefaultCallback<Object>(OpenAttachmentActivity.this, call) {
                        @Override
                        public void onSuccess(Object value) {
                            if (openFile(cacheFile, m_info.mimeType)) {
                                finish();
                            }
                        }

                        @Override
                        public void clearProgress() {
                            // Dismisses the "verifying" progress dialog shown above.
                            dismissActiveDialog();
                        }

                        @Override public void onFailure(Throwable exception) {
                            setResult(4, new Intent().putExtra("attachmentInfo", m_info));
                            finish();
                        }
                    });
                }

            } else {
                // A null destination means the download fills only the cache, and the file is
                // opened once it arrives.
                download(cacheFile, null);
            }
        } else {
            // Non-file attachments have no cache file. Their URL is opened directly, and the MIME
            // type is used only for external URLs.
            AttachmentInfo info = m_info;
            if (info.url != null) {
                if (openUrl(info.url, info.mimeType)) {
                    finish();
                }
            } else {
                // URL is null
                errorAlert(
                        getString(R.string.error_downloading_attachment),
                        m_errorAlertListener);
            }
        }
    }

    /**
     * Saving a "FILE" attachment downloads it to the cache and to a copy in the download
     * directory. Link types just open their URL with no MIME type.
     */
    public final void save() {
        final File cacheFile = getCachedFile();
        // Computed before the type check, so m_info.name must be non-null here even for link
        // types.
        final File destFile = getDownloadFile(Assume.notNull(m_info).name);

        if (m_info.type.equals("FILE")) {
            download(cacheFile, destFile);
        } else if (m_info.url != null) {
            if (openUrl(m_info.url, null)) {
                finish();
            }
        } else {
            // URL is null
            errorAlert(
                    getString(R.string.error_downloading_attachment),
                    m_errorAlertListener);
        }
    }

    public final void download(final File cacheFile, final File destFile) {
        // Download the file
        showDelayedProgress(getString(R.string.loading_attachment), new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        AttachmentInfo info = Assume.notNull(m_info);

        // The destination path is passed as null when only the cache should be filled.
        final CallbackFuture<?> call = AttachmentInfoExtKt.downloadAttachment(info, getSession(), cacheFile.getPath(),
                destFile == null ? null : destFile.getPath(), m_callFactory);
        m_downloadCall.setCurrent(call, new DefaultCallback<Object>(this, call) {
            @Override
            public void clearProgress() {
                dismissActiveDialog();
            }

            @Override public void onSuccess(Object value) {
                // With a destination, the saved copy is registered with the DownloadManager.
                // Without one, the cached file is opened. Either way RESULT_OK is set only if that
                // step succeeds, because on failure the error alert's listener sets code 4
                // instead.
                if (destFile != null) {
                    if (notifyDownload(destFile)) {
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    if (openFile(cacheFile, m_info.mimeType)) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }

            @Override public void onFailure(Throwable exception) {
                // A null exception becomes RESULT_CANCELED and any real error becomes code 4. Both
                // return the attachment info.
                setResult(exception == null ? RESULT_CANCELED : 4, new Intent().putExtra("attachmentInfo", m_info));
                finish();
            }

            @Override
            public boolean onObjectNotFound() {
                // A missing remote object gets its own alert, and dismissing it returns result
                // code 2 with the attachment info.
                errorAlert(getString(R.string.error_1006), new DialogTracker.OnErrorDismissListener() {
                    @Override public void onDismiss() {
                        setResult(2, new Intent().putExtra("attachmentInfo", m_info));
                        finish();
                    }
                });

                return true;
            }

            @Override
            public String getErrorMessage(Throwable exception) {
                // Every download failure reported through this callback uses the same message,
                // whatever the cause.
                return getString(R.string.error_downloading_attachment);
            }
        });
    }

    public final boolean openFile(File file, String mimeType) {
        // Only the file name reaches FileDataProvider, not its directory. For example, a cache
        // file ".../42.pdf" becomes an attachment URI built from "42.pdf".
        return openFile(FileDataProvider.getAttachmentUri(file.getName()), mimeType);
    }

    public final boolean openFile(Uri uri, String mimeType) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            // The MIME type is resolved against the content URI, so a missing type can still be
            // found from the extension.
            intent.setDataAndType(uri, getMimeType(mimeType, uri));
            // Lets the receiving app read the content URI without holding its own permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
            ApptentiveEngagement.ATTACHMENT_VIEWED.report();
        } catch (ActivityNotFoundException | SecurityException e) {
            AppController.getInstance().getMetricsReporter().reportException(e, "No activity found to handle type.");
            errorAlert(
                    getString(R.string.unable_to_open_attachment),
                    m_errorAlertListener);
            // Returning false after the alert stops callers from calling finish() while the alert
            // is up. The alert's listener closes the activity later.
            return false;
        }

        return true;
    }

    public final String getMimeType(String mimeType, Uri fileUri) {
        // Fall back to the file extension when the type is missing or generic
        if (mimeType == null || mimeType.equals("application/octet-stream")) {
            String extFromUrl = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString());
            if (extFromUrl != null && !extFromUrl.isEmpty()) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extFromUrl);
            }
        }

        return mimeType;
    }

    public final boolean mustDownloadToOpen(File cacheFile, String mimeType) {
        // The type is resolved with the cache file's extension. For example, "42.apk" resolves to
        // the package-archive type even if the stored type is generic.
        mimeType = getMimeType(mimeType, FileDataProvider.getAttachmentUri(cacheFile.getName()));

        return "application/vnd.android.package-archive".equals(mimeType);
    }

    /**
     * Package archives are not opened from the cache. Confirming saves a copy to the download
     * directory, and cancelling or backing out closes the activity.
     */
    public final void askToDownloadToOpen(final File cacheFile) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.download_apk_file)
                .setMessage(getString(R.string.download_apk_file_message))
                .setPositiveButton(R.string.download_apk_file_confirm, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // The download permission is only requested below API 30
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            // On a true return the save starts at once. onPermissionsGranted
                            // starts the same save for this request.
                            if (obtainPermissions(Permitter.PERMISSION_REQUEST_DOWNLOAD, null)) {
                                handleDownloadToOpen(cacheFile);
                            }
                        } else {
                            handleDownloadToOpen(cacheFile);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                    }
                });

        final Dialog dialog = builder.create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialogInterface) {
                // The negative button already calls finish() after cancel(), so this guard skips a
                // second finish().
                if (!isFinishing()) {
                    finish();
                }
            }
        });

        showDialog(dialog);
    }

    public final void handleDownloadToOpen(File cacheFile) {
        File destFile = getDownloadFile(Assume.notNull(m_info).name);
        download(cacheFile, destFile);
    }

    private static File getDownloadFile(String name) {
        // getName() drops any directory parts of the attachment name. For example,
        // "a/b/report.pdf" is saved as "report.pdf" in the external download directory.
        return new File(
                AppController.getInstance().getExternalDownloadDir(),
                new File(name).getName());
    }

    public final boolean openUrl(String url, String mimeType) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            // The type is attached only for external URLs with a non-empty type. Otherwise the
            // viewer is picked from the URL alone.
            if (!TextUtils.isEmpty(mimeType) && m_isFromExternalUrl) {
                intent.setDataAndType(Uri.parse(url), mimeType);
            } else {
                intent.setData(Uri.parse(url));
            }
            startActivity(intent);
            ApptentiveEngagement.ATTACHMENT_VIEWED.report();
        } catch (ActivityNotFoundException e) {
            if (!TextUtils.isEmpty(mimeType) && m_isFromExternalUrl) {
                // Retries once without a type. The recursive call passes null, so it cannot reach
                // this branch again.
                return openUrl(url, null);
            }
            // Only ActivityNotFoundException is caught here, unlike openFile, which also catches
            // SecurityException.
            AppController.getInstance().getMetricsReporter().reportException(e, "No activity found to handle type.");
            errorAlert(
                    getString(R.string.unable_to_open_attachment),
                    m_errorAlertListener);
            return false;
        }

        return true;
    }

    public final File getCachedFile() {
        String id = Long.toString(Assume.notNull(m_info).id);
        String name = m_info.name;
        // lastIndexOf returns -1 when there is no dot, so the whole name becomes the extension.
        // For example, id 42 with "report.pdf" gives "42.pdf", and with "notes" gives "42.notes".
        String ext = name.substring(name.lastIndexOf('.') + 1);

        // The cached file is named after the attachment id
        return new File(AppController.getInstance().getAttachmentsDir(), new File(id + "." + ext).getName());
    }

    /**
     * Registers the saved file as a completed, scannable download that shows a notification, then
     * opens the system downloads view. It returns the result of opening the file directly when no
     * download manager is available or nothing handles the downloads view.
     */
    public final boolean notifyDownload(File destFile) {
        DownloadManager dm = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
        AttachmentInfo info = Assume.notNull(m_info);

        if (dm == null) {
            Logger.e("Cannot connect to download manager");
            return openFile(destFile, info.mimeType);
        }

        // The title is the attachment name, the description is a fixed string, and the length
        // comes from the file on disk, so the copy must already be written.
        dm.addCompletedDownload(
                info.name, "Cytefen attachment", true,
                info.mimeType, destFile.getAbsolutePath(), destFile.length(), true);

        Intent launch = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
        // The downloads view is launched in a new task rather than on this activity's stack.
        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(launch);
        } catch (ActivityNotFoundException e) {
            Logger.e(e, "Cannot connect to download manager");
            return openFile(destFile, info.mimeType);
        }

        return true;
    }
}
