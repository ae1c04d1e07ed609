/*
 * Permission result callbacks for a controller; by default the granted callback returns false, and
 * the denied and too-many-requests callbacks do nothing.
 */
package com.cytefen.android.framework.legacymvc;

import android.os.Bundle;

import com.cytefen.android.framework.activity.PermissionDescriptor;

public interface ViewControllerWithPermissions {
    default boolean onPermissionsGranted(PermissionDescriptor permissionDescriptor, Bundle extras) {
        return false;
    }
    default void onPermissionsDenied(PermissionDescriptor permissionDescriptor, Bundle extras) {

    }
    default void onPermissionsTooManyRequests(PermissionDescriptor permissionDescriptor, Bundle extras) {

    }
}
