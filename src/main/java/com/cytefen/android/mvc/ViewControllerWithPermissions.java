/*
 * Optional permission-result callbacks for a controller; each default does nothing, and a grant
 * reports not handled.
 */
package com.cytefen.android.mvc;

import android.os.Bundle;

import androidx.annotation.MainThread;

public interface ViewControllerWithPermissions {
    @MainThread
    default boolean onPermissionsGranted(int requestCode, Bundle requestExtras) {
        // False means the grant was not handled.
        return false;
    }

    @MainThread
    default void onPermissionsDenied(int requestCode, Bundle requestExtras) {
    }

    @MainThread
    default void onPermissionsTooManyRequests(int requestCode, Bundle requestExtras) {
    }
}
