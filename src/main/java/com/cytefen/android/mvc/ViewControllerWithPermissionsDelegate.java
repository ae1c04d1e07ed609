/*
 * Permission results forwarded to getController only when it implements
 * ViewControllerWithPermissions, looked up again on every call. For any other controller,
 * including null, a grant returns false and a denial or too-many-requests result is dropped. The
 * request code and extras pass through unchanged.
 */
package com.cytefen.android.mvc;

import android.os.Bundle;

import androidx.annotation.MainThread;

import com.cytefen.android.framework.legacymvc.ViewController;

public interface ViewControllerWithPermissionsDelegate extends ViewControllerWithPermissions {

    @MainThread
    @Override
    default boolean onPermissionsGranted(int requestCode, Bundle requestExtras) {
        ViewController controller = getController();
        // instanceof is false for null, so a missing controller also yields false.
        return (controller instanceof ViewControllerWithPermissions)
                && ((ViewControllerWithPermissions) controller).onPermissionsGranted(requestCode, requestExtras);
    }

    @MainThread
    @Override
    default void onPermissionsDenied(int requestCode, Bundle requestExtras) {
        ViewController controller = getController();
        if (controller instanceof ViewControllerWithPermissions) {
            ((ViewControllerWithPermissions) controller).onPermissionsDenied(requestCode, requestExtras);
        }
    }

    @MainThread
    @Override
    default void onPermissionsTooManyRequests(int requestCode, Bundle requestExtras) {
        ViewController controller = getController();
        if (controller instanceof ViewControllerWithPermissions) {
            ((ViewControllerWithPermissions) controller).onPermissionsTooManyRequests(requestCode, requestExtras);
        }
    }

    ViewController getController();
}
