/*
 * Implements ViewControllerHost by passing popup, permission, options-menu, alert, progress and
 * dialog calls straight to the wrapped CytefenActivityBase and returning its results unchanged. It
 * keeps no state of its own, so any popup or dialog tracking lives in the activity. The class is
 * open and the activity is protected, so a subclass can override any member and still reach the
 * activity.
 */
package com.cytefen.android.activity.base

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.PopupWindow
import androidx.appcompat.view.ActionMode
import com.cytefen.android.framework.activity.PermissionDescriptor
import com.cytefen.android.framework.activity.CytefenActivityBase
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.util.DialogTracker

/**
 * A default implementation of the ViewControllerHost interface that forwards to a
 * CytefenActivityBase.
 */
open class DefaultViewControllerHost(protected val activity: CytefenActivityBase) : ViewControllerHost {

    override fun showPopupWindow(popupWindow: PopupWindow, parentAnchor: View, gravity: Int, x: Int, y: Int) {
        activity.showPopupWindow(popupWindow, parentAnchor, gravity, x, y)
    }

    override fun dismissActivePopupWindow() {
        activity.dismissActivePopupWindow()
    }

    /**
     * The result is whatever the activity reports for the request, and a null requestInfo is
     * passed on as it is.
     */
    override fun obtainPermissions(permission: PermissionDescriptor, requestInfo: Bundle?): Boolean {
        return activity.obtainPermissions(permission, requestInfo)
    }

    override fun invalidateOptionsMenu() {
        activity.invalidateOptionsMenu()
    }

    override fun invalidateActionBar() {
        throw IllegalStateException("not implemented")
    }

    override fun startActionMode(callback: ActionMode.Callback): ActionMode? {
        throw IllegalStateException("not implemented")
    }

    override fun notificationAlert(text: CharSequence) {
        activity.notificationAlert(text)
    }

    override fun errorAlert(text: CharSequence, listener: DialogTracker.OnErrorDismissListener?) {
        activity.errorAlert(text, listener)
    }

    /**
     * Returns the Dialog the activity creates, so a caller can later hand that same instance to
     * dismissDialog.
     */
    override fun showProgress(text: CharSequence, onCancel: DialogInterface.OnCancelListener?): Dialog {
        return activity.showProgress(text, onCancel)
    }

    /**
     * Unlike showProgress, this returns no Dialog, so the caller gets no handle to pass to
     * dismissDialog.
     */
    override fun showDelayedProgress(text: CharSequence, onCancel: DialogInterface.OnCancelListener?) {
        activity.showDelayedProgress(text, onCancel)
    }

    override fun showDialog(dialog: Dialog) {
        activity.showDialog(dialog)
    }

    override fun dismissDialog(dialog: Dialog) {
        activity.dismissDialog(dialog)
    }

    /**
     * Unlike dismissDialog, this takes no dialog, so the activity decides which dialog is active.
     */
    override fun dismissActiveDialog() {
        activity.dismissActiveDialog()
    }
}
