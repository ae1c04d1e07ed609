/*
 * Forwards permission results to the controller from getController when it implements
 * ViewControllerWithPermissions. Otherwise, including when getController returns null,
 * onPermissionsGranted reports false and the other two calls do nothing. In
 * ViewControllerSwitcherBase only the top of the back stack receives them, so controllers covered
 * by addOnTop get none.
 */
package com.cytefen.android.framework.legacymvc;

import android.os.Bundle;

import com.cytefen.android.framework.activity.PermissionDescriptor;

public interface ViewControllerWithPermissionsDelegate extends ViewControllerWithPermissions {
    @Override
    default boolean onPermissionsGranted(PermissionDescriptor permissionDescriptor, Bundle extras) {
        ViewController vc = getController();
        return vc instanceof ViewControllerWithPermissions && ((ViewControllerWithPermissions)vc).onPermissionsGranted(permissionDescriptor, extras);
    }

    @Override
    default void onPermissionsDenied(PermissionDescriptor permissionDescriptor, Bundle extras) {
        ViewController vc = getController();
        if (vc instanceof ViewControllerWithPermissions) {
            ((ViewControllerWithPermissions)vc).onPermissionsDenied(permissionDescriptor, extras);
        }
    }

    @Override
    default void onPermissionsTooManyRequests(PermissionDescriptor permissionDescriptor, Bundle extras) {
        ViewController vc = getController();
        if (vc instanceof ViewControllerWithPermissions) {
            ((ViewControllerWithPermissions)vc).onPermissionsTooManyRequests(permissionDescriptor, extras);
        }
    }

    ViewController getController();
}
