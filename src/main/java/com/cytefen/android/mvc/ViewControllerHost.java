package com.cytefen.android.mvc;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.view.ActionMode;

import com.cytefen.android.activity.base.DialogTracker;

/**
 * Services a controller asks of its host for action mode, the action bar, menus, dialogs, popups
 * and permissions.
 */
public interface ViewControllerHost {
    void cancelActionMode();

    ActionMode startActionMode(ActionMode.Callback callback);

    void invalidateActionBar();

    void invalidateOptionsMenu();

    /**
     * Only this variant hands back the Dialog, which the caller can later pass to dismissDialog.
     * showDelayedProgress returns nothing.
     */
    Dialog showProgress(CharSequence message, DialogInterface.OnCancelListener onCancelListener);

    void showDelayedProgress(CharSequence message, DialogInterface.OnCancelListener onCancelListener);

    void errorAlert(CharSequence message, DialogTracker.OnErrorDismissListener listener);

    void notificationAlert(CharSequence message);

    void dismissActiveDialog();

    void showDialog(Dialog dialog);

    void dismissDialog(Dialog dialog);

    void showPopupWindow(PopupWindow window, View parent, int offset, int inputMethodMode, int gravity);

    void dismissActivePopupWindow();

    /**
     * Passes requestCode and bundle alongside the request. The returned boolean comes from the
     * host.
     */
    boolean obtainPermissions(int requestCode, Bundle bundle);
}
