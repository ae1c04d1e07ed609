/*
 * Shows the account profile as a column of settings rows and sends name edits to the server.
 * createView inflates the layout and adds five rows, two name rows and three read-only rows,
 * filling the lateinit fields. onStart then fills the rows from the session, and save sends the
 * two names on an IO thread before it returns to the main thread. createView must run before
 * onStart or save, because both read those fields.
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
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.model.Session
import com.cytefen.android.model.setSettings
import com.cytefen.android.util.Assume
import com.cytefen.android.widgets.SettingsItem.LabelAccountNameView
import com.cytefen.android.widgets.SettingsItem.LabelValueView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProfileSettingsController(context: Context, session: Session, listener: SettingsChildController.Listener)
    : SettingsChildController(context, session, listener) {

    /**
     * Assigned only in createView, like the other four row fields, so reading any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var _firstName: LabelAccountNameView
    private lateinit var _lastName: LabelAccountNameView
    private lateinit var _email: LabelValueView
    private lateinit var _plan: LabelValueView
    private lateinit var _language: LabelValueView

    override fun getTitle(): String {
        return context.getString(R.string.profile_section)
    }

    override fun reportMetricsScreen() {
        MetricsScreen.PROFILE_SETTINGS.report()
    }

    override fun onStart() {
        updateViews()
    }

    override fun createView(parent: ViewGroup): View {
        // The error handler in save is built from owner, and this check makes sure a controller is
        // attached before any views exist.
        if (owner == null) {
            throw IllegalStateException("not attached")
        }
        val inflater = LayoutInflater.from(context)
        val v = inflater.inflate(R.layout.controller_profile_settings, parent, false)

        Assume.notNull(v)

        val linearLayout = v.findViewById(R.id.profile_settings_group) as LinearLayout

        // The rows appear in the order they are added: first name, last name, email, plan,
        // language.
        _firstName = LabelAccountNameView.createView(inflater, linearLayout)
        linearLayout.addView(_firstName)

        _lastName = LabelAccountNameView.createView(inflater, linearLayout)
        linearLayout.addView(_lastName)

        // Tapping any of the read-only rows leaves name editing mode
        val clickListener = View.OnClickListener {
            _firstName.switchToView()
            _lastName.switchToView()
        }

        // Only the read-only rows get the listener, so tapping a name row does not end editing.
        _email = LabelValueView.createView(inflater, linearLayout, clickListener)
        linearLayout.addView(_email)

        _plan = LabelValueView.createView(inflater, linearLayout, clickListener)
        linearLayout.addView(_plan)

        _language = LabelValueView.createView(inflater, linearLayout, clickListener)
        linearLayout.addView(_language)

        return v
    }

    override fun save() {
        // The progress dialog is dismissed on both paths, right after onSave on success and from
        // the error handler's callback on failure.
        actionsController.showDelayedProgress(context.getString(R.string.updating_account), null)
        CoroutineScope(Dispatchers.Main).launch {
            try {
                withContext(Dispatchers.IO) {
                    // Only the two names are sent, and every other field is passed as null. A
                    // failed save throws and is handled below.
                    session.m_accountInfoRepository.setSettings(SettingsData(null, null, null,
                            _firstName.getName(), _lastName.getName(), null, null))
                }
                // Runs on the main thread, and only after the IO block has finished without
                // throwing.
                onSave(true)
                actionsController.dismissActiveDialog()
            } catch (ex: Throwable) {
                // Every Throwable from the IO block ends up here, including one from reading the
                // names.
                val errorHandler = DefaultErrorHandler(owner)
                errorHandler.onError(ex, {
                    actionsController.dismissActiveDialog()
                })
            }
        }
    }

    private fun updateViews() {
        _firstName.setLabelAndDefaultName(context.getString(R.string.first_name),
                session.firstName)

        _lastName.setLabelAndDefaultName(context.getString(R.string.last_name),
                session.lastName)

        _email.setLabelAndValue(context.getString(R.string.email), session.userEmail)

        // The plan row gets null when the repository has no profile data.
        _plan.setLabelAndValue(context.getString(R.string.plan), session.m_accountInfoRepository.getProfileData()?.accountType)

        val locale = session.serverLocale
        // With no server locale the language row shows an empty string.
        _language.setLabelAndValue(context.getString(R.string.language), locale?.displayName ?: "")
    }

    /**
     * Activity results are ignored, because no row on this screen starts another activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }
}
