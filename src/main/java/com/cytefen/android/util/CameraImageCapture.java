/*
 * Launches an external camera app to take a picture into a newly created file, and reports that
 * file when the camera returns. startCamera obtains permissions, stores the file URI in
 * m_cameraFileUri and starts the capture activity. onCaptureSucceeded, called later, needs that
 * same URI, so the object is Parcelable and carries the URI through a Parcel. On success the
 * picture is sent to the media scanner before the CaptureResult callback runs.
 */
package com.cytefen.android.util;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.Toast;

import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.content.CameraFileProvider;
import com.cytefen.android.framework.activity.Permitter;
import com.cytefen.android.framework.activity.CytefenActivityBase;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.model.ExternalFile;

import java.io.IOException;

public final class CameraImageCapture implements Parcelable {
    public Uri m_cameraFileUri;

    /**
     * Receives the capture outcome; onFail does nothing unless it is overridden.
     */
    public interface CaptureResult {
        void onSucceed(ExternalFile attachment, Uri cameraFileUri);
        default void onFail() {
            // Do nothing
        }
    }

    public CameraImageCapture() {
    }

    public void startCamera(CytefenActivityBase activityBase, int requestCode) {

        // From API R onward only the camera permission is requested; earlier versions also request
        // storage. If obtainPermissions returns false, the camera is not launched.
        if (!activityBase.obtainPermissions(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? Permitter.PERMISSION_REQUEST_CAMERA
                : Permitter.PERMISSION_REQUEST_CAMERA_WITH_STORAGE, null)) {
            return;
        }
        Intent takePictureIntent = new Intent();
        takePictureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            // The URI is stored before the launch, so it stays set even if the launch then fails.
            m_cameraFileUri = CameraFileProvider.getUriForNewFile();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, m_cameraFileUri);
            // Grant flags apply to the intent's data and ClipData, so the output URI is also
            // placed in ClipData to give the camera app write access.
            takePictureIntent.setClipData(ClipData.newRawUri(null, m_cameraFileUri));
            takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activityBase.startActivityForResult(takePictureIntent, requestCode);
        } catch (IOException ex) {
            activityBase.notificationAlert(activityBase.getString(R.string.error_camera));
            AppController.getInstance().getMetricsReporter().reportException(ex, "Error creating image file");
        } catch (ActivityNotFoundException | SecurityException e) {
            AppController.getInstance().getMetricsReporter().reportException(e, "Cannot launch camera");
            Toast.makeText(activityBase, activityBase.getString(R.string.unable_to_launch_camera_app), Toast.LENGTH_LONG).show();
        }
    }

    public void onCaptureSucceeded(CytefenActivityBase activityBase, CaptureResult result) {
        if (m_cameraFileUri != null) {
            addPictureToGallery(activityBase, m_cameraFileUri);
            result.onSucceed(new ExternalFile(m_cameraFileUri), m_cameraFileUri);
        } else {
            //TODO: Why is the m_cameraFileUri lost?
            MetricsReporter.getInstance().reportException(
                new NullPointerException("Camera file uri is null upon return of Camera activity"),
                "Camera file uri is null upon return of Camera activity");
            result.onFail();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(m_cameraFileUri, flags);
    }

    /**
     * Reads back the single URI written by writeToParcel, using Uri's class loader.
     */
    public CameraImageCapture(Parcel in) {
        this.m_cameraFileUri = in.readParcelable(Uri.class.getClassLoader());
    }

    public static final Creator<CameraImageCapture> CREATOR = new Creator<CameraImageCapture>() {
        @Override
        public CameraImageCapture createFromParcel(Parcel source) {
            return new CameraImageCapture(source);
        }

        @Override
        public CameraImageCapture[] newArray(int size) {
            // A negative size yields an empty array.
            return new CameraImageCapture[Math.max(size, 0)];
        }
    };

    /**
     * The scan broadcast uses a file URI converted from the content URI. If the conversion fails,
     * the error is logged and the scan is skipped, but onCaptureSucceeded still reports success.
     */
    public final void addPictureToGallery(CytefenActivityBase activity, Uri contentUri) {
        Uri picUri;
        try {
            picUri = CameraFileProvider.convertContentUriToFileUri(contentUri);
        } catch (IOException e) {
            Logger.e(e, "Unable to access external pictures dir");
            return;
        }
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(picUri);
        activity.sendBroadcast(mediaScanIntent);
    }
}
