/*
 * Services a controller receives through ViewController.onCreate: starting action modes, asking
 * for action bar and options menu refreshes, showing and dismissing progress, alerts, dialogs and
 * popup windows, and requesting permissions. The interface fixes only the calls; how a host tracks
 * the active dialog or popup, or delays progress, is left to its implementation.
 */
package com.cytefen.android.framework.legacymvc;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.view.ActionMode;

import com.cytefen.android.framework.activity.PermissionDescriptor;
import com.cytefen.android.framework.util.DialogTracker;

public interface ViewControllerHost {
    ActionMode startActionMode(ActionMode.Callback callback);

    void invalidateActionBar();

    void invalidateOptionsMenu();

    Dialog showProgress(CharSequence message, DialogInterface.OnCancelListener onCancelListener);

    void showDelayedProgress(CharSequence message, DialogInterface.OnCancelListener onCancelListener);

    void errorAlert(CharSequence message, DialogTracker.OnErrorDismissListener listener);

    void notificationAlert(CharSequence message);

    void dismissActiveDialog();

    void showDialog(Dialog dialog);

    void dismissDialog(Dialog dialog);

    void showPopupWindow(PopupWindow window, View parent, int gravity, int x, int y);

    void dismissActivePopupWindow();

    /**
     * Passes the permission and bundle alongside the request. The returned boolean comes from the
     * host.
     */
    boolean obtainPermissions(PermissionDescriptor permission, Bundle bundle);
}
