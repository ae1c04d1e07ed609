package com.cytefen.android.framework.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cytefen.android.framework.R;
import com.cytefen.android.framework.providers.PermissionsDataProvider;
import com.cytefen.android.framework.util.DialogTracker;
import com.cytefen.android.metrics.Action;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility for requesting custom permissions (groups) via a standard Android dialog.
 *
 * To use: Include an instance of Permitter as a member variable of the parent class. A good
 * place to instantiate is within onCreate.
 *
 * Requesting permissions: Call {@link #obtainPermissions(PermissionDescriptor, Bundle)} to
 * start permission request(s). A callback is provided, which will be called once these
 * requested permissions are granted via the system or denied.
 *
 * Receiving results: The parent Activity's onRequestPermissionsResult method must pass
 * along the response values to this class.
 *
 * To intercept permission denials: call {@link #canRequestPermission(PermissionDescriptor)}
 * before {@link #obtainPermissions(PermissionDescriptor, Bundle)} to determine if that call
 * will result in a callback to the configured listener.
 */
public final class Permitter {
    /**
     * Holds the bundle from the most recent obtainPermissions call. Every listener callback reads
     * this field, so a second request started before the first finishes replaces the first
     * request's bundle.
     */
    public Bundle m_requestInfo;

    public final Activity m_activity;
    public final DialogTracker m_dialogTracker;
    public final Listener m_listener;
    public final PermissionsDataProvider m_permissionsDataProvider;

    /**
     * Permissions which include the camera with storage request
     */
    public static final PermissionDescriptor PERMISSION_REQUEST_CAMERA_WITH_STORAGE =
            new PermissionDescriptor(
                    new PermissionSet(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    R.string.permission_denied_camera_with_storage,
                    R.string.permission_explanation_camera_with_storage,
                    Action.CAMERA_PERMISSION,
                    false);

    /**
     * Permission required to access device contacts
     */
    public static final PermissionDescriptor PERMISSION_REQUEST_CONTACTS =
            new PermissionDescriptor(
                    new PermissionSet(Manifest.permission.READ_CONTACTS),
                    0, // No denied message for contacts
                    R.string.permission_explanation_contacts,
                    Action.CONTACTS_PERMISSION,
                    true);

    /**
     * Permission required for the download action
     */
    public static final PermissionDescriptor PERMISSION_REQUEST_DOWNLOAD =
            new PermissionDescriptor(
                    new PermissionSet(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    R.string.permission_denied_download,
                    R.string.permission_explanation_download,
                    Action.DOWNLOAD_PERMISSION,
                    false);

    /**
     * Permission required for the upload attachment action; the set used depends on the API level
     */
    @SuppressLint("InlinedApi")
    public static final PermissionDescriptor PERMISSION_REQUEST_UPLOAD_FILE = new PermissionDescriptor(
            new PermissionSet[] {
                    new PermissionSet(true, null, Build.VERSION_CODES.S_V2,
                            Manifest.permission.READ_EXTERNAL_STORAGE),
                    new PermissionSet(true, Build.VERSION_CODES.TIRAMISU,
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO),
                    new PermissionSet(true, Build.VERSION_CODES.UPSIDE_DOWN_CAKE,
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO,
                            Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
            },
            R.string.permission_denied_upload_file,
            R.string.permission_explanation_upload_file,
            Action.ATTACH_FILE_PERMISSION,
            false);

    /**
     * Permissions required to access the camera
     */
    public static final PermissionDescriptor PERMISSION_REQUEST_CAMERA =
            new PermissionDescriptor(
                    new PermissionSet(Manifest.permission.CAMERA),
                    R.string.permission_denied_camera,
                    R.string.permission_explanation_camera,
                    Action.CAMERA_PERMISSION,
                    false);

    /**
     * Permission required to access device location
     */
    public static final PermissionDescriptor PERMISSION_REQUEST_LOCATION =
            new PermissionDescriptor(
                    new PermissionSet(false,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION),
                    R.string.permission_denied_location,
                    R.string.permission_explanation_location,
                    Action.LOCATION_PERMISSION,
                    false);


    /**
     * Permission required to post notifications
     */
    public static final PermissionDescriptor PERMISSION_REQUEST_NOTIFICATIONS =
            new PermissionDescriptor(
                    new PermissionSet(true, Build.VERSION_CODES.TIRAMISU,
                            Manifest.permission.POST_NOTIFICATIONS),
                    R.string.permission_denied_notification,
                    0,
                    Action.NOTIFICATION_PERMISSION,
                    false);

    /**
     * When the requested permission(s) are granted or denied this method will be called.
     */
    public interface Listener {
        /**
         * The bundle passed here is whatever m_requestInfo holds when the result arrives, not
         * necessarily the one given with this descriptor's request.
         */
        void onPermissionsGranted(PermissionDescriptor permissionDescriptor, Bundle requestInfo);

        /**
         * Also called without any system request when the user cancels the explanation dialog.
         */
        void onPermissionsDenied(PermissionDescriptor permissionDescriptor, Bundle requestInfo);

        /**
         * Called when the request is made but requests of the permission have met their limit.
         */
        void onPermissionsTooManyRequests(PermissionDescriptor permissionDescriptor, Bundle requestInfo);
    }

    public Permitter(Activity activity, DialogTracker dialogTracker, Listener listener,
                     PermissionsDataProvider permissionsDataProvider) {
        m_activity = activity;
        m_dialogTracker = dialogTracker;
        m_listener = listener;
        m_permissionsDataProvider = permissionsDataProvider;
    }

    /**
     * Initiate a permission request.
     * @return true - permissions are already granted.
     * @return false - permission request sent to system, or permission too many requests (see interface).
     */
    public boolean obtainPermissions(PermissionDescriptor permissionDescriptor, final Bundle requestInfo) {
        // Stored before the limit check because the posted too-many-requests callback reads the
        // field when it runs, not the argument.
        m_requestInfo = requestInfo;
        // Once the request limit is reached, no request goes out. The result depends only on what
        // is already granted, and the listener hears nothing if it is.
        if (!permissionDescriptor.canRequestPermission(m_permissionsDataProvider)) {
            boolean bGranted = havePermissions(permissionDescriptor);
            if (!bGranted) { // Can't request permission if it has already been requested too many times
                // Posted rather than called directly. On the main thread the listener therefore
                // runs after this method has returned false.
                new Handler(Looper.getMainLooper()).post(
                        () -> m_listener.onPermissionsTooManyRequests(
                                permissionDescriptor, m_requestInfo
                        )
                );
            }
            return bGranted;
        }

        final List<String> names = additionalPermissionsNeeded(permissionDescriptor);
        // Null means the descriptor's requirement is already met. An empty list only comes from an
        // any-of descriptor with no names.
        if (names == null || names.isEmpty()) {
            return true;
        }
        // Only a call that goes on to ask uses up one request.
        permissionDescriptor.incrementRequestCount(m_permissionsDataProvider);
        // If any missing permission warrants a rationale, the explanation goes first. Either way
        // the result returns through onRequestPermissionsResult under the descriptor's request
        // code.
        if (shouldShowExplanation(names)) {
            showExplanation(permissionDescriptor, names);
        } else {
            ActivityCompat.requestPermissions(m_activity, names.toArray(new String[0]), permissionDescriptor.getRequestCode());
        }
        return false;
    }

    /**
     * Returns true when PermissionSet has the conditions required to notify listener of permissions granted.
     * @see PermissionSet
     */
    public boolean havePermissions(PermissionDescriptor permissionDescriptor) {
        // Empty names: the all-of check is true, the any-of check is false.
        return permissionDescriptor.getRequiresAll() ? haveAllPermissions(permissionDescriptor) : haveAnyPermissions(permissionDescriptor);
    }

    public boolean haveAllPermissions(PermissionDescriptor permissionDescriptor) {
        for (String permission : permissionDescriptor.getNames()) {
            if (ContextCompat.checkSelfPermission(m_activity, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public boolean haveAnyPermissions(PermissionDescriptor permissionDescriptor) {
        for (String permission : permissionDescriptor.getNames()) {
            if (ContextCompat.checkSelfPermission(m_activity, permission) ==
                    PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Must be called from Activity.onRequestPermissionsResult method.
     * @return true - result was consumed by this handler
     * @return false - result was not consumed by this handler
     */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        // Codes that match no descriptor return false, so the activity can handle its own
        // requests.
        final PermissionDescriptor permissionDescriptor = PermissionDescriptor.Companion.forRequestCode(requestCode);
        if (permissionDescriptor == null) {
            return false;
        }

        if (arePermissionsGranted(permissionDescriptor, permissions, grantResult)) {
            m_listener.onPermissionsGranted(permissionDescriptor, m_requestInfo);
        } else {
            m_listener.onPermissionsDenied(permissionDescriptor, m_requestInfo);
        }

        return true;
    }

    /**
     * @return true - there's a permission we asked for that we should explain to the user
     */
    public boolean shouldShowExplanation(final Iterable<String> permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(m_activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows an {@link AlertDialog} explaining why the permissions are needed. If the user
     * declines, the set of permissions are immediately denied, and the denied callback will be
     * returned. If they accept the explanation alert, the system permission(s) request dialog
     * will be shown.
     */
    public void showExplanation(PermissionDescriptor permissionDescriptor, final List<String> permissions) {
        // An explanation id of 0 means there is no text to show, so the system dialog opens
        // straight away.
        if (permissionDescriptor.getResIdExplanation() == 0) {
            ActivityCompat.requestPermissions(m_activity, permissions.toArray(new String[0]), permissionDescriptor.getRequestCode());
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
        builder.setTitle(R.string.permission_title)
                .setMessage(permissionDescriptor.getResIdExplanation())
                .setPositiveButton(R.string.permission_proceed,
                        (dialog, which) -> ActivityCompat
                                //noinspection ToArrayCallWithZeroLengthArrayArgument
                                .requestPermissions(m_activity, permissions.toArray(new String[0]),
                                                    permissionDescriptor.getRequestCode()))
                .setNegativeButton(android.R.string.cancel,
                        (dialog, which) -> {
                            // Denial is reported here directly. No system request was made, so
                            // onRequestPermissionsResult will not run for this attempt.
                            dialog.cancel();
                            m_listener.onPermissionsDenied(permissionDescriptor, m_requestInfo);
                        });
        Dialog dialog = builder.create();
        // The dialog cannot be dismissed by back or an outside touch. Only the two buttons close
        // it, and each leads to a callback.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        m_dialogTracker.showDialog(dialog);
    }

    /**
     * @return list of permissions we do not yet have
     */
    @Nullable
    public List<String> additionalPermissionsNeeded(PermissionDescriptor permissionDescriptor) {
        List<String> permissions = permissionDescriptor.getNames();
        final List<String> request = new ArrayList<>(permissions.size());
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(m_activity, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                request.add(permission);
            }
        }
        // Returns null when the requirement already holds. Example: location (any-of) with coarse
        // granted and fine not gives request = [fine], and 1 < 2, so null. With neither granted,
        // both are returned and requested. For all-of, null only when nothing is missing.
        return (permissionDescriptor.getRequiresAll() ? request.isEmpty() : request.size() < permissions.size()) ? null : request;
    }

    public boolean arePermissionsGranted(PermissionDescriptor permissionDescriptor, final String[] permissions, final int[] grantResults) {
        return permissionDescriptor.getRequiresAll() ? areAllPermissionsGranted(permissions, grantResults) : areAnyPermissionsGranted(permissions, grantResults);
    }

    public boolean areAllPermissionsGranted(final String[] permissions, final int[] grantResults) {
        // Android returns empty arrays when a request is interrupted. Empty results, or fewer
        // results than permissions, count as not granted.
        if (grantResults.length > 0 && grantResults.length >= permissions.length) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public boolean areAnyPermissionsGranted(final String[] permissions, final int[] grantResults) {
        // Same guard as the all-of check, so an interrupted request reads as denied.
        if (grantResults.length > 0 && grantResults.length >= permissions.length) {
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Returns true if the permission is not already granted and the permission's maximum number
     *  of needed requests has not yet been reached. */
    public boolean canRequestPermission(PermissionDescriptor permissionDescriptor) {
        // False when already granted, even with requests left, and false when the limit is
        // reached. Callers can use it to tell whether obtainPermissions will end in a granted or
        // denied callback.
        return !havePermissions(permissionDescriptor) && permissionDescriptor.canRequestPermission(m_permissionsDataProvider);
    }
}
