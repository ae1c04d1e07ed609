/*
 * Lets the user rename an external file before it is uploaded, with an image preview when the file
 * can be decoded. A caller starts it through startForResult, which passes the file under "file".
 * On commit it returns the renamed file under "fileData" with RESULT_OK. The preview is decoded on
 * the global async queue, and the result comes back through m_pendingAsyncCall. That call is
 * cancelled in onDestroy, so no callback reaches the view after it is dropped. Each text change
 * invalidates the menu, which keeps the upload item enabled only while the name is non-empty.
 */
package com.cytefen.android.activity.attachment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.activity.base.DefaultCallback;
import com.cytefen.android.framework.activity.CytefenActivityBase;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.model.ExternalFile;
import com.cytefen.android.util.BitmapLoader;
import com.cytefen.android.util.BitmapScaler;
import com.cytefen.android.util.MetricsUtil;
import com.cytefen.android.util.PendingModelCall;
import com.cytefen.android.util.StreamUtil;
import com.cytefen.smsheet.async.CallbackFactory;
import com.cytefen.smsheet.async.CallbackFuture;
import com.cytefen.smsheet.async.Dispatcher;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.EnumSet;
import java.util.concurrent.Callable;

public class RenameUploadActivity extends CytefenActivityBase {
    /**
     * The requestCode comes back to the caller's onActivityResult. Note that the input key "file"
     * differs from the result key "fileData".
     */
    public static void startForResult(Activity caller, ExternalFile fileData, int requestCode) {
        Intent intent = new Intent(caller, RenameUploadActivity.class);
        intent.putExtra("file", fileData);
        caller.startActivityForResult(intent, requestCode);
    }

    @Override
    public void reportMetricsScreen() {
        MetricsScreen.ATTACHMENT_RENAME.report();
    }

    private RenameUploadView m_renameUploadView;
    private ExternalFile m_file;
    private MenuItem m_uploadMenuItem;
    /**
     * The no-argument Handler binds to the thread that builds the activity, which is the main
     * thread, so load callbacks run where views may be touched.
     */
    private final PendingModelCall m_pendingAsyncCall = new PendingModelCall(new CallbackFactory.FromHandler(new Handler()), EnumSet.of(PendingModelCall.Option.CancelOnReset));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_file = (ExternalFile) getIntent().getParcelableExtra("file");
        // A ContentResolver cannot be carried in a Parcelable, so it is attached right after
        // unparcelling. This happens before the background load calls obtainFile.
        m_file.setContentResolver(getContentResolver());

        setContentView(R.layout.activity_rename_upload);
        m_renameUploadView = (RenameUploadView) findViewById(R.id.rename_upload_view);
        m_renameUploadView.setFileName(m_file.getFileName());

        // handle when the text changes
        m_renameUploadView.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Invalidating the menu makes Android call onPrepareOptionsMenu again, where the
                // upload item is re-enabled or disabled for the new name.
                invalidateOptionsMenu();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        // The decode runs off the UI thread; handleLoadImage gets the future to track, show
        // progress for, and cancel.
        handleLoadImage(Dispatcher.getGlobal().getAsyncQueue().submit(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                return loadImage();
            }
        }));
    }

    @Override
    protected void onDestroy() {
        // Cancelling first stops a late load result from reaching onSuccess after
        // m_renameUploadView is set to null on the next line.
        m_pendingAsyncCall.cancel();
        m_renameUploadView = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_upload_file, menu);
        m_uploadMenuItem = menu.findItem(R.id.menu_commit);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (m_renameUploadView != null) {
            // The upload item is enabled only for a non-empty name; for example, clearing the
            // field disables it until a character is typed.
            m_uploadMenuItem.setEnabled(!m_renameUploadView.getFileName().isEmpty());
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        final int menuId = menuItem.getItemId();
        MetricsEvents.makeMenuClick(MetricsUtil.actionFromMenuId(menuId)).report();

        if (menuId == R.id.menu_commit) {
            // The edited name is written into m_file before m_file is placed in the result intent,
            // so the caller receives the new name.
            m_file.setFileName(m_renameUploadView.getFileName());

            if (m_renameUploadView.isDontShowSelected()) {
                // Ticking the checkbox turns off this rename prompt for later uploads; leaving it
                // unticked changes nothing.
                AppController.getInstance().getSharedPreferences().setShowRenameOnUploadPrompt(false);
            }

            // send the data back so that the upload can be completed
            Intent intent = new Intent();
            intent.putExtra("fileData", m_file);
            setResult(Activity.RESULT_OK, intent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    private Bitmap loadImage() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);

        // The screen width is passed as both width and height bounds with PreserveAspectFitWidth.
        // On a 1080 px wide screen, for example, the preview is scaled to fit 1080 px across.
        int width = metrics.widthPixels;
        try {
            // obtainFile must run before getFilePath so that the path it returns points to a
            // readable local file.
            m_file.obtainFile();
            FileInputStream fileInputStream = new FileInputStream(m_file.getFilePath());
            try {
                return BitmapLoader.loadAndScaleBitmap(
                        fileInputStream,
                        width,
                        width,
                        BitmapScaler.ScaleAlgorithm.PreserveAspectFitWidth);
            } finally {
                // The stream is closed whether decoding returns or throws; a close failure is
                // ignored so it cannot hide the decoded bitmap.
                StreamUtil.closeStreamIgnoreIOException(fileInputStream);
            }
        } catch (IOException e) {
            AppController.getInstance().getMetricsReporter().reportException(e, false, "cannot load attachment file");
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is caught so that a very large image only loses its preview instead
            // of crashing the activity.
            AppController.getInstance().getMetricsReporter().reportException(e, false, "cannot load attachment for preview");
        }

        // Both failure paths end here, so the callback's onSuccess receives null and passes it to
        // setBitmap.
        return null;
    }

    private void handleLoadImage(final CallbackFuture<Bitmap> futureLoadImage) {
        // Cancelling the progress dialog cancels the load future with interruption, so the
        // background decode can stop early.
        showDelayedProgress(getString(2131821206), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                futureLoadImage.cancel(true);
            }
        });

        // Registering the future with m_pendingAsyncCall ties the callback to this activity, so
        // cancel in onDestroy drops it.
        m_pendingAsyncCall.setCurrent(futureLoadImage, new DefaultCallback<Bitmap>(this, futureLoadImage) {
            @Override
            public void clearProgress() {
                dismissActiveDialog();
            }

            @Override
            public void onSuccess(final Bitmap result) {
                m_renameUploadView.setBitmap(result);
            }

            @Override
            public String getErrorMessage(final Throwable error) {
                // The same string resource is shown for every error, whatever the Throwable is.
                return getResources().getString(2131820695);
            }
        });
    }
}
