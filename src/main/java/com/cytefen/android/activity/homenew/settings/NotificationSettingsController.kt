/*
 * Builds a screen of push-notification switches from the session's stored user configs and, on
 * save, sends the switch states to the account repository. createView must run first, while the
 * controller is attached, because save reads the switch fields it fills in; calling save earlier
 * would throw on the uninitialized lateinit fields. Save shows a progress dialog and runs the
 * settings call in a coroutine. On success it reports through onSave and closes the dialog; on
 * failure it passes the error to the default handler.
 */
package com.cytefen.android.activity.homenew.settings

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.cytefen.android.R
import com.cytefen.android.activity.base.DefaultErrorHandler
import com.cytefen.android.apiclientprovider.dto.SettingsData
import com.cytefen.android.apiclientprovider.dto.UserConfigsData
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.model.Session
import com.cytefen.android.model.setSettings
import com.cytefen.android.util.Assume
import com.cytefen.android.widgets.SettingsItem.SingleLineToggleView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NotificationSettingsController(context: Context, session: Session, listener: SettingsChildController.Listener) : SettingsChildController(context, session, listener) {
    override fun reportMetricsScreen() {
        MetricsScreen.NOTIFICATION_SETTINGS.report()
    }

    private lateinit var _sheetChangesToggleItem: SingleLineToggleView
    private lateinit var _sharesToggleItem: SingleLineToggleView
    private lateinit var _updateRequestsToggleItem: SingleLineToggleView
    /**
     * Nullable rather than lateinit because this row is created only in one case; when it was
     * never added, save passes null for its value.
     */
    private var _licenseRequestsToggleItem: SingleLineToggleView? = null

    override fun createView(parent: ViewGroup): View {
        // Throws IllegalStateException when there is no owner, since save later hands owner to the
        // error handler.
        check(owner != null) { "not attached" }
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.controller_general_settings, parent, false)
        val root = view.findViewById<LinearLayout>(R.id.list)
        val list = session.userConfigsData
        Assume.notNull(list)
        // The cast throws if the session holds no configs, so the screen cannot be built without
        // them.
        val dataList = list as UserConfigsData

        // A null flag is shown as off, so a missing sheetPushNotificationEnabled gives an
        // unchecked row. Each row gets a fixed id and an accessibility description before being
        // appended, so rows appear in the order they are created.
        _sheetChangesToggleItem = SingleLineToggleView.createToggleItemView(inflater, root, context.getString(R.string.notification_sheet_changes_subtitle), dataList.sheetPushNotificationEnabled ?: false).also {
            it.id = R.id.sheet_changes_switch
            it.contentDescription = it.context.getString(R.string.cd_notification_sheet_changes)
            root.addView(it)
        }

        _sharesToggleItem = SingleLineToggleView.createToggleItemView(inflater, root, context.getString(R.string.notification_when_something_shared), dataList.sharingPushNotificationEnabled ?: false).also {
            it.id = R.id.share_switch
            it.contentDescription = it.context.getString(R.string.cd_notification_when_something_shared)
            root.addView(it)
        }

        _updateRequestsToggleItem = SingleLineToggleView.createToggleItemView(inflater, root, context.getString(R.string.notification_share_management), dataList.updateRequestPushNotificationEnabled ?: false).also {
            it.id = R.id.notifications_update_requests_switch
            it.contentDescription = it.context.getString(R.string.cd_notification_share_mangagement)
            root.addView(it)
        }

        // The license request toggle is only shown when the server reports a value for it
        if (dataList.joinOrLicenseRequestPushNotificationEnabled != null) {
            // The ?: false fallback never applies here, because the check above has already ruled
            // out null.
            _licenseRequestsToggleItem = SingleLineToggleView.createToggleItemView(inflater, root, context.getString(R.string.notification_license_management), dataList.joinOrLicenseRequestPushNotificationEnabled ?: false).also {
                it.id = R.id.notifications_license_requests_switch
                it.contentDescription = it.context.getString(R.string.cd_notification_license_management)
                root.addView(it)
            }
        }

        return view
    }

    override fun getTitle(): String = context.getString(R.string.push_notifications)

    /**
     * Nothing on this screen reacts to activity results or to start, so both hooks are left empty.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    override fun onStart() {}

    override fun save() {
        // The progress dialog is shown first and stays up until one of the dismiss calls below.
        actionsController.showDelayedProgress(context.getString(R.string.settings_saving), null)
        // Switch states are read now, on the calling thread, before the coroutine starts, so
        // toggling during the save does not change what is sent.
        val userConfigsData = UserConfigsData(
                _sheetChangesToggleItem.isChecked(),
                _sharesToggleItem.isChecked(),
                _sheetChangesToggleItem.isChecked(),
                _updateRequestsToggleItem.isChecked(),
                _licenseRequestsToggleItem?.isChecked()
        )
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // The network call runs on the IO dispatcher, and its result is handled back on
                // Main, where the views and dialogs live.
                // A failed save throws and is handled below.
                withContext(Dispatchers.IO) { session.m_accountInfoRepository.setSettings(SettingsData(userConfigs = userConfigsData)) }
                // Reached only when the repository call returned without throwing.
                onSave(true)
                actionsController.dismissActiveDialog()
            } catch (th: Throwable) {
                // Every Throwable ends here, and the callback closes the progress dialog so it
                // does not stay on screen after an error.
                DefaultErrorHandler(owner).onError(th) { actionsController.dismissActiveDialog() }
            }
        }

    }
}
