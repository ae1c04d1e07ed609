/*
 * Base activity that routes nearly all dialog, progress and popup-window display through one
 * lazily created DialogTracker. Permission requests go through a Permitter, and users are told
 * about denials through a toast. Dagger injection and the FirebaseAnalytics lookup run in onCreate
 * before the superclass's onCreate. After that, the lazy helpers that read injected fields can be
 * used. The tracker is told about configuration changes and about destruction, so it can react to
 * both. The class also handles a locked account with a reset-password dialog, and restarts the app
 * through its launcher activity.
 */
package com.cytefen.android.framework.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.ContextMenu
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.PopupWindow
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.analytics.FirebaseAnalytics
import com.cytefen.android.framework.R
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.framework.providers.AppIntentProvider
import com.cytefen.android.framework.providers.AuthProvider
import com.cytefen.android.framework.providers.PermissionsDataProvider
import com.cytefen.android.framework.util.DialogTracker
import com.cytefen.android.framework.util.ErrorUtil
import com.cytefen.android.framework.util.ExternalUriLauncher
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.MetricsReporter
import com.cytefen.android.util.ActionBarUtil

import javax.inject.Inject

/**
 * Base activity for most of the activities.
 */
abstract class CytefenActivityBase : BasicActivity(),
    CytefenActivity,
    Permitter.Listener {
    /**
     * Lazy, so the tracker is created only when it is first needed; it shares that tracker and
     * this activity.
     */
    val externalUriLauncher by lazy { ExternalUriLauncher(dialogTracker, this) }
    /**
     * Return the DialogTracker object so that we can launch dialogs from anywhere in the app.
     */
    val dialogTracker by lazy { DialogTracker(this) }
    lateinit var authProvider: AuthProvider
        @Inject set
    lateinit var appIntentProvider: AppIntentProvider
        @Inject set
    lateinit var firebaseAnalytics: FirebaseAnalytics
    lateinit var permissionsDataPreferences: PermissionsDataProvider
        @Inject set
    /**
     * Lazy because permissionsDataPreferences is only set by injection in onCreate; touching
     * permitter earlier would throw UninitializedPropertyAccessException.
     */
    val permitter by lazy { Permitter(activity, dialogTracker, this, permissionsDataPreferences) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection and the analytics lookup happen before super.onCreate, so anything that
        // superclass's onCreate triggers already sees these fields set.
        frameworkComponent.inject(this)

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // The tracker is notified before the activity tears down, while its window still exists.
        dialogTracker.onDestroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home/Up item simply finishes this activity, as back would, instead of
        // navigating to a parent.
        return if (item.itemId == android.R.id.home) {
            // Handle the Up button - this is the same as the back button
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)
        // to track how many times the users trigger context menu
        MetricsEvents.makeLongPress().report()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        ActionBarUtil.resizeSupportActionBar(this, supportActionBar)
        // The action bar is resized first, then the tracker gets the new configuration for any
        // dialog or popup it is showing.
        dialogTracker.onConfigurationChanged(newConfig)
    }

    /**
     * Show an alert with a text message
     * @param text The message to display in the alert
     */
    open fun notificationAlert(text: CharSequence) {
        dialogTracker.notificationAlert(text)
    }

    /**
     * Show an alert with a text message
     * @param text The message to display in the alert
     */
    override fun errorAlert(text: CharSequence, listener: DialogTracker.OnErrorDismissListener?) {
        dialogTracker.errorAlert(text, listener)
    }

    override fun onAccountLocked(ex: CallException) {
        // Showing a dialog on a finishing or destroyed activity has no valid window, so the lock
        // notice is dropped in that case.
        if (isFinishing || isDestroyed) {
            return
        }

        val message = ErrorUtil.getErrorMessage(this, ex)
        val builder = AlertDialog.Builder(this)
            .setMessage(message)
            .setNeutralButton(com.cytefen.android.framework.R.string.framework_reset_password) { di, _ ->
                try {
                    // If no activity can handle the reset intent, the failure is reported to
                    // metrics and shown as a notification alert instead of crashing.
                    startActivity(appIntentProvider.getPasswordResetIntent(this))
                } catch (e: ActivityNotFoundException) {
                    MetricsReporter.getInstance().reportException(e, "Cannot start reset password activity")
                    notificationAlert(ErrorUtil.getErrorMessage(this, e))
                }
            }
            .setPositiveButton(android.R.string.ok) { di, _ ->
                di.cancel()
            }
        val dialog = builder.create()
        // Touching outside the dialog does not close it; only the buttons or back can.
        dialog.setCanceledOnTouchOutside(false)
        dialogTracker.showDialog(dialog)
    }

    override fun initiateLogout(eraseAccount: Boolean, tokenInvalid: Boolean) {
        authProvider.initiateLogout(this, eraseAccount, tokenInvalid)
    }

    fun finishAndRestart() {
        // The launcher is addressed by class-name string, so a wrong name only shows up when
        // startActivity is called. CLEAR_TOP together with NEW_TASK brings the launcher to the
        // front with a cleared stack above it, and this activity also finishes.
        val intent = Intent().setClassName(this, "com.cytefen.android.activity.launcher.LauncherActivity")
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        this@CytefenActivityBase.startActivity(intent)
        this.finish()
    }

    override fun showProgress(text: CharSequence, onCancel: DialogInterface.OnCancelListener?): Dialog {
        val dialog = dialogTracker.showProgress(text, onCancel)
        // The return type is narrowed to non-null Dialog from the interface's nullable Dialog?.
        return dialog
    }

    override fun showDelayedProgress(text: CharSequence, onCancel: DialogInterface.OnCancelListener?) {
        dialogTracker.showDelayedProgress(text, onCancel)
    }

    open fun showDialog(dialog: Dialog) {
        dialogTracker.showDialog(dialog)
    }

    fun dismissDialog(dialog: Dialog) {
        dialogTracker.dismissDialog(dialog)
    }

    override fun dismissActiveDialog() {
        dialogTracker.dismissActiveDialog()
    }

    /**
     * Show the given `popupWindow` anchored to the given `parentAnchor`, using the
     * given `gravity` and the `x` and `y` offsets.
     */
    fun showPopupWindow(popupWindow: PopupWindow, parentAnchor: View, gravity: Int, x: Int, y: Int) {
        dialogTracker.showPopupWindow(popupWindow, parentAnchor, gravity, x, y)
    }

    fun dismissActivePopupWindow() {
        dialogTracker.dismissActivePopupWindow()
    }

    fun isPopupWindowActive(): Boolean {
        return dialogTracker.isPopupWindowActive
    }

    fun obtainPermissions(permission: PermissionDescriptor, requestInfo: Bundle?): Boolean {
        return permitter.obtainPermissions(permission, requestInfo)
    }

    fun canRequestPermission(permission: PermissionDescriptor): Boolean {
        return permitter.canRequestPermission(permission)
    }

    override val activity: AppCompatActivity
        get() = this

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // The permitter returns true when the request code is one it owns, and then it has already
        // handled the result. Other codes fall through to the superclass.
        if (!permitter.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onPermissionsGranted(permission: PermissionDescriptor, requestInfo: Bundle?) {
        // no-op
    }

    override fun onPermissionsDenied(permission: PermissionDescriptor, requestInfo: Bundle?) {
        val resIdErrorMessage = permission.resIdErrorMessage
        // A value of 0 means the descriptor has no message resource, so no toast is shown.
        if (resIdErrorMessage != 0) {
            Toast.makeText(this, resIdErrorMessage, Toast.LENGTH_LONG).show()
        }
    }

    override fun onPermissionsTooManyRequests(permission: PermissionDescriptor, requestInfo: Bundle?) {
        // no-op
    }

    companion object
}
