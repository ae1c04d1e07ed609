/*
 * Requests groups of runtime permissions identified by request codes 101 to 106, each mapped in a
 * static table to fixed permission names, message resources and a metrics action.
 * obtainPermissions finds what is missing, then either shows an explanation dialog through
 * DialogTracker or asks the system directly. The activity must forward its permission results to
 * onRequestPermissionsResult, which calls the listener. Each request code may be asked at most
 * twice per process; after that, missing permissions are reported through
 * onPermissionsTooManyRequests. The request info bundle is kept in one field, so a newer request
 * replaces the bundle passed to an older request's callbacks.
 */
package com.cytefen.android.activity.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cytefen.android.R;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.metrics.MetricsEvents;

import java.util.ArrayList;

/**
 * Hides a few parts of the permission process.
 */
public final class Permitter
{
    private final Activity m_activity;
    private final Listener m_listener;
    private final DialogTracker m_dialogTracker;
    /**
     * Bundle from the latest obtainPermissions call; every listener callback receives this one,
     * not one given with an earlier request.
     */
    private Bundle m_requestInfo;

    /**
     * Callback to inform us about permission grant/deny results
     */
    public interface Listener
    {
        /**
         * @param bundle a bundle to store any necessary information
         */
        void onPermissionsGranted(int requestCode, Bundle bundle);

        /**
         * @param bundle a bundle to store any necessary information
         */
        void onPermissionsDenied(int requestCode, Bundle bundle);

        /**
         * Called when the same permissions have been requested too many times and are still missing;
         * it should be treated like a denial.
         *
         * @param bundle a bundle we obtained to store info during the permission request process
         */
        void onPermissionsTooManyRequests(int requestCode, Bundle bundle);
    }

    public Permitter(Activity activity, DialogTracker dialogTracker, Listener listener)
    {
        m_activity = activity;
        m_dialogTracker = dialogTracker;
        m_listener = listener;
    }

    /**
     * Begin the process of obtaining permissions.
     *
     * @param requestCode   an identifying code for this request that will be passed to the listener's methods.
     * @param requestInfo    a bundle that will be passed to the listener's methods.
     *
     * @return true  if you already have permission
     * @return false otherwise (and will call
     * onPermissionsGranted(int requestCode, Bundle requestInfo),
     * onPermissionsDenied(int requestCode, Bundle requestInfo) or
     * onPermissionsTooManyRequests(int requestCode, Bundle requestInfo) in the
     * future)
     */
    public boolean obtainPermissions(final int requestCode, final Bundle requestInfo)
    {
        m_requestInfo = requestInfo;

        // Each request that is asked for uses up one of two attempts per request code, counted in a
        // static table for the life of the process. Once both are used, missing permissions are
        // reported as too many requests instead of asked for again.
        if (!PermissionDescriptor.canRequestPermission(requestCode))
        {
            boolean haveAllPermissions = haveAllPermissions(requestCode);
            if (!haveAllPermissions)
            {
                // Posted rather than called directly, so the listener runs after this method has
                // returned false to its caller. The Handler uses the calling thread's looper.
                Handler handler = new Handler();
                handler.post(() -> m_listener.onPermissionsTooManyRequests(requestCode, m_requestInfo));
            }
            return haveAllPermissions;
        }

        // Only permissions still missing are requested. This is null when all are already granted,
        // so the method returns true without using up an attempt.
        String[] neededPermissionNames = additionalPermissionsNeeded(PermissionDescriptor.getPermissionNames(requestCode));

        if ((neededPermissionNames != null) && (neededPermissionNames.length > 0))
        {
            // Counts this attempt against the limit of two for the code. Example: for code 101,
            // the first two calls with missing permissions raise the count to 1 and then 2, and a
            // third call reports too many requests.
            PermissionDescriptor.isRequestAllowed(requestCode);
            // An explanation is shown when the system says a rationale is due for at least one
            // missing permission; its proceed button then makes the same system request.
            if (shouldShowExplanation(neededPermissionNames))
            {
                showExplanation(requestCode, neededPermissionNames);
            }
            else
            {
                ActivityCompat.requestPermissions(m_activity, neededPermissionNames, requestCode);
            }
            return false;
        }
        return true;
    }

    /**
     * @return true if all the required permissions are already allowed
     */
    public boolean haveAllPermissions(int requestCode)
    {
        String[] permissions = PermissionDescriptor.getPermissionNames(requestCode);
        // Checks every name for the code and stops at the first one not granted.
        for (String permissionName : permissions)
        {
            if (ContextCompat.checkSelfPermission(m_activity, permissionName) != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }

    public String getPermissionErrorMessage(int requestCode)
    {
        int messageId = PermissionDescriptor.getErrorMessageResId(requestCode);
        // Zero means the entry has no error message; the contacts entry for code 102 is the only
        // one that uses zero.
        if (messageId != 0)
        {
            return m_activity.getString(messageId);
        }
        return null;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Anything short of every result being granted, including an empty result array, is passed
        // on as a denial.
        if (areAllPermissionsGranted(permissions, grantResults))
        {
            m_listener.onPermissionsGranted(requestCode, m_requestInfo);
        }
        else
        {
            m_listener.onPermissionsDenied(requestCode, m_requestInfo);
        }
    }

    private boolean shouldShowExplanation(String[] permissions)
    {
        for (String permission : permissions)
        {
            // One permission needing a rationale is enough to show the explanation for the whole
            // set.
            if (ActivityCompat.shouldShowRequestPermissionRationale(m_activity, permission))
            {
                return true;
            }
        }
        return false;
    }

    private void showExplanation(final int requestCode, final String[] permissions)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
        builder.setTitle(R.string.permission_request_title)
               .setMessage(m_activity.getString(PermissionDescriptor.getExplanationResId(requestCode)))
               .setPositiveButton(R.string.permission_explanation_proceed, (dialog, which) -> {
                   MetricsEvents.makePermissionAction(PermissionDescriptor.getAction(requestCode), Label.PROCEED).report();
                   ActivityCompat.requestPermissions(m_activity, permissions, requestCode);
               })
               .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                   MetricsEvents.makePermissionAction(PermissionDescriptor.getAction(requestCode), Label.CANCEL).report();
                   // Cancel closes the dialog and reports a denial at once, with no system
                   // request.
                   dialog.cancel();
                   m_listener.onPermissionsDenied(requestCode, m_requestInfo);
             });
        final AlertDialog alertDialog = builder.create();
        // Neither back nor outside taps close the dialog, so the outcome is chosen with a button.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        // Shown through the tracker, which dismisses any dialog that was active first.
        m_dialogTracker.showDialog(alertDialog);
    }

    private String[] additionalPermissionsNeeded(String[] permissionsNeeded)
    {
        ArrayList<String> additionalPermissions = new ArrayList<>(permissionsNeeded.length);
        for (String permission : permissionsNeeded)
        {
            if (ContextCompat.checkSelfPermission(m_activity, permission) != PackageManager.PERMISSION_GRANTED)
            {
                additionalPermissions.add(permission);
            }
        }
        // Returns null rather than an empty array when nothing is missing; the caller checks for
        // both.
        return additionalPermissions.isEmpty() ? null : additionalPermissions.toArray(new String[additionalPermissions.size()]);
    }

    private boolean areAllPermissionsGranted(String[] permissions, int[] grantResults)
    {
        // An empty result array, which the system gives when a request is interrupted, counts as
        // not granted. Fewer results than requested names also counts as not granted.
        if (grantResults.length <= 0 || grantResults.length < permissions.length)
        {
            return false;
        }

        // Only the result codes are checked; the names are not matched against the request.
        for (int i = 0; i < grantResults.length; i++)
        {
            int grantResult = grantResults[i];
            if (grantResult != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Lets callers learn whether attempts remain for a code without using one up.
     */
    public boolean canRequestPermission(int requestCode)
    {
        return PermissionDescriptor.canRequestPermission(requestCode);
    }

    /**
     * One entry per request code, holding the permission names, the error and explanation string
     * ids, the metrics action and a count of attempts made.
     */
    private static class PermissionDescriptor
    {
        private final int m_resIdErrorMessage;
        private final String[] m_names;
        private final Action m_action;
        private final int m_resIdExplanation;

        /**
         * Kept on the static entry, so every Permitter instance shares it; nothing in this class
         * resets it.
         */
        private int m_requestCount;

        // Indexed by request code minus 101
        private static final PermissionDescriptor[] s_permissionDescriptors =
        {
            new PermissionDescriptor(new String[]{ Manifest.permission.CAMERA,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        R.string.permission_friendly_name_barcodes,
                                        R.string.permission_access_explanation_barcodes,
                                        Action.CAMERA_PERMISSION),
            new PermissionDescriptor(new String[]{ Manifest.permission.READ_CONTACTS},
                                        0,
                                        R.string.permission_access_explanation_contacts,
                                        Action.CONTACTS_PERMISSION),
            new PermissionDescriptor(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        R.string.permission_friendly_name_downloads,
                                        R.string.permission_access_explanation_downloads,
                                        Action.DOWNLOAD_PERMISSION),
            new PermissionDescriptor(new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE},
                                        R.string.permission_friendly_name_attach_file,
                                        R.string.permission_access_explanation_attach_file,
                                        Action.ATTACH_FILE_PERMISSION),
            new PermissionDescriptor(new String[]{ Manifest.permission.CAMERA},
                                        R.string.permission_friendly_name_take_photo,
                                        R.string.permission_access_explanation_take_photo,
                                        Action.CAMERA_PERMISSION),
            new PermissionDescriptor(new String[]{ Manifest.permission.ACCESS_FINE_LOCATION},
                                        R.string.permission_friendly_name_fine_location,
                                        R.string.permission_access_explanation_fine_location,
                                        Action.FINE_LOCATION_PERMISSION),
        };

        static int getExplanationResId(int requestCode)
        {
            // Codes outside 101 to 106 fall outside the table and throw
            // ArrayIndexOutOfBoundsException. Example: code 103 maps to index 2, the
            // WRITE_EXTERNAL_STORAGE downloads entry.
            return s_permissionDescriptors[requestCode - 101].m_resIdExplanation;
        }

        static int getErrorMessageResId(int requestCode)
        {
            return s_permissionDescriptors[requestCode - 101].m_resIdErrorMessage;
        }

        static String[] getPermissionNames(int requestCode)
        {
            return s_permissionDescriptors[requestCode - 101].m_names;
        }

        static Action getAction(int requestCode)
        {
            return s_permissionDescriptors[requestCode - 101].m_action;
        }

        static boolean canRequestPermission(int requestCode)
        {
            // True while fewer than two attempts have been counted, that is, for counts 0 and 1.
            return s_permissionDescriptors[requestCode - 101].m_requestCount < 2;
        }

        static boolean isRequestAllowed(int requestCode)
        {
            // Increments only while under the limit, so the count never goes above 2.
            if (s_permissionDescriptors[requestCode - 101].m_requestCount < 2)
            {
                s_permissionDescriptors[requestCode - 101].m_requestCount++;
                return true;
            }
            return false;
        }

        PermissionDescriptor(String[] names, int resIdErrorMessage, int resIdExplanation, Action action)
        {
            m_names = names;
            m_resIdErrorMessage = resIdErrorMessage;
            m_resIdExplanation = resIdExplanation;
            m_requestCount = 0;
            m_action = action;
        }
    }
}
